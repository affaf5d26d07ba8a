/*
 * Runs the update-check screen against the update server from UpdateTestBase, where what publish
 * puts there decides whether a new app version or lamp firmware is offered. startCheck opens the
 * screen with the extras the personal centre passes. connectLamp brings up a powered Lamp on MAC,
 * connects it through the BleConnectionManager singleton and saves its record, and dropLamp undoes
 * that after each test. Flows continue into the download or upload screen that the check starts.
 * The tests wait on progress and finishing with await, and advance main-looper time only where the
 * lamp has to reconnect.
 */
package com.quarinor.babylamp.model.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.db.DevicesInfoManager;
import com.quarinor.babylamp.model.bluetooth.BatteryListener;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.standin.Lamp;
import com.quarinor.update.UpdateTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app update from the personal centre's check; the lamp firmware update.
 */
@RunWith(RobolectricTestRunner.class)
public class MyUpdateActivityTest extends UpdateTestBase {
    private static final String MAC = "C0:FF:EE:00:00:02";

    /**
     * The singleton is shared by every test and screen, so listeners and connections made through
     * it outlive a test unless removed.
     */
    private final BleConnectionManager lamps = BleConnectionManager.getInstance();
    private Lamp lamp;

    /** As the personal centre starts the check. */
    private static Activity startCheck() {
        // APP_VERSION_CODE 3 is the installed code the tests publish against: BabyLamp-1.0.4-4.apk
        // is offered as new, while BabyLamp-1.0.3-3.apk is reported as already latest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyUpdateActivity.class)
                .putExtra("APP_ID", "YOUR_APP_ID").putExtra("APP_CHANNEL", "TEST")
                .putExtra("APP_VERSION_CODE", 3);
        return Robolectric.buildActivity(MyUpdateActivity.class, intent).setup().get();
    }

    /** A lamp with firmware 1.0, connected as the home screen connects it, and saved. */
    private void connectLamp(int battery) {
        // Bluetooth must be on for the connect; the battery level is the one the firmware update
        // checks, 5 in most tests and 2 in the low-battery one.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        lamp = new Lamp(MAC, "PHILAM");
        lamp.setBatteryLevel(battery);
        lamp.powerOn();
        lamps.setBatteryListener(new BatteryListener() {
            @Override
            public void onBrightness(int level) {
            }

            @Override
            public void onVoltage(int voltage) {
            }
        });
        // The connect reply is ignored; idling the main looper afterwards lets the connection
        // complete before the record is stored.
        lamps.connect(MAC, new BleConnectResponse() {
            @Override
            public void onResponse(int code, com.inuker.bluetooth.library.model.BleGattProfile profile) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        AccountPreferences.getInstance().setUsername("13800000010");
        new DevicesInfoManager(RuntimeEnvironment.getApplication()).insertDevice(
                new DevicesInfo(null, System.currentTimeMillis(), "13800000010", "PHILAM", MAC, true));
    }

    @After
    public void dropLamp() {
        // JUnit makes a fresh instance for each test, so lamp is null unless connectLamp ran; only
        // then is the lamp disconnected, switched off and the looper idled, so that no callback
        // spills into the next test.
        if (lamp != null) {
            lamps.disconnect(MAC);
            lamp.powerOff();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newAppVersionIsShownDownloadedAndHandedToTheInstaller() throws Exception {
        // publish returns the published bytes so the downloaded file can be compared with them
        // byte for byte.
        byte[] apk = publish("BabyLamp-1.0.4-4.apk", "", 300 * 1024, "Gentler sunrise alarms");
        Activity check = startCheck();
        await(() -> find(check, R.id.lay_update_app) != null);
        assertEquals("Current version: 1.0.3", text(check, R.id.tv_update_app_title));
        assertEquals("New version: 1.0.4", text(check, R.id.tv_update_app_new_version));
        assertEquals("Gentler sunrise alarms", text(check, R.id.tv_update_app_info));

        click(check, R.id.btn_app_update);
        Activity download = startNext(check);
        await(download::isFinishing);
        assertEquals("100%", text(download, R.id.tv_progress));
        // The finished download hands the file to the installer through an ACTION_VIEW intent with
        // the package-archive type, and the file lands under BabyLamp/Apk in the app's files
        // directory.
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("BabyLamp-1.0.4-4.apk", install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "BabyLamp/Apk/BabyLamp-1.0.4-4.apk").toPath()));
    }

    @Test
    public void lampDisconnectingDuringAnAppDownloadIsNoFirmwareFailure() throws Exception {
        publish("BabyLamp-1.0.4-4.apk", "", 300 * 1024, "");
        connectLamp(5);
        Activity check = startCheck();
        await(() -> find(check, R.id.btn_app_update) != null);
        click(check, R.id.btn_app_update);
        Activity download = startNext(check);
        // an earlier test's screen, finished but never destroyed here, may still hold its place as listener
        lamps.removeResponseListener((BleConnectionManager.ResponseListener) download);
        lamps.addResponseListener((BleConnectionManager.ResponseListener) download);
        // Losing the lamp while an app download runs must not raise the firmware failure dialog;
        // the extra idle lets any such dialog appear before shows looks for it.
        lamps.disconnect(MAC);
        await(download::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shows(R.string.update_ble_failure_tip));
    }

    @Test
    public void newerFirmwareIsUploadedToTheLampWhichIsThenReconnected() throws Exception {
        // The lamp starts at firmware 1.0, shown as v1.0, so publishing 1.3 offers an update,
        // while publishing 1.0 in firmwareAsNewAsThePublishedOneIsLatest counts as latest.
        publish("lamp-1.3.bin", "1.3\n", 500, "Smoother breathing scene");
        connectLamp(5);
        Activity check = startCheck();
        await(() -> find(check, R.id.btn_device_update_now) != null);
        assertEquals("Current version: v1.0", text(check, R.id.tv_device_version_code));
        assertEquals("New version: 1.3", text(check, R.id.tv_device_new_version));
        assertEquals("Smoother breathing scene", text(check, R.id.tv_device_version_content));

        click(check, R.id.btn_device_update_now);
        // Confirming the prompt dialog starts the upload screen, and the test waits for that
        // intent before opening it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        await(() -> shadowOf(check).peekNextStartedActivity() != null);
        Activity upload = startNext(check);
        // The upload is complete once the lamp itself reports 1.3, at which point the progress
        // reads 100%.
        await(() -> "1.3".equals(lamp.getFirmwareVersion()));
        assertEquals("100%", text(upload, R.id.tv_progress));

        // Three seconds of main-looper time let the lamp reconnect after the upload; the screen
        // then finishes with MAC connected again and the connect-success toast shown.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(upload::isFinishing);
        assertEquals(MAC, lamps.getConnectedMac());
        assertEquals(string(R.string.device_connect_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void latestAppAndNoLampAreSaid() throws Exception {
        publish("BabyLamp-1.0.3-3.apk", "", 10, "");
        Activity check = startCheck();
        // With no lamp connected, the device part shows its no-device view, while the app part
        // shows the already-latest text and no update button.
        await(() -> find(check, R.id.tv_no_connected_device) != null);
        assertEquals(string(R.string.update_already_new), text(check, R.id.tv_update_app_new_version));
        assertNull(find(check, R.id.btn_app_update));
    }

    @Test
    public void firmwareAsNewAsThePublishedOneIsLatest() throws Exception {
        publish("lamp-1.0.bin", "1.0\n", 100, "");
        connectLamp(5);
        Activity check = startCheck();
        await(() -> find(check, R.id.tv_device_version_code) != null);
        assertEquals("Current version: v1.0", text(check, R.id.tv_device_version_code));
        assertEquals(android.view.View.VISIBLE, check.findViewById(R.id.tv_update_no_new).getVisibility());
        assertNull(find(check, R.id.btn_device_update_now));
    }

    @Test
    public void lowBatteryStopsTheFirmwareUpdateWithItsTip() throws Exception {
        publish("lamp-1.3.bin", "1.3\n", 100, "");
        // A battery level of 2, against 5 elsewhere, stops the update at the tip dialog: no upload
        // screen is started and the firmware stays 1.0.
        connectLamp(2);
        Activity check = startCheck();
        await(() -> find(check, R.id.btn_device_update_now) != null);
        click(check, R.id.btn_device_update_now);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        await(() -> shows(R.string.update_battery_tip));
        assertNull(shadowOf(check).getNextStartedActivity());
        assertEquals("1.0", lamp.getFirmwareVersion());
    }

    @Test
    public void unreachableServerShowsTheNetworkError() throws Exception {
        // With the server stopped, the check shows the network error dialog, and confirming it
        // closes the screen.
        stopUpdateServer();
        Activity check = startCheck();
        await(() -> shows(R.string.net_error_tip));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        await(check::isFinishing);
    }

    /** The top dialog is showing with that title. */
    private static boolean shows(int title) {
        // True only when the latest dialog is showing and its tv_title text equals the given
        // string resource.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView titleView = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_title);
        return dialog.isShowing() && titleView != null && string(title).equals(titleView.getText().toString());
    }
}
