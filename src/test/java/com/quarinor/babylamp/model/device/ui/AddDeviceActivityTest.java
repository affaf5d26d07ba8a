/*
 * Drives the add-device screen under Robolectric against the lamp and device store inherited from
 * DeviceTestBase. It covers a scan that finds one lamp and saves it, an empty scan retried by
 * pulling down, Bluetooth switched off, and a lamp lost between listing and connecting.
 * Main-looper time is advanced with ShadowLooper so that scan and connect timeouts fire inside
 * each test. The home listener lives on the BleConnectionManager singleton, so only the first test
 * registers it and it is removed after every test.
 */
package com.quarinor.babylamp.model.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.device.DeviceTestBase;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest extends DeviceTestBase {

    /** Saves a connected lamp as the home screen's listener does (HomeActivity.onResult). */
    private final BleConnectionManager.ResponseListener home = (status, mac) -> {
        if (status == 16) {
            devices.saveConnectedDevice(mac);
        }
    };

    /**
     * Runs after every test, including those that never added the listener, so the singleton does
     * not carry it into the next test.
     */
    @After
    public void dropHome() {
        BleConnectionManager.getInstance().removeResponseListener(home);
    }

    @Test
    public void findsTheLampOnceConnectsAndSavesIt() throws Exception {
        BleConnectionManager.getInstance().addResponseListener(home);
        AddDeviceActivity screen = start(AddDeviceActivity.class, new Intent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_loading).getVisibility());
        // Hands one extra scan result for MAC2 to each scan callback the screen registered on the
        // shadow adapter; the list must still count one row afterwards, and the connect that
        // follows reports MAC, not MAC2.
        for (Object callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            ((BluetoothAdapter.LeScanCallback) callback).onLeScan(
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC2), -60, new byte[]{3, (byte) 0xFF, 'X', 'Y'});
        }
        // Two seconds of main-looper time let the scan pass its results to the list adapter before
        // the row count is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView list = screen.findViewById(R.id.rv_avaliable_devices);
        assertEquals(1, list.getAdapter().getItemCount());

        // Clicking the only row starts the connect; success shows a toast, closes the screen, and
        // leaves MAC both connected and saved through the home listener.
        list.getChildAt(0).performClick();
        awaitToast(R.string.device_add_success);
        assertTrue(screen.isFinishing());
        assertEquals(MAC, BleConnectionManager.getInstance().getConnectedMac());
        assertNotNull(devices.getConnectedDevice());
        assertEquals(MAC, devices.getConnectedDevice().getDeviceMac());
    }

    @Test
    public void noLampShowsTheTipAndAPullSearchesAgain() throws Exception {
        // With the lamp off no result arrives, and ten seconds of main-looper time let the scan
        // end and show the failure tip.
        lamp.powerOff();
        AddDeviceActivity screen = start(AddDeviceActivity.class, new Intent());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        awaitToast(R.string.device_add_failed_tip);
        assertEquals(View.GONE, screen.findViewById(R.id.iv_loading).getVisibility());

        lamp.powerOn();
        // A 300-pixel downward drag on the refresh layout restarts the search, which shows the
        // loading image again before any result is in.
        drag(screen.findViewById(R.id.swipeRefreshLayout), 0, 300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_loading).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_avaliable_devices)).getAdapter().getItemCount());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        // Bluetooth is off before the screen starts, so the screen first shows the dialog asking
        // to switch it on, and confirming it sends the system enable request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AddDeviceActivity screen = start(AddDeviceActivity.class, new Intent());
        assertEquals(string(R.string.pls_turn_on_bluetooth), ((android.widget.TextView) inDialog(R.id.tv_content)).getText().toString());
        inDialog(R.id.bt_sure).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void aLampGoneOutOfReachShowsTheFailureTip() {
        AddDeviceActivity screen = start(AddDeviceActivity.class, new Intent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The row was listed while the lamp was on; switching the lamp off before the click makes
        // the connect fail.
        lamp.powerOff();
        ((RecyclerView) screen.findViewById(R.id.rv_avaliable_devices)).getChildAt(0).performClick();
        // Forty-five seconds of main-looper time let the failed connect run out, and the extra
        // idle runs what it posted, so the failure dialog is up when checked while the screen
        // stays open.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.device_add_failed), ((android.widget.TextView) inDialog(R.id.tv_title)).getText().toString());
        assertEquals(android.view.Gravity.CENTER, ((android.widget.TextView) inDialog(R.id.tv_content)).getGravity());
        assertTrue(!screen.isFinishing());
    }
}
