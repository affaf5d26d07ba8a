/*
 * Scans for nearby Bluetooth LE lamps, lists each one once by MAC address, and connects to the one
 * the user taps. onInitView looks up the views, then onInitData registers listeners, attaches the
 * adapter to the devices list, builds the spinner animation and starts the first scan. The search
 * callbacks fill the list and drive the spinner. A tap stops the scan, remembers the choice, shows
 * a loading dialog and connects. A successful connection drops the entry and closes the screen, a
 * failed one shows a tip, and pull-to-refresh restarts the scan.
 */
package com.quarinor.babylamp.model.device.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.refresh.RefreshLayout;
import com.quarinor.babylamp.common.refresh.RefreshListener;
import com.quarinor.babylamp.common.views.ConfirmDialog.ConfirmDialogListener;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.bluetooth.BluetoothUtils;
import com.quarinor.babylamp.model.device.bean.ScannedDevice;
import com.quarinor.babylamp.model.device.adapter.AvaliableDevicesAdapter;
import com.quarinor.library.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加新设备
 *
 */

public class AddDeviceActivity extends BaseActivity implements RefreshListener, BleConnectionManager.ResponseListener {
    public static final String TAG = AddDeviceActivity.class.getSimpleName();

    private RecyclerView deviceListView;
    private ImageView loadingView;
    private RefreshLayout refreshLayout;
    private RotateAnimation loadingAnimation;
    private AvaliableDevicesAdapter devicesAdapter;
    /**
     * Scan results shown by the list; passed to the adapter in onInitData, cleared at the start of
     * each search and appended to by onDeviceFounded.
     */
    List<ScannedDevice> devices = new ArrayList<>();

    private ScannedDevice selectedDevice;
    /**
     * Position of the tapped row, or -1 when nothing has been tapped yet.
     */
    private int selectedIndex = -1;

    /**
     * Registered in onInitData and removed in onDestroy; only a switch to off prompts the user,
     * while turning Bluetooth on does nothing.
     */
    private BluetoothStateListener bluetoothStateCallback = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean opened) {
            if (!opened) {
                showConfirmDialog(R.string.pls_turn_on_bluetooth, R.string.open, R.string.cancel, enableBluetoothCallback);
            }
        }
    };

    private ConfirmDialogListener enableBluetoothCallback = new ConfirmDialogListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
            // The action string is the platform's request-enable action; it is started with
            // startActivity, so no result comes back to this screen.
            Intent settingsIntent=new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivity(settingsIntent);
        }
    };

    // 列表选项点击事件
    private AvaliableDevicesAdapter.OnItemClickListener itemClickListener = new AvaliableDevicesAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // 停止搜索
            BleConnectionManager.getInstance().stopSearch();

            // 开始连接
            ScannedDevice device = devices.get(position);

            // The device and its position are kept so connectCallback can remove the row after a
            // successful connection.
            selectedDevice = device;
            selectedIndex = position;
            devicesAdapter.setSelectedPosition(position);

            showLoadingDialog(R.string.connecting);
            // The outcome arrives in connectCallback, which also hides the dialog shown just
            // above.
            BleConnectionManager.getInstance().connect(device.getMac(), connectCallback);
        }
    };

    private BleConnectResponse connectCallback = new BleConnectResponse() {
        @Override
        public void onResponse(int code, BleGattProfile data) {
            hideLoadingDialog();

            // Selection is cleared before branching, so neither outcome leaves a row highlighted.
            devicesAdapter.clearSelection();
            // A code of 0 is treated as success; any other code shows the failure tip.
            if (code == 0) {
                ScreenUtils.showToast(AddDeviceActivity.this, R.string.device_add_success);
                // The bounds check keeps remove from throwing if the list has shrunk since the
                // tap, for example because a refresh cleared it.
                if (selectedIndex != -1 && selectedIndex < devices.size()) {
                    devices.remove(selectedIndex);
                }
                finish();
            } else {
                showTipDialog(R.string.device_add_failed, R.string.device_connect_failed_tip, R.string.ok, null, true);
            }
        }
    };

    private ConfirmDialogListener retryDialogCallback = new ConfirmDialogListener() {

        @Override
        public void onCancel() {
            if (selectedDevice != null) {
                BleConnectionManager.getInstance().connect(selectedDevice.getMac(), connectCallback); // 重试连接
            }
        }

        @Override
        public void onConfirm() {
            startSearch(); // 重新搜索设备
        }
    };

    private SearchResponse searchCallback = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            startLoading();
            Log.i(TAG, "onSearchStarted: ");
        }

        @Override
        public void onDeviceFounded(SearchResult result) {
            Log.i(TAG, "onDeviceFounded: mac=" + result.getAddress() + "name=" + result.getName());
            // Only results that pass the BluetoothUtils device filter are kept, and a MAC already
            // in the list is skipped, so repeated advertisements from one lamp give a single row.
            if (BluetoothUtils.isPhilampDevice(result) && !BluetoothUtils.containsMac(devices, result.getAddress())) {
                devices.add(new ScannedDevice(result.getName(), result.getAddress()));
                devicesAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSearchStopped() {
            stopLoading();
            // A toast tells the user when a finished scan found nothing; a canceled scan skips
            // this check.
            if (devices.size() == 0) {
                ScreenUtils.showToast(AddDeviceActivity.this, R.string.device_add_failed_tip);
            }
            Log.i(TAG, "onSearchStopped: ");
        }

        @Override
        public void onSearchCanceled() {
            stopLoading();
            Log.i(TAG, "onSearchCanceled: ");
        }
    };

    /**
     * 初始化加载动画
     */
    private void initAnimation() {
        // Built only once, so repeated calls reuse the same animation.
        if (loadingAnimation == null) {
            // Spins a full turn around the view's center every 1000 ms at constant speed until
            // canceled.
            loadingAnimation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    private void startLoading() {
        loadingView.setAnimation(loadingAnimation);
        loadingView.setVisibility(View.VISIBLE);
        loadingAnimation.start();
    }

    private void stopLoading() {
        // Canceling, clearing and hiding together stop the spinner and take it out of the layout.
        loadingAnimation.cancel();
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void startSearch() {
        // Only prompts the user; the scan below still starts even when Bluetooth is off.
        checkBluetoothEnabled();

        // Each search starts from an empty list, so devices that are no longer advertising drop
        // out.
        devices.clear();
        devicesAdapter.notifyDataSetChanged();
        // One LE scan of 10000 ms.
        SearchRequest request = new SearchRequest.Builder().addLeScans(10000, 1).build();
        BleConnectionManager.getInstance().searchDevices(request, searchCallback);
    }

    private void checkBluetoothEnabled() {
        if (!BluetoothUtils.isBluetoothEnabled(this)) {
            showConfirmDialog(R.string.pls_turn_on_bluetooth, R.string.open, R.string.cancel, enableBluetoothCallback);
        }
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onRefresh() {
        // The pull indicator is dismissed at once; scan progress is shown by the loading spinner
        // instead.
        refreshLayout.finishRefresh();
        startSearch();
    }

    @Override
    public void onResult(int result, String data) {
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton manager from calling back into this destroyed
        // activity.
        BleConnectionManager.getInstance().removeResponseListener(this);
        BleConnectionManager.getInstance().unregisterBleStatusListener(bluetoothStateCallback);
    }

    @Override
    protected void onInitData(Intent intent) {
        // Both registrations are undone in onDestroy; onResult ignores every result it receives
        // here.
        BleConnectionManager.getInstance().addResponseListener(this);
        BleConnectionManager.getInstance().registerBleStatusListener(bluetoothStateCallback);

        // deviceListView must already have been found by onInitView.
        deviceListView.setLayoutManager(new LinearLayoutManager(this));
        devicesAdapter = new AvaliableDevicesAdapter(this, devices);
        devicesAdapter.setOnItemClickListener(itemClickListener);
        deviceListView.setAdapter(devicesAdapter);

        // Must run before startSearch, since onSearchStarted calls startLoading, which uses the
        // animation; the adapter above must also exist first because startSearch notifies it.
        initAnimation();

        // 搜索新设备
        startSearch();
    }

    @Override
    protected void onInitView() {
        mTitleBar.setTitle(R.string.device_add);
        mTitleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));
        mTitleBar.setLeftImageResource(R.mipmap.title_back);

        deviceListView = (RecyclerView) findViewById(R.id.rv_avaliable_devices);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setTargetView(deviceListView);
        refreshLayout.setRefreshListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan stops whenever the screen leaves the foreground; the shown code starts it again
        // only through startSearch, for example on pull-to-refresh.
        BleConnectionManager.getInstance().stopSearch();
    }
}
