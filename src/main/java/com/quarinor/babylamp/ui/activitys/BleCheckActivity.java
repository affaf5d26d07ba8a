/*
 * Gates entry to the splash screen on Bluetooth being on. When the adapter is off, a confirm
 * dialog offers to turn it on, and either button then opens the splash activity. When it is
 * already on, the splash opens at once.
 */
package com.quarinor.babylamp.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.quarinor.account.activities.SplashActivity;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.common.views.ConfirmDialog;
import com.quarinor.babylamp.model.bluetooth.BluetoothUtils;

/**
 * Check if the support of ble is opened.
 */
public class BleCheckActivity extends BaseActivity {
    /**
     * Both buttons end at the splash screen. Confirming only asks to enable Bluetooth first and
     * does not wait for the result.
     */
    private ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {

        @Override
        public void onCancel() {
            goToSplash();
        }

        @Override
        public void onConfirm() {
            BluetoothUtils.enableBluetooth(BleCheckActivity.this);
            goToSplash();
        }
    };

    private void goToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        // Finishing removes this check screen from the back stack, so Back from the splash does
        // not return here.
        finish();
    }

    @Override
    protected int getLayoutViewId() {

        return R.layout.activity_ble_check;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!BluetoothUtils.isBluetoothEnabled(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setButtonTexts(R.string.open, R.string.cancel);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentRes(R.string.tip_need_bluetooth_on);
            dialog.setListener(dialogListener);
            dialog.show();
        } else {
            goToSplash();
        }
    }

}
