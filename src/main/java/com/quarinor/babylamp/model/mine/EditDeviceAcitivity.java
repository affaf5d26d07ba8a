/*
 * Lets the user rename a saved device, disconnect it, delete it, or, on builds whose CHANNEL
 * meta-data is TEST, send a factory-reset command. The device record arrives as the Serializable
 * intent extra deviceInfo, and changes go to the database through DevicesInfoManager. Delete and
 * disconnect only set pendingDelete and call refreshGattCache; the database change happens later
 * in onResult when a disconnected status arrives. Save, cancel, back and that disconnect result
 * all leave through backToDeviceManage.
 */
package com.quarinor.babylamp.model.mine;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.account.net.EventBus;
import com.quarinor.account.widget.TextField;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.utils.InputValidator;
import com.quarinor.babylamp.common.views.ConfirmDialog.ConfirmDialogListener;
import com.quarinor.babylamp.common.views.TipDialog.TipDialogListener;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.db.DevicesInfoManager;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.bluetooth.BleUuids;
import com.quarinor.babylamp.model.device.devicemanager.DeviceManageActivity;
import com.quarinor.babylamp.model.device.event.DeviceSyncEvent;
import com.quarinor.library.util.ScreenUtils;
import com.quarinor.library.widget.TitleBar;

/**
 * 设备编辑页
 */

public class EditDeviceAcitivity extends BaseActivity implements BleConnectionManager.ResponseListener {
    /**
     * Tells onResult whether the next disconnection should delete the record (true) or only mark
     * it disconnected (false).
     */
    private boolean pendingDelete;
    private DevicesInfoManager devicesDao;
    private DevicesInfo deviceInfo;
    private TextField nameField;
    private TextView macView;
    private TextView resetView;

    private ConfirmDialogListener resetConfirmCallback = new ConfirmDialogListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() { // 恢复出厂设置
            // Sends the single command byte to the write characteristic; resetDevice shows this
            // dialog only when a MAC is connected.
            BleConnectionManager.getInstance().writeCharacteristic(BleUuids.SERVICE_UUID, BleUuids.WRITE_CHAR_UUID, new byte[]{(byte) 0xC8});
        }
    };

    public void resetDevice(View view) {
        // An empty connected MAC is treated as no connection, so the reset dialog is not offered.
        if (TextUtils.isEmpty(BleConnectionManager.getInstance().getConnectedMac())) {
            ScreenUtils.showTextToast(this, "设备还处于断开连接状态，请先连接或者等待设备重连成功");
        } else {
            showConfirmDialog(R.string.reset_device_factory_mode_tip, R.string.sure, R.string.cancel, resetConfirmCallback);
        }
    }

    public void toDeleteDevice(View view) {
        showConfirmDialog(R.string.delete_device_tip, R.string.delete_device_tip_content, R.string.query, R.string.cancel, new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                // The dialog is dismissed explicitly on cancel; the flag and the connection are
                // left untouched.
                mConfirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // The flag is set before the call so that a disconnected status reported to
                // onResult afterwards deletes the record.
                pendingDelete = true;
                BleConnectionManager.getInstance().refreshGattCache();
            }
        });
    }

    public void toDisconnectDevice(View view) {
        showConfirmDialog(R.string.disconnect_device_tip, R.string.disconnect_device_tip_content, R.string.query, R.string.cancel, new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                mConfirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Cleared here so a disconnected status reported afterwards only marks the device
                // disconnected.
                pendingDelete = false;
                BleConnectionManager.getInstance().refreshGattCache();
            }
        });
    }

    /**
     * Starts a new device management screen and finishes this one, so this page leaves the back
     * stack.
     */
    private void backToDeviceManage() {
        Intent intent = new Intent(this, DeviceManageActivity.class);
        startActivity(intent);
        finish();
    }

    private String getChannel() {
        // Returns an empty string when the package lookup fails, which keeps the reset entry
        // hidden.
        String Channel = "";
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            Channel = appInfo.metaData.getString("CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Channel;
    }

    @Override
    public void onResult(int result, String data) {
        // data is used as the device's MAC address in both branches.
        if (result == BleConnectionManager.STATUS_DISCONNECTED) { // 设备断开连接
            Log.i("editDevice", "onDeviceConnectStatusChanged: 断开");
            if (pendingDelete) {
                // The record is looked up by MAC and deleted, then the flag is reset and a
                // DeviceSyncEvent is published so subscribers learn the device set changed.
                devicesDao.deleteDevice(devicesDao.getDeviceByMac(data));
                pendingDelete = false;
                EventBus.getInstance().publish(new DeviceSyncEvent()); // 发布设备同步事件
            } else {
                devicesDao.disconnectDevice(data);
            }
            backToDeviceManage(); // 删除设备或者断开设备均返回设备管理页面
        }
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_edit_device;
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop the stack; it goes through backToDeviceManage like cancel and
        // save.
        backToDeviceManage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addResponseListener in onInitView.
        BleConnectionManager.getInstance().removeResponseListener(this);
    }

    @Override
    protected void onInitData(Intent intent) {
        super.onInitData(intent);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mTitleBar.setTitle(R.string.device_edit);
        devicesDao = new DevicesInfoManager(this);
        // The caller must supply this extra, because the lines below read its name and MAC without
        // a null check.
        deviceInfo = (DevicesInfo) getIntent().getSerializableExtra("deviceInfo");
        BleConnectionManager.getInstance().addResponseListener(this);

        // 编辑设备
        nameField = (TextField) findViewById(R.id.tf_device_name);
        macView = (TextView) findViewById(R.id.tv_device_mac);
        nameField.setContent(deviceInfo.getDeviceName());
        // 设置光标到末尾
        nameField.setSelection(deviceInfo.getDeviceName().length());
        macView.setText(deviceInfo.getDeviceMac());

        resetView = (TextView) findViewById(R.id.tv_reset_device);
        // The reset entry is shown only when getChannel returns exactly TEST.
        resetView.setVisibility(TextUtils.equals(getChannel(), "TEST") ? View.VISIBLE : View.GONE);

        mTitleBar.setActionTextColor(getResources().getColor(R.color.titlebar_text_color));

        // 保存按钮
        mTitleBar.addAction(new TitleBar.TextAction(getResources().getString(R.string.save)) {
            @Override
            public void performAction(View v) {
                // An empty name is rejected before validation; a name that fails
                // InputValidator.isValidName gets a tip dialog instead.
                if (TextUtils.isEmpty(nameField.getContent())) {
                    Toast.makeText(EditDeviceAcitivity.this, "请填写设备名称", Toast.LENGTH_SHORT).show();
                } else {
                    if (InputValidator.isValidName(nameField.getContent())) {
                        // The new record keeps every field of the original except the name, which
                        // is trimmed before saving.
                        devicesDao.updateDevice(new DevicesInfo(deviceInfo.getId(), deviceInfo.getConnectTime(), deviceInfo.getUserName(),
                                nameField.getContent().trim(), deviceInfo.getDeviceMac(), deviceInfo.isConnecting()));
                        ScreenUtils.showSuccessToast(EditDeviceAcitivity.this, R.string.save_success);
                        backToDeviceManage();
                    } else {
                        showTipDialog(R.string.rename_failure_tip, R.string.rename_failure_tip_content, R.string.oula, new TipDialogListener() {
                            @Override
                            public void onConfirm() {
                            }
                        });
                    }
                }
            }
        });

        mTitleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));
        mTitleBar.setLeftText(getResources().getString(R.string.cancel));
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToDeviceManage();
            }
        });

        nameField.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The save action is enabled only while the field has text.
                if (!TextUtils.isEmpty(s)) {
                    mTitleBar.setmActionTextAbled(true);
                } else {
                    mTitleBar.setmActionTextAbled(false);
                }
            }
        });
    }
}
