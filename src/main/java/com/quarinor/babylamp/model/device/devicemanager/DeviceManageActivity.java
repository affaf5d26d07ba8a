/*
 * Lists the current account's stored devices in two swipeable lists, those whose record is marked
 * connecting and the rest, and drives connect, disconnect and delete actions on them.
 * refreshDeviceList reloads both lists from DevicesInfoManager and toggles their sections, and
 * every action ends by calling it. Disconnect and delete on a connected device, and linking a new
 * device while one is connected, only set a flag and call refreshGattCache on the shared
 * BleConnectionManager. The rest of that work runs in onResult once it reports
 * STATUS_DISCONNECTED. The activity registers as that manager's response listener in onInitView
 * and unregisters in onDestroy.
 */
package com.quarinor.babylamp.model.device.devicemanager;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.quarinor.account.net.EventBus;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.views.ConfirmDialog;
import com.quarinor.babylamp.common.views.TipDialog;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.db.DevicesInfoManager;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.device.event.DeviceSyncEvent;
import com.quarinor.babylamp.model.mine.EditDeviceAcitivity;
import com.quarinor.library.util.DisplayUtils;
import com.quarinor.library.util.ScreenUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ResponseListener so BleConnectionManager can report connection state changes through
 * onResult.
 */
public class DeviceManageActivity extends BaseActivity implements BleConnectionManager.ResponseListener {

    private SwipeMenuRecyclerView deviceListView;

    private DevicesListAdapter connectedAdapter;

    /**
     * Filled in place by refreshDeviceList and never reassigned, because each adapter keeps a
     * reference to one of these two lists; a new list object would leave its adapter showing the
     * old one.
     */
    private List<DevicesInfo> connectedDevices = new ArrayList<>();
    private List<DevicesInfo> otherDevices = new ArrayList<>();
    /**
     * Last result of the per-username query, split into connectedDevices and otherDevices.
     */
    private List<DevicesInfo> allDevices;
    private LinearLayout connectedLayout;
    private LinearLayout otherLayout;

    private DevicesInfoManager devicesDao;
    private SwipeMenuRecyclerView otherDeviceListView;
    private DevicesListAdapter otherAdapter;

    private TextView noConnectedTip;

    /**
     * Carries the user's choice from the connected-list confirm dialogs to onResult: true deletes
     * the device record after the disconnect, false only marks it disconnected. Reset to false
     * once the delete is done.
     */
    private boolean disconnectThenDelete;
    /**
     * Set when the user agrees to drop the current connection to link pendingConnectDevice;
     * onResult connects that device after the disconnect and then clears the flag.
     */
    private boolean connectAfterDisconnect = false;
    /**
     * Device tapped in the other list, connected either at once or after the current device
     * disconnects.
     */
    private DevicesInfo pendingConnectDevice;

    /**
     * Both menu choices only ask for confirmation, set disconnectThenDelete and call
     * refreshGattCache, so one disconnect callback serves both. The record affected comes from the
     * MAC passed to onResult, not from the tapped row.
     */
    private SwipeMenuItemClickListener connectedMenuClickListener = new SwipeMenuItemClickListener() {
        @Override public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            int adapterPosition = menuBridge.getAdapterPosition();
            // These positions follow the order in which connectedMenuCreator adds its items.
            int menuPosition = menuBridge.getMenuPosition(); //0:disconnect;1:delete
            // -1: right-side menu
            if (direction == -1) {
                if (menuPosition == 0) {
                    showConfirmDialog(R.string.disconnect_device_tip, R.string.disconnect_device_tip_content,
                            R.string.query, R.string.cancel, new ConfirmDialog.ConfirmDialogListener() {

                                @Override public void onConfirm() {
                                    disconnectThenDelete = false;
                                    BleConnectionManager.getInstance().refreshGattCache();
                                }

                                @Override public void onCancel() {
                                    mConfirmDialog.dismiss();
                                }
                            });
                } else if (menuPosition == 1) {
                    showConfirmDialog(R.string.delete_device_tip, R.string.delete_device_tip_content, R.string.query,
                            R.string.cancel, new ConfirmDialog.ConfirmDialogListener() {

                                @Override public void onConfirm() {
                                    disconnectThenDelete = true;
                                    BleConnectionManager.getInstance().refreshGattCache();
                                }

                                @Override public void onCancel() {
                                    mConfirmDialog.dismiss();
                                }
                            });
                }
            }
        }
    };
    /**
     * 菜单创建器。在Item要创建菜单的时候调用。
     */
    private SwipeMenuCreator connectedMenuCreator = new SwipeMenuCreator() {

        // Each item is 70 dp wide, converted to pixels for this screen, and fills the row height;
        // disconnect is added before delete, which gives them menu positions 0 and 1.
        @Override public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = DisplayUtils.dip2px(DeviceManageActivity.this, 70.0F);

            SwipeMenuItem disconnectItem =
                    new SwipeMenuItem(DeviceManageActivity.this).setBackground(R.color.disconnect_device)
                            .setText(getResources().getString(R.string.disconnect)) // 文字。
                            .setTextColor(Color.WHITE).setWidth(width)// 宽。
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 高。
            SwipeMenuItem deleteItem =
                    new SwipeMenuItem(DeviceManageActivity.this).setBackground(R.color.delete).setText(getResources().getString(R.string.delete)) // 文字。
                            .setTextColor(Color.WHITE).setWidth(width)// 宽。
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 高。
            rightMenu.addMenuItem(disconnectItem);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    @Override protected int getLayoutViewId() {
        return R.layout.activity_device_manager;
    }

    /**
     * Pairs with addResponseListener in onInitView.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        BleConnectionManager.getInstance().removeResponseListener(this);
    }

    @Override protected void onInitData(Intent intent) {
        super.onInitData(intent);
    }

    /**
     * The first refreshDeviceList call runs before either adapter exists, so its null checks skip
     * the adapter step and it only fills the lists and sets section visibility; the adapters are
     * then built over those same lists.
     */
    @Override protected void onInitView() {
        devicesDao = new DevicesInfoManager(this);
        mTitleBar.setTitle(getResources().getString(R.string.title_device_manager));
        mTitleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));
        mTitleBar.setLeftImageResource(R.mipmap.title_back);

        connectedLayout = (LinearLayout) findViewById(R.id.ll_connected);
        otherLayout = (LinearLayout) findViewById(R.id.ll_other);
        noConnectedTip = (TextView) findViewById(R.id.tv_no_connected_device);
        // Registered before any action can start, so disconnect results reach onResult.
        BleConnectionManager.getInstance().addResponseListener(this);
        initPlaceholder();

        refreshDeviceList();

        deviceListView = (SwipeMenuRecyclerView) this.findViewById(R.id.list_devices);
        deviceListView.setLayoutManager(new LinearLayoutManager(this)); // 布局管理器。
        deviceListView.setSwipeMenuItemClickListener(connectedMenuClickListener); // 菜单点击监听。
        deviceListView.setSwipeMenuCreator(connectedMenuCreator);
        deviceListView.setLongPressDragEnabled(false);
        deviceListView.setItemViewSwipeEnabled(false);

        connectedAdapter = new DevicesListAdapter(DeviceManageActivity.this, connectedDevices);
        // Must be set before setAdapter, since each view holder reads this flag once when it is
        // built.
        connectedAdapter.setShowLinkButton(false);
        deviceListView.setAdapter(connectedAdapter);
        // Edit mode makes row taps report editMode true, which the listener below turns into
        // opening the edit screen.
        connectedAdapter.setEditMode(true);
        connectedAdapter.setItemListener(new DevicesListAdapter.DeviceItemListener() {
            @Override public void onItemClick(int pos, boolean editMode) {
                if (editMode) {
                    // pos indexes connectedDevices, the list this adapter shows; the tapped record
                    // goes to the edit screen and this screen closes.
                    Intent intent = new Intent(DeviceManageActivity.this, EditDeviceAcitivity.class);
                    intent.putExtra("deviceInfo", connectedDevices.get(pos));
                    startActivity(intent);
                    finish();
                }
            }
        });

        otherDeviceListView = (SwipeMenuRecyclerView) this.findViewById(R.id.list_other_devices);
        otherDeviceListView.setLayoutManager(new LinearLayoutManager(this)); // 布局管理器。
        otherDeviceListView.setSwipeMenuItemClickListener(otherMenuClickListener); // 菜单点击监听。
        otherDeviceListView.setSwipeMenuCreator(otherMenuCreator);
        otherDeviceListView.setLongPressDragEnabled(false);
        otherDeviceListView.setItemViewSwipeEnabled(false);

        otherAdapter = new DevicesListAdapter(DeviceManageActivity.this, otherDevices);
        otherAdapter.setShowLinkButton(true);
        otherDeviceListView.setAdapter(otherAdapter);
        // With edit mode off, taps on the row and on its link button both reach the listener with
        // editMode false.
        otherAdapter.setEditMode(false);

        // With nothing connected the device connects at once; otherwise the user must confirm
        // dropping the current connection, and the connect happens later in onResult.
        otherAdapter.setItemListener((pos, editMode) -> {
            if (!editMode) {
                pendingConnectDevice = otherDevices.get(pos);
                if (connectedDevices.size() == 0) {
                    connectDevice(pendingConnectDevice);
                } else {
                    showConfirmDialog(R.string.tip, R.string.first_disconnect_retry_connect, R.string.disconnect,
                            R.string.cancel, new ConfirmDialog.ConfirmDialogListener() {
                                @Override public void onConfirm() {
                                    connectAfterDisconnect = true;
                                    BleConnectionManager.getInstance().refreshGattCache();
                                }

                                @Override public void onCancel() {
                                    mConfirmDialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    private void initPlaceholder() {
    }

    /**
     * The other list's menu holds only delete. These devices are not connected, so on confirm the
     * record is deleted at once instead of waiting for a disconnect.
     */
    private SwipeMenuItemClickListener otherMenuClickListener = new SwipeMenuItemClickListener() {
        @Override public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            int direction = menuBridge.getDirection();
            int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getMenuPosition(); //0:delete;
            // A negative adapterPosition means the row has no position in the adapter; such taps
            // are ignored.
            if (direction == -1 && adapterPosition >= 0) {
                showConfirmDialog(R.string.delete_device_tip, R.string.delete_device_tip_content, R.string.query,
                        R.string.cancel, new ConfirmDialog.ConfirmDialogListener() {
                            @Override public void onConfirm() {
                                // Deletes, reloads both lists, then publishes DeviceSyncEvent for
                                // subscribers on the shared EventBus.
                                devicesDao.deleteDevice(otherDevices.get(adapterPosition));
                                refreshDeviceList();
                                EventBus.getInstance().publish(new DeviceSyncEvent());

                            }

                            @Override public void onCancel() {
                                mConfirmDialog.dismiss();
                            }
                        });
            }
        }
    };
    /**
     * 菜单创建器。在Item要创建菜单的时候调用。
     */
    private SwipeMenuCreator otherMenuCreator = new SwipeMenuCreator() {

        @Override public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Same 70 dp delete item as in the connected menu, added alone, so its menu position
            // is 0.
            int width = DisplayUtils.dip2px(DeviceManageActivity.this, 70.0F);

            SwipeMenuItem deleteItem =
                    new SwipeMenuItem(DeviceManageActivity.this).setBackground(R.color.delete).setText(getResources().getString(R.string.delete)) // 文字。
                            .setTextColor(Color.WHITE).setWidth(width)// 宽。
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 高。
            rightMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Reloads the current username's devices and splits them by isConnecting. For example, three
     * stored devices with one connecting give one row above and two below; the connected section
     * shows and the no-connected tip hides. With none connecting, that section hides and the tip
     * shows; with all connecting, the other section hides.
     */
    private void refreshDeviceList() {
        allDevices = devicesDao.getDevicesByUserName(AccountPreferences.getInstance().getUsername());
        if (connectedDevices.size() > 0) connectedDevices.clear();
        if (otherDevices.size() > 0) otherDevices.clear();
        for (DevicesInfo info : allDevices) {
            if (info.isConnecting()) {
                connectedDevices.add(info);
            } else {
                otherDevices.add(info);
            }
        }
        if (connectedDevices.size() == 0) {
            connectedLayout.setVisibility(View.GONE);
            noConnectedTip.setVisibility(View.VISIBLE);
        } else {
            connectedLayout.setVisibility(View.VISIBLE);
            noConnectedTip.setVisibility(View.GONE);
        }

        if (otherDevices.size() == 0) {
            otherLayout.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.VISIBLE);
        }

        // Null on the first call from onInitView, before the adapters are built.
        if (connectedAdapter != null) {
            deviceListView.setAdapter(connectedAdapter);
            connectedAdapter.notifyDataSetChanged();
        }
        if (otherAdapter != null) {
            otherDeviceListView.setAdapter(otherAdapter);
            otherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a loading dialog, then asks BleConnectionManager to connect by MAC, and hides the
     * dialog on either outcome. Code 0 records the device as connected with the current time and
     * reloads the lists, which moves it to the connected section; any other code only shows a
     * failure tip.
     */
    private void connectDevice(DevicesInfo device) {
        showLoadingDialog(R.string.connecting);
        BleConnectionManager.getInstance().connect(device.getDeviceMac(), new BleConnectResponse() {

            @Override public void onResponse(int code, BleGattProfile profile) {
                // 0: connection succeeded
                if (code == 0) {
                    hideLoadingDialog();
                    ScreenUtils.showToast(DeviceManageActivity.this, R.string.device_connect_success);
                    devicesDao.updateDeviceState(device.getDeviceMac(), System.currentTimeMillis(), true);
                    refreshDeviceList();
                } else {
                    hideLoadingDialog();
                    showTipDialog(R.string.connect_failure_tip, R.string.connect_failure_tip_content, R.string.oula,
                            new TipDialog.TipDialogListener() {

                                @Override public void onConfirm() {
                                }
                            }, true);
                }
            }
        });
    }


    /**
     * A disconnect finishes whichever action set a flag: delete the record, or mark it
     * disconnected and, if a device is pending, connect it. Both states end by reloading the
     * lists.
     */
    @Override public void onResult(int type, String mac) {
        // 32: disconnected, 16: connected
        if (type == BleConnectionManager.STATUS_DISCONNECTED) {
            Log.i("demo.user", "onDeviceConnectStatusChanged: 断开");
            if (disconnectThenDelete) {
                // Looks up the record by the reported MAC, so the record deleted belongs to the
                // device that disconnected.
                devicesDao.deleteDevice(devicesDao.getDeviceByMac(mac));
                disconnectThenDelete = false;
                EventBus.getInstance().publish(new DeviceSyncEvent());
            } else {
                // The old device's record is marked disconnected before the pending connect
                // starts.
                devicesDao.disconnectDevice(mac);
                if (connectAfterDisconnect) {
                    connectDevice(pendingConnectDevice);
                    // Cleared so a later disconnect does not connect the same device again.
                    connectAfterDisconnect = false;
                }
            }
            refreshDeviceList();
        } else if (type == BleConnectionManager.STATUS_CONNECTED) {
            Log.i("demo.user", "onDeviceConnectStatusChanged: 连接");
            refreshDeviceList();
        }
    }
}
