/*
 * Covers the edit screen for one saved, connected lamp: rename, reset, disconnect and delete. Each
 * is checked against the lamp, the device store and the screen opened next. The setup connects MAC
 * through DeviceTestBase and passes the stored record as the deviceInfo extra, so every test
 * starts from that record. Confirmations go through the shared dialog's bt_sure button, and the
 * main looper is idled after each so that posted Bluetooth callbacks land before the assertions.
 */
package com.quarinor.babylamp.model.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.bluetooth.BatteryListener;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.bluetooth.BleUuids;
import com.quarinor.babylamp.model.bluetooth.BluetoothUtils;
import com.quarinor.babylamp.model.device.DeviceTestBase;
import com.quarinor.babylamp.model.device.devicemanager.DeviceManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditDeviceAcitivityTest extends DeviceTestBase {

    private EditDeviceAcitivity screen;

    @Before
    public void openTheConnectedLamp() throws Exception {
        // in the app the control tab (ControlFragment) listens to the lamp's brightness and battery
        BleConnectionManager.getInstance().setBatteryListener(new BatteryListener() {
            @Override
            public void onBrightness(int state) {
            }

            @Override
            public void onVoltage(int level) {
            }
        });
        // connect(MAC) runs before the screen starts, so the record handed in as deviceInfo
        // already belongs to a connected lamp.
        connect(MAC);
        screen = start(EditDeviceAcitivity.class,
                new Intent().putExtra("deviceInfo", devices.getDeviceByMac(MAC)));
    }

    /**
     * Clicks the title-bar child whose text equals the save string; every child is read as a
     * TextView, so the bar must hold only text views for this helper to work.
     */
    private void save() {
        ViewGroup titleBar = screen.findViewById(R.id.lay_title_bar);
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            if (string(R.string.save).equals(((TextView) titleBar.getChildAt(i)).getText().toString())) {
                titleBar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Returns the class name of the next started screen, or null when none was started; each call
     * consumes the intent it reads.
     */
    private String nextScreen() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void resetsAndRenamesTheLamp() throws Exception {
        assertEquals("PHILAM", ((TextView) ((ViewGroup) find(screen, R.id.tf_device_name)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_reset_device).getVisibility());
        // Sets brightness 40 directly through the manager so the reset has a non-zero value to
        // clear; after the confirmed reset the lamp reports 0.
        BleConnectionManager.getInstance().writeCharacteristic(BleUuids.SERVICE_UUID, BleUuids.WRITE_CHAR_UUID,
                BluetoothUtils.buildBrightnessCommand(40));
        shadowOf(Looper.getMainLooper()).idle();

        click(screen, R.id.tv_reset_device);
        inDialog(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lamp.getBrightness());

        // Typing and then saving stores the new name under MAC and returns to device management.
        type(screen, R.id.tf_device_name, "Nursery");
        save();
        awaitToast(R.string.save_success);
        assertEquals("Nursery", devices.getDeviceByMac(MAC).getDeviceName());
        assertEquals(DeviceManageActivity.class.getName(), nextScreen());
    }

    @Test
    public void aBadNameIsRefusedAndResetNeedsTheLampConnected() throws Exception {
        // This name is refused: a dialog titled with the rename failure tip appears and the stored
        // name stays PHILAM.
        type(screen, R.id.tf_device_name, "my lamp!");
        save();
        assertEquals(string(R.string.rename_failure_tip), ((TextView) inDialog(R.id.tv_title)).getText().toString());
        assertEquals("PHILAM", devices.getDeviceByMac(MAC).getDeviceName());

        inDialog(R.id.bt_sure).performClick();
        // Once the lamp is disconnected, the reset is refused with the literal toast checked
        // below.
        BleConnectionManager.getInstance().disconnect(MAC);
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.tv_reset_device);
        assertEquals("设备还处于断开连接状态，请先连接或者等待设备重连成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disconnectKeepsTheLamp() throws Exception {
        click(screen, R.id.tv_disconnect_device);
        inDialog(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The record survives the disconnect with isConnecting false, whereas delete removes it
        // and clears the manager's connected mac.
        assertFalse(devices.getDeviceByMac(MAC).isConnecting());
        assertEquals(DeviceManageActivity.class.getName(), nextScreen());
    }

    @Test
    public void deleteDisconnectsAndRemovesTheLamp() throws Exception {
        click(screen, R.id.tv_delete_device);
        inDialog(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(devices.getDeviceByMac(MAC));
        assertNull(BleConnectionManager.getInstance().getConnectedMac());
        assertEquals(DeviceManageActivity.class.getName(), nextScreen());
    }
}
