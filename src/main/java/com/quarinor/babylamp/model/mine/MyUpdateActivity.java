/*
 * Runs the update-check screen: it shows whether the app and the connected lamp's firmware have
 * newer versions and hands either install to MyShowUpdateActivity. onResume asks UpdateManager to
 * check the app version, and the app-version callbacks then read the firmware revision over BLE.
 * That reading goes into a BleFwRequest for a second UpdateManager check, whose callbacks fill the
 * device section. A firmware install passes a confirm dialog, a battery read and a network check
 * before the firmware URL is handed off. Errors go through messageHandler on the main looper,
 * which shows a tip dialog whose OK closes this screen.
 */
package com.quarinor.babylamp.model.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.firmware.FirmwareUuids;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.views.ConfirmDialog;
import com.quarinor.babylamp.common.views.TipDialog;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.bluetooth.BleUuids;
import com.quarinor.library.util.ApiUrls;
import com.quarinor.library.util.Logger;
import com.quarinor.library.util.NetworkUtils;
import com.quarinor.update.UpdateManager;
import com.quarinor.update.check.listener.CheckUpdateListener;
import com.quarinor.update.models.AppVersion;
import com.quarinor.update.models.BleFwRequest;
import com.quarinor.update.models.BleVersion;
import com.quarinor.update.models.DeviceVersion;
import com.quarinor.update.widget.ColorArcProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义版本升级流程
 */
public class MyUpdateActivity extends BaseActivity implements BleConnectionManager.ResponseListener, CheckUpdateListener {

    private LinearLayout deviceLayout;
    private RelativeLayout failedUpdateLayout; // 应用升级失败xib
    private RelativeLayout doneUpdateLayout; // 升级成功xib
    private LinearLayout updateAppLayout; // 更新APP布局
    private LinearLayout updateDeviceLayout; // 需要升级的设备列表布局
    private ConfirmDialog customDialog; // 自定义对话框
    private ColorArcProgressBar progressBar;

    private String appId;
    private String appChannel;
    private int appVersionCode;
    private String token;
    private String updateType;

    private AppVersion appVersion;

    private List<BleVersion> bleVersions;
    private List<DeviceVersion> deviceVersions;
    private List<DeviceVersion> pendingDeviceVersions;

    /**
     * Set by showDeviceVersions to the entry just shown and read by checkBatteryAndUpdate for the
     * firmware URL, so it stays null until a newer firmware has been listed.
     */
    private BleVersion currentBleVersion;
    private TextView noNewUpdateText;
    private View deviceItemView;

    /**
     * Firmware revision bytes from the device, decoded as text; showNoNewBleVersion prefixes "v"
     * to it and bleFwRequest prefixes "V".
     */
    private String firmwareVersion;
    /**
     * Rebuilt on each firmware read; showDeviceVersions takes the current version text from it, so
     * a firmware read must have built it first.
     */
    private BleFwRequest bleFwRequest;

    private TextView noDeviceText;

    private Context context;
    private boolean progressFinished = false;

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_my_update;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onInitView so the shared singleton stops holding and
        // calling back into this destroyed activity.
        BleConnectionManager.getInstance().removeResponseListener(this);
        // Hides any open dialogs so none is left on the window of a finishing activity.
        if (mTipDialog != null) {
            mTipDialog.hide();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.hide();
        }
        super.onDestroy();
    }

    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
        bleVersions = new ArrayList<>();
        deviceVersions = new ArrayList<>();
        pendingDeviceVersions = new ArrayList<>();

        customDialog = new ConfirmDialog(this);
        appId = intent.getStringExtra("APP_ID");
        appChannel = intent.getStringExtra("APP_CHANNEL");
        // Falls back to 1 when the caller passed no version code.
        appVersionCode = intent.getIntExtra("APP_VERSION_CODE", 1);
        token = intent.getStringExtra("TOKEN");
        // Only whether a token is present is logged; its value is masked.
        Logger.d("Token", token == null ? "null" : "<hidden>");
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initViews();
        context = this;
        // Connection status changes arrive through onResult until onDestroy removes this listener.
        BleConnectionManager.getInstance().addResponseListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from MyShowUpdateActivity repeats the whole check;
        // when offline, the network tip is shown and its OK closes the screen.
        if (NetworkUtils.getInstance(this).isConnected()) {
            noNewUpdateText.setVisibility(View.GONE);
            // The activity is both the context and the CheckUpdateListener, so results return
            // through the listener methods below.
            UpdateManager.getInstance().checkDeviceVersion(this, this, appId, appChannel, appVersionCode);
        } else {
            postNetworkError();
        }
    }

    /**
     * 检查设备是否连接
     */
    private void checkDeviceAndFetchVersion() {
        // An empty MAC means no lamp is connected: the device section shows only the "no device"
        // text and no firmware read is made.
        if (TextUtils.isEmpty(BleConnectionManager.getInstance().getConnectedMac())) {
            noDeviceText.setVisibility(View.VISIBLE);
            noNewUpdateText.setVisibility(View.GONE);
            updateDeviceLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.GONE);
        } else {
            noDeviceText.setVisibility(View.GONE);
            noNewUpdateText.setVisibility(View.VISIBLE);
            updateDeviceLayout.setVisibility(View.VISIBLE);
            deviceLayout.setVisibility(View.VISIBLE);
            // Reads the firmware revision characteristic and uses the raw response bytes as the
            // version text.
            BleConnectionManager.getInstance().registerRawNotify(FirmwareUuids.DEVICE_INFO_SERVICE_UUID,
                    FirmwareUuids.FIRMWARE_REVISION_UUID,
                    new BleReadResponse() {
                        @Override
                        public void onResponse(int code, byte[] data) {
                            Log.i("blemanager", "startUpdate  onResponse:  code=" + code + "msg=" + new String(data));
                            firmwareVersion = new String(data);

                            // Product ID, device type and hardware version are fixed strings; only
                            // the MAC and software version come from the device, e.g. revision
                            // text "1.2" is sent as "V1.2".
                            bleFwRequest = new BleFwRequest();
                            bleFwRequest.setProductID("80");
                            bleFwRequest.setDeviceType("BL1");
                            bleFwRequest.setMac(BleConnectionManager.getInstance().getConnectedMac());
                            bleFwRequest.setHardwareVersion("V1.0");
                            bleFwRequest.setSoftwareVersion("V" + firmwareVersion);

                            // The firmware result comes back through this activity's
                            // CheckUpdateListener methods.
                            UpdateManager.getInstance().checkBleFirmware(MyUpdateActivity.this, MyUpdateActivity.this, bleFwRequest);
                        }
                    });
        }
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        mTitleBar.setTitle(R.string.check_update);
        mTitleBar.setLeftImageResource(R.mipmap.quarinor_update_title_back);
        mTitleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));
        mTitleBar.setLeftText(getResources().getString(R.string.update_title_back));

        // The title-bar back button closes the screen, just as the back key does.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deviceLayout = (LinearLayout) findViewById(R.id.lay_device); // 更新设备列表布局
        failedUpdateLayout = (RelativeLayout) findViewById(R.id.lay_falied_update); // 应用升级失败
        doneUpdateLayout = (RelativeLayout) findViewById(R.id.lay_done_update); // 下载完成布局
        updateAppLayout = (LinearLayout) findViewById(R.id.lay_update_app); // 更新APP布局
        updateDeviceLayout = (LinearLayout) findViewById(R.id.lay_update_device); // 需要升级的设备布局
        progressBar = (ColorArcProgressBar) findViewById(R.id.roundprogress); // 进度条
        noNewUpdateText = (TextView) findViewById(R.id.tv_update_no_new);
        noDeviceText = (TextView) findViewById(R.id.tv_no_connected_device);
    }

    /**
     * 展示升级失败对话框
     */
    private void showBleUpdateFailedDialog() {
        // Both buttons dismiss the dialog and close the screen.
        showConfirmDialog(R.string.update_ble_failure_tip, R.string.update_ble_failure_content, R
                        .string.retry, R.string.cancel,
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancel() {
                        mConfirmDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        mConfirmDialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * 检查设备电量是否过低,足够时开始升级
     */
    private void checkBatteryAndUpdate() {
        // The connection is checked again because the lamp may have dropped since the list was
        // shown.
        if (TextUtils.isEmpty(BleConnectionManager.getInstance().getConnectedMac())) {
            showBleUpdateFailedDialog();
        } else {
            // Reads the battery level; a nonzero code or an empty response counts as a failed
            // update.
            BleConnectionManager.getInstance().registerRawNotify(
                    BleUuids.BATTERY_SERVICE_UUID,
                    BleUuids.BATTERY_LEVEL_UUID,
                    new BleReadResponse() {
                        @Override
                        public void onResponse(int code, byte[] data) {
                            if (code != 0 || data == null || data.length <= 0) {
                                showBleUpdateFailedDialog();
                            } else {
                                // The first byte is compared as a signed Java byte: 0x02 or less
                                // shows only the low-battery tip and starts nothing, while 0x03
                                // goes on to the network check.
                                if (data[0] <= 0x02) {
                                    showTipDialog(R.string.update_battery_tip, R.string.update_battery_content,
                                            R.string.ok,
                                            new TipDialog.TipDialogListener() {
                                                @Override
                                                public void onConfirm() {
                                                }
                                            });
                                } else {
                                    if (NetworkUtils.getInstance(MyUpdateActivity.this).isConnected()) {
                                        updateType = "ONE";
                                        Intent intent = new Intent(MyUpdateActivity.this, MyShowUpdateActivity.class);
                                        // Relies on currentBleVersion having been set by
                                        // showDeviceVersions.
                                        intent.putExtra("BLE_URL", currentBleVersion.getFwUrl());
                                        // UPDATE_TYPE tells MyShowUpdateActivity which flow to
                                        // run; toUpdateApp sends "UPDATEAPP" with the app version
                                        // instead.
                                        intent.putExtra("UPDATE_TYPE", "UPDATEDEVICE");
                                        startActivity(intent);
                                    } else {
                                        postNetworkError(); // 网络异常
                                    }
                                }
                            }
                        }
                    }
            );
        }
    }

    @SuppressLint("StringFormatMatches")
    private void showDeviceVersions() {
        final TextView countText = (TextView) findViewById(R.id.tv_device_update_count);
        // The count is the number of entries in bleVersions, which onDeviceVersionFound always
        // sets to exactly one.
        countText.setText(String.format(getString(R.string.update_device_updated_count), bleVersions.size()));

        View view = null;
        for (int i = 0; i < bleVersions.size(); i++) {
            currentBleVersion = bleVersions.get(i);
            view = LayoutInflater.from(this).inflate(R.layout.quarinor_update_device_item, null);
            TextView curVersionTitle = (TextView) view.findViewById(R.id.tv_device_version_code);
            // The current version comes from the request just sent, lowercased, e.g. "V1.2" is
            // shown as "v1.2".
            curVersionTitle.setText(String.format(getString(R.string.update_device_current_version), bleFwRequest.getSoftwareVersion().toLowerCase()));

            TextView newVersionTitle = (TextView) view.findViewById(R.id.tv_device_version_content);
            newVersionTitle.setText(currentBleVersion.getFwContent());

            TextView version = (TextView) view.findViewById(R.id.tv_device_new_version);
            // substring(1) drops the first character of the server's version, e.g. "V1.3" is shown
            // as "1.3", so the string must not be empty.
            version.setText(String.format(getString(R.string.update_app_title), currentBleVersion.getFwVersion().substring(1)));

            Button updateNow = (Button) view.findViewById(R.id.btn_device_update_now);
            updateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(BleConnectionManager.getInstance().getConnectedMac())) {
                        showBleUpdateFailedDialog();
                    } else {
                        // Confirming reaches checkBatteryAndUpdate through MyDialogListener.
                        showConfirmDialog(R.string.update_device_need_time, R.string.query, R.string.cancel,
                                false, new MyDialogListener());
                    }
                }
            });
        }
        deviceLayout.addView(view);
        deviceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancel dismisses the dialog; confirm starts the battery check and leaves the dismissal to
     * whatever follows.
     */
    private class MyDialogListener implements ConfirmDialog.ConfirmDialogListener {
        @Override
        public void onCancel() {
            mConfirmDialog.dismiss();
        }

        @Override
        public void onConfirm() {
            checkBatteryAndUpdate();
        }
    }

    /**
     * 显示最新APP版本
     */
    @Override
    public void onAlreadyLatest() {
        // The firmware check is chained after the app result, so the device section is filled
        // whether or not the app has an update.
        checkDeviceAndFetchVersion();
        updateAppLayout.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_update_app_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(String.format(getString(R.string.update_app_current_version), ApiUrls.getVersionName
                (this)));
        TextView tvVersion = (TextView) findViewById(R.id.tv_update_app_new_version);
        tvVersion.setText(R.string.update_already_new);
        TextView tvInfo = (TextView) findViewById(R.id.tv_update_app_info);
        tvInfo.setVisibility(View.GONE);
        // The update button is hidden because there is nothing to install.
        Button button = (Button) findViewById(R.id.btn_app_update);
        button.setVisibility(View.GONE);
        TextView info = (TextView) findViewById(R.id.tv_update_app_info_title);
        info.setVisibility(View.GONE);
    }

    /**
     * 设备状态回调
     *
     * @param status 32断开  16连接
     */
    @Override
    public void onResult(int status, String mac) {

        // Both branches only log; the screen does not change when the lamp connects or
        // disconnects.
        if (status == BleConnectionManager.STATUS_DISCONNECTED) { // 断开
            Log.i("myupdate_activity", "onDeviceConnectStatusChanged: 断开");
        } else if (status == BleConnectionManager.STATUS_CONNECTED) { // 连接
            Log.i("myupdate_activity", "onDeviceConnectStatusChanged: 连接");
        }

    }

    /**
     * 获取App服务器版本信息出错
     */
    @Override
    public void onCheckFailed() {
        // Runs on the UI thread so that the dialog is shown on the main thread whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(R.string.check_app_failed, R.string.retry, R.string.cancel,
                        true,
                        new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel() {
                                mConfirmDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onConfirm() {
                                // Retry repeats the check from onResume, or shows the network tip
                                // when offline.
                                if (NetworkUtils.getInstance(MyUpdateActivity.this).isConnected()) {
                                    UpdateManager.getInstance().checkDeviceVersion(MyUpdateActivity.this,
                                            MyUpdateActivity
                                                    .this,
                                            appId, appChannel, appVersionCode);
                                } else {
                                    postNetworkError(); // 网络异常
                                }
                            }
                        });
            }
        });
    }

    /**
     * 检查到最新蓝牙固件
     *
     * @param bleVersion json对象 BleVersion
     */
    @Override
    public void onDeviceVersionFound(BleVersion bleVersion) {
        Logger.i("update_check", "onCheckBleSuccessNew");
        // Old items are removed first because the check repeats on every resume and would
        // otherwise stack duplicate items.
        deviceLayout.removeAllViews();
        noNewUpdateText.setVisibility(View.GONE);
        updateDeviceLayout.setVisibility(View.VISIBLE);

        bleVersions.clear();
        bleVersions.add(bleVersion);
        showDeviceVersions();
    }

    /**
     * 未联网 请求或者解析出错
     *
     * @param errorMsg 错误信息
     */
    @Override
    public void onCheckError(String errorMsg) {
        postNetworkError(); // 网络连接错误
    }

    /**
     * 获取App版本相关信息
     *
     * @param appVersion AppVersion对象
     */
    @Override
    public void onAppVersionFound(AppVersion appVersion) {
        checkDeviceAndFetchVersion();
        // Kept for toUpdateApp, which passes it on to MyShowUpdateActivity.
        MyUpdateActivity.this.appVersion = appVersion;
        updateAppLayout.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_update_app_title);
        tvTitle.setText(String.format(getString(R.string.update_app_current_version), ApiUrls.getVersionName(this)));
        TextView tvVersion = (TextView) findViewById(R.id.tv_update_app_new_version);
        tvVersion.setText(String.format(getString(R.string.update_app_title), appVersion.getVerName()));

        TextView tvInfo = (TextView) findViewById(R.id.tv_update_app_info);
        tvInfo.setText(appVersion.getVerInfos());
    }

    /**
     * 更新App
     *
     * @param view View
     */
    public void toUpdateApp(View view) {
        if (NetworkUtils.getInstance(this).isConnected()) {
            Intent intent = new Intent(MyUpdateActivity.this, MyShowUpdateActivity.class);
            // appVersion is null until onAppVersionFound has run; the button is only shown on that
            // path.
            intent.putExtra("appVersion", appVersion);
            // MyShowUpdateActivity receives the AppVersion object itself here, rather than a
            // firmware URL.
            intent.putExtra("UPDATE_TYPE", "UPDATEAPP");
            startActivity(intent);
        } else {
            postNetworkError(); // 网络异常
        }
    }

    /**
     * 发送错误消息
     */
    private void postNetworkError() {
        // Goes through messageHandler so it can be called from any thread; case 1 shows the
        // network tip, whose OK closes the screen.
        Message msg = new Message();
        msg.what = 1;
        messageHandler.sendMessageDelayed(msg, 0);
    }

    private void showNoNewBleVersion() {
        updateDeviceLayout.setVisibility(View.VISIBLE);
        deviceLayout.setVisibility(View.VISIBLE);
        deviceLayout.removeAllViews();
        // Uses the same item layout as an available update but hides the new-version text, info
        // title and update button, leaving only the current firmware version.
        deviceItemView = LayoutInflater.from(this).inflate(R.layout.quarinor_update_device_item, null);
        TextView curVersionTitle = (TextView) deviceItemView.findViewById(R.id.tv_device_version_code);
        // Matches the lowercased form used in showDeviceVersions, e.g. revision "1.2" is shown as
        // "v1.2".
        curVersionTitle.setText(String.format(getString(R.string.update_device_current_version), "v" + firmwareVersion));

        TextView newVersionTitle = (TextView) deviceItemView.findViewById(R.id.tv_device_version_content);
        newVersionTitle.setVisibility(View.GONE);

        TextView tvInfo = (TextView) deviceItemView.findViewById(R.id.tv_update_app_info_title);
        tvInfo.setVisibility(View.GONE);

        TextView version = (TextView) deviceItemView.findViewById(R.id.tv_device_new_version);
        version.setVisibility(View.GONE);

        Button updateNow = (Button) deviceItemView.findViewById(R.id.btn_device_update_now);
        updateNow.setVisibility(View.GONE);

        deviceLayout.addView(deviceItemView);
        noNewUpdateText.setVisibility(View.VISIBLE);
    }

    /**
     * 蓝牙固件已是最新版本
     *
     * @param message json对象 BleVersion
     */
    @Override
    public void onDeviceUpToDate(BleVersion message) {
        Logger.i("update_check", "onCheckBleSuccessNoNew");
        showNoNewBleVersion();
    }

    /**
     * 获取服务器蓝牙版本出错
     */
    @Override
    public void clearDevices() {
        // Posts case 2, the device-check tip that closes the screen on OK, then hides the device
        // section and empties the found versions.
        Message msg = new Message();
        msg.what = 2;
        messageHandler.sendMessageDelayed(msg, 0);
        noNewUpdateText.setVisibility(View.GONE);
        updateDeviceLayout.setVisibility(View.GONE);

        bleVersions.clear();

    }

    // 异常的Handler消息处理
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            // Code 1 is the network error and code 2 the device-version check error; both tips
            // close the screen when OK is pressed.
            switch (msg.what) {
                case 1: // 网络异常
                    showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content, R.string.ok,
                            new TipDialog.TipDialogListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                    break;
                case 2: // 检查设备版本出错
                    showTipDialog(R.string.check_device_tip, R.string.check_device_content, R.string.ok,
                            new TipDialog.TipDialogListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                    break;
                case 3:
                    showNoNewBleVersion();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private int progressValue = 0;
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressValue == 100) {

                progressFinished = true;
                messageHandler.removeCallbacks(progressRunnable);
                postNetworkError();
            } else {
                progressValue++;
                Logger.d("TTTT", progressValue + "");
                messageHandler.postDelayed(progressRunnable, 250);
                progressBar.setCurrentValues(progressValue);
            }
        }
    };

}
