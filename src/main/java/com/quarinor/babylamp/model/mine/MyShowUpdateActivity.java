/*
 * Downloads and applies either an app update or a device firmware update, picked by the
 * UPDATE_TYPE extra. onInitData reads the extras and creates the DownloadManager. On API 23 and up
 * it first asks for missing permissions, and onActivityResult resumes the same download once they
 * are granted. An app download ends in onAppDownloaded, which installs the APK. A firmware
 * download ends in onDeviceDownloaded, which passes the file to
 * BleConnectionManager.startBleUpdate; progress and results then arrive through the
 * BleUpdateListener methods. After a successful flash, a delayed message on connectHandler
 * reconnects to the latest stored device, and onDestroy clears that message and the connection
 * listener added in onInitView.
 */
package com.quarinor.babylamp.model.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.firmware.listener.BleUpdateListener;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.views.ConfirmDialog;
import com.quarinor.babylamp.common.views.TipDialog;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.db.DevicesInfoManager;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.ui.activitys.HomeActivity;
import com.quarinor.library.util.ApiUrls;
import com.quarinor.library.util.NetworkUtils;
import com.quarinor.library.util.ScreenUtils;
import com.quarinor.library.permission.PermissionsActivity;
import com.quarinor.library.permission.PermissionsChecker;
import com.quarinor.update.manager.DownloadManager;
import com.quarinor.update.manager.listener.DownloadListener;
import com.quarinor.update.models.AppVersion;
import com.quarinor.update.widget.PictureProgressBar;

public class MyShowUpdateActivity extends BaseActivity implements BleUpdateListener,
        BleConnectionManager.ResponseListener, DownloadListener {

    private TextView statusText;
    private PictureProgressBar progressBar;
    private TextView percentText;
    /**
     * Holds the UPDATE_TYPE extra; every branch compares it with "UPDATEAPP" or "UPDATEDEVICE",
     * and any other value starts no download.
     */
    private String updateType;
    private String bleUrl;
    private DownloadManager updater;
    /**
     * Kept so the retry in showBleUpdateFailureDialog can flash the same file again without
     * downloading it a second time.
     */
    private String firmwarePath;
    /**
     * Set true by onBleUpdateSuccess so onResult does not treat the disconnect that follows a
     * finished flash as a failure; set back to false when the reconnect starts.
     */
    private boolean bleUpdateDone;
    private AppVersion appVersion;
    private DevicesInfoManager devicesDao;
    /**
     * Runs the message that onBleUpdateSuccess posts 3000 ms later: it shows a loading dialog and
     * connects to the MAC of devicesDao.getLatestDevice(). If no device is stored, no connection
     * is attempted.
     */
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLoadingDialog(R.string.connecting);
            DevicesInfo mBabyLampInfo = devicesDao.getLatestDevice();
            if (mBabyLampInfo != null) {
                BleConnectionManager.getInstance().connect(mBabyLampInfo.getDeviceMac(), connectCallback);
                bleUpdateDone = false;
            }
        }
    };
    /**
     * Code -1 shows a tip dialog whose confirm opens HomeActivity and closes this screen; code 0
     * shows a success toast and closes it. Any other code only hides the loading dialog.
     */
    private BleConnectResponse connectCallback = new BleConnectResponse() {
        @Override
        public void onResponse(int code, BleGattProfile profile) {
            hideLoadingDialog();
            if (code == -1) {
                showTipDialog(R.string.connect_failure_tip, R.string
                        .connect_failure_tip_content, R.string.oula, new TipDialog
                        .TipDialogListener() {
                    @Override
                    public void onConfirm() {
                        startActivity(new Intent(MyShowUpdateActivity.this, HomeActivity.class));
                        finish();
                    }
                }, true);
            } else if (code == 0) {
                ScreenUtils.showToast(MyShowUpdateActivity.this, R.string.device_connect_success);
                finish();
            }
        }
    };

    @Override
    public void onUpdateStart() {

    }

    @Override
    public void onBleUpdateFailure(int code) {
        // Every failure code leads to the same retry dialog; the retry path also calls this with 0
        // when no device is connected.
        showBleUpdateFailureDialog();
    }

    @Override
    public void onResult(int code, String result) {
        // A disconnect during a device update counts as a failure only while bleUpdateDone is
        // false. App updates ignore connection changes.
        if (code == BleConnectionManager.STATUS_DISCONNECTED) {
            Log.i("myshowupdate_activity", "onDeviceConnectStatusChanged: 断开");
            if (!bleUpdateDone && "UPDATEDEVICE".equals(updateType)) {
                showBleUpdateFailureDialog();
            }
        } else if (code == BleConnectionManager.STATUS_CONNECTED) {
            Log.i("myshowupdate_activity", "onDeviceConnectStatusChanged: 连接");
        }
    }

    @Override
    public void onBleUpdateProgress(float percent) {
        Log.i("onBleUpdateProgress", "onBleUpdateProgress:= " + percent);
        statusText.setText(R.string.tv_updating);
        // The fraction is truncated, so 42.7 shows as 42 on the bar and "42%" in the text.
        progressBar.setProgress((int) percent);
        percentText.setText((int) percent + "%");
    }

    @Override
    public void onAppDownloaded(String fullFileName) {
        ScreenUtils.showLongToast(this, R.string.update_success);
        // The activity is finished before installApk is called, but it is still passed as the
        // context for the install.
        finish();
        ApiUrls.installApk(this, fullFileName);
    }

    @Override
    public void onBleUpdateSuccess() {
        // The flag is set before the reconnect is scheduled, so a drop in the 3000 ms gap shows no
        // failure dialog.
        bleUpdateDone = true;
        ScreenUtils.showLongToast(this, R.string.ble_update_success);
        // reconnect to the device after a short delay
        connectHandler.sendMessageDelayed(connectHandler.obtainMessage(), 3000);
    }

    @Override
    public void onDownloadProgress(int percent) {
        // For app updates the bar tracks the download. For device updates it only clears the
        // status text, because onBleUpdateProgress fills the bar later during flashing.
        if (updateType.equals("UPDATEAPP")) {
            progressBar.setProgress(percent);
            percentText.setText(percent + "%");
        } else if (updateType.equals("UPDATEDEVICE")) {
            statusText.setText("");
        }
    }

    @Override
    public void onDownloadError(String message) {
        showNetErrorDialog();
    }

    @Override
    public void onAppDownloadFailed() {
        // A retry is offered only when the network is reachable; otherwise the network error
        // dialog closes the activity. runOnUiThread builds the dialog on the main thread whichever
        // thread calls in.
        if (NetworkUtils.getInstance(this).isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConfirmDialog(R.string.download_failed, R.string.retry,
                            R.string.cancel, true,
                            new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onCancel() {
                                    mConfirmDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onConfirm() {
                                    // Progress is reset to 0% before the download repeats, using
                                    // the same type branch as onInitData.
                                    progressBar.setProgress(0);
                                    percentText.setText("0%");
                                    if (updateType.equals("UPDATEAPP")) {
                                        updater.downloadApp(MyShowUpdateActivity.this, appVersion);
                                    } else if (updateType.equals("UPDATEDEVICE")) {
                                        updater.downloadDevice(MyShowUpdateActivity.this, bleUrl);
                                    }
                                }
                            }
                    );
                }
            });
        } else {
            showNetErrorDialog();
        }
    }

    @Override
    public void onDeviceDownloaded(String firmwarePath) {
        // The path is stored first so a later retry from showBleUpdateFailureDialog can reuse it;
        // this activity receives both the progress and the result callbacks.
        this.firmwarePath = firmwarePath;
        BleConnectionManager.getInstance().startBleUpdate(firmwarePath, this, this);
    }

    @Override
    public void onDeviceDownloadFailed() {
        // Behaves the same as onAppDownloadFailed: a retry repeats whichever download the update
        // type selects.
        if (NetworkUtils.getInstance(this).isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConfirmDialog(R.string.download_failed, R.string.retry,
                            R.string.cancel, true,
                            new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onCancel() {
                                    mConfirmDialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onConfirm() {
                                    progressBar.setProgress(0);
                                    percentText.setText("0%");
                                    if (updateType.equals("UPDATEAPP")) {
                                        updater.downloadApp(MyShowUpdateActivity.this, appVersion);
                                    } else if (updateType.equals("UPDATEDEVICE")) {
                                        updater.downloadDevice(MyShowUpdateActivity.this, bleUrl);
                                    }
                                }
                            }
                    );
                }
            });
        } else {
            showNetErrorDialog();
        }
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.activity_my_show_update;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the permission screen are handled. A result code other than granted or
        // denied leaves the activity open with no download started.
        if (requestCode == PermissionsActivity.REQUEST_CODE) {
            switch (resultCode) {
                // permissions granted
                case PermissionsActivity.PERMISSIONS_GRANTED:
                    // Permissions are now in place, so the download that onInitData deferred
                    // starts here.
                    if (updateType.equals("UPDATEAPP")) {
                        updater.downloadApp(this, appVersion);
                    } else if (updateType.equals("UPDATEDEVICE")) {
                        updater.downloadDevice(this, bleUrl);
                    }
                    break;
                // permissions denied
                case PermissionsActivity.PERMISSIONS_DENIED:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the activity, since the title bar's left button is hidden in
        // onInitView.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending reconnect message so it cannot run after destruction. Removing the
        // listener stops the BleConnectionManager singleton from calling back into this finished
        // activity.
        connectHandler.removeCallbacksAndMessages(null);
        BleConnectionManager.getInstance().removeResponseListener(this);
    }

    @Override
    protected void onInitData(Intent data) {
        super.onInitData(data);
        updateType = data.getStringExtra("UPDATE_TYPE");
        bleUrl = data.getStringExtra("BLE_URL");
        appVersion = (AppVersion) data.getSerializableExtra("appVersion");
        updater = new DownloadManager(this);
        // Runtime permissions exist only from API 23. Below that, the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker permission = new PermissionsChecker(this);
            if (permission.lacksPermissions(PermissionsActivity.PERMISSIONS)) {
                // The download waits for onActivityResult with PermissionsActivity.REQUEST_CODE.
                PermissionsActivity.startForResult(this, PermissionsActivity.REQUEST_CODE,
                        PermissionsActivity.PERMISSIONS);
            } else {
                if (updateType.equals("UPDATEAPP")) {
                    updater.downloadApp(this, appVersion);
                } else if (updateType.equals("UPDATEDEVICE")) {
                    updater.downloadDevice(this, bleUrl);
                }

            }
        } else {
            if (updateType.equals("UPDATEAPP")) {
                updater.downloadApp(this, appVersion);
            } else if (updateType.equals("UPDATEDEVICE")) {
                updater.downloadDevice(this, bleUrl);
            }

        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        mTitleBar.setTitle(R.string.check_update);
        mTitleBar.setLeftVisible(false);
        // connectHandler reads devicesDao when it reconnects after a successful flash.
        devicesDao = new DevicesInfoManager(this);
        progressBar = (PictureProgressBar) findViewById(R.id.picture_progressbar);
        statusText = (TextView) findViewById(R.id.tv_updating_updated);
        progressBar.setPicture(R.mipmap.animation);
        percentText = (TextView) findViewById(R.id.tv_progress);
        // Registers for the connection status changes handled in onResult; onDestroy removes the
        // registration.
        BleConnectionManager.getInstance().addResponseListener(this);
    }

    /**
     * Shown on download errors, or on a failed download while offline; its only button closes the
     * activity.
     */
    private void showNetErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content,
                        R.string.ok,
                        new TipDialog.TipDialogListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        }
                );
            }
        });
    }

    /**
     * Offers a retry of flashing, not of the download. Cancel dismisses the dialog and closes the
     * activity.
     */
    private void showBleUpdateFailureDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(R.string.update_ble_failure_tip, R.string
                                .update_ble_failure_content, R.string.retry,
                        R.string.cancel,
                        new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel() {
                                mConfirmDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onConfirm() {
                                progressBar.setProgress(0);
                                percentText.setText("0%");
                                // An empty connected MAC means no device is linked, so
                                // onBleUpdateFailure(0) shows this same dialog again. Otherwise
                                // the stored firmwarePath is flashed again with this activity as
                                // both listeners.
                                if (TextUtils.isEmpty(BleConnectionManager.getInstance().getConnectedMac())) {
                                    onBleUpdateFailure(0);
                                } else {
                                    BleConnectionManager.getInstance().startBleUpdate(firmwarePath,
                                            MyShowUpdateActivity.this, MyShowUpdateActivity.this);
                                }
                            }
                        }
                );
            }
        });
    }
}
