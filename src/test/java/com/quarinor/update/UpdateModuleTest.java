/*
 * Robolectric tests of the update module. Files are published into the server folder by
 * UpdateTestBase.publish, which pads each file to a size with '#' and writes its notes to a .txt
 * beside it. UpdateActivity is started with the extras a caller gives, and it checks the app and
 * the firmware at the same time. The activity it launches next is built with startNext.
 * UpdateManager's checks are recorded through one listener as short words. Each test waits with
 * await on the asynchronous answers before it checks text, dialogs or the next started intent.
 */
package com.quarinor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quarinor.update.activity.UpdateActivity;
import com.quarinor.update.check.listener.CheckUpdateListener;
import com.quarinor.update.models.AppVersion;
import com.quarinor.update.models.BleFwRequest;
import com.quarinor.update.models.BleVersion;
import com.quarinor.update.widget.TipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update module's screens started by a caller, and UpdateManager's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateModuleTest extends UpdateTestBase {

    @Test
    public void updateScreenShowsBothChecksAndItsUpdateDownloadsForTheInstaller() throws Exception {
        // The package ends in -4, above the code 3 that updateScreen passes, so an app update is
        // offered. The firmware file starts with "1.3" and the line after it, then is padded to
        // 100 bytes.
        publish("BabyLamp-1.0.4-4.apk", "", 100 * 1024, "Gentler sunrise alarms");
        publish("lamp-1.3.bin", "1.3\n", 100, "Smoother breathing scene");
        Activity screen = updateScreen();
        // Both checks run asynchronously; the test waits until the app row and the device button
        // both exist.
        await(() -> find(screen, R.id.lay_update_app) != null && find(screen, R.id.btn_device_update_now) != null);
        assertEquals("Gentler sunrise alarms", text(screen, R.id.tv_update_app_info));
        assertEquals("New version: 1.3", text(screen, R.id.tv_device_new_version));
        assertEquals("Smoother breathing scene", text(screen, R.id.tv_device_version_content));

        click(screen, R.id.btn_app_update);
        Activity download = startNext(screen);
        // The download screen finishes itself when done, after showing 100% and starting the
        // installer view.
        await(download::isFinishing);
        assertEquals("100%", text(download, R.id.tv_progress));
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent points at the downloaded file, kept under its published name.
        assertEquals("BabyLamp-1.0.4-4.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void aFailedDownloadShowsTheNetworkErrorWhoseOkClosesTheScreen() throws Exception {
        publish("BabyLamp-1.0.4-4.apk", "", 10, "");
        Activity screen = updateScreen();
        await(() -> find(screen, R.id.lay_update_app) != null);
        // Removed after the check has seen it but before the download, so only the download fails.
        new File(published.getRoot(), "BabyLamp-1.0.4-4.apk").delete();
        click(screen, R.id.btn_app_update);
        Activity download = startNext(screen);
        await(() -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.net_error_tip), ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        tip.findViewById(R.id.bt_sure).performClick();
        // Confirming the network-error tip closes the download screen.
        assertTrue(download.isFinishing());
    }

    @Test
    public void retryAfterAFailedCheckAsksForTheSameFirmware() throws Exception {
        publish("lamp-1.3.bin", "1.3\n", 100, "");
        UpdateActivity screen = updateScreen();
        await(() -> find(screen, R.id.btn_device_update_now) != null);
        // The row view is kept so the test can tell when the retry has rebuilt it.
        View row = find(screen, R.id.tv_device_version_code);
        // Calls the check-failed path directly; its dialog's confirm button starts the retry.
        screen.onCheckFailed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        await(() -> find(screen, R.id.tv_device_version_code) != row);
        // The rebuilt row shows the same version text as before, so the retry asked for the same
        // firmware.
        assertEquals(((TextView) row).getText().toString(), text(screen, R.id.tv_device_version_code));
    }

    @Test
    public void managerAnswersReachTheCallback() throws Exception {
        publish("BabyLamp-1.0.4-4.apk", "", 10, "");
        publish("lamp-1.3.bin", "1.3\n", 10, "");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        CheckUpdateListener listener = recorder(heard);

        // The caller gives code 4, equal to the published -4 package, and the answer is "latest".
        UpdateManager.getInstance().checkDeviceVersion(host, listener, "YOUR_APP_ID", "TEST", 4);
        await(() -> heard.size() == 1);
        // The same check through the manager package, with "three" as the version, answers
        // "failed".
        com.quarinor.update.manager.UpdateManager.getInstance()
                .checkAppVersion(host, listener, "YOUR_APP_ID", "TEST", "three");
        // Each wait on the list size keeps the checks in sequence, so the n-th entry comes from
        // the n-th call.
        await(() -> heard.size() == 2);
        // The software version V1.3 matches the published 1.3, so the answer is up to date. Null
        // gives "clear", and V1.0 gives "device found V1.3".
        UpdateManager.getInstance().checkBleFirmware(host, listener, firmware("V1.3"));
        await(() -> heard.size() == 3);
        UpdateManager.getInstance().checkBleFirmware(host, listener, firmware(null));
        await(() -> heard.size() == 4);
        UpdateManager.getInstance().checkBleFirmware(host, listener, firmware("V1.0"));
        await(() -> heard.size() == 5);
        assertEquals("[latest, failed, device up to date V1.3, clear, device found V1.3]", heard.toString());
    }

    /** As the README's caller starts it. */
    private static UpdateActivity updateScreen() {
        // Version code 3 is below every package these tests publish, so the app row appears
        // whenever a package exists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("APP_ID", "YOUR_APP_ID").putExtra("APP_CHANNEL", "TEST")
                .putExtra("APP_VERSION_CODE", 3).putExtra("TOKEN", "token");
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /**
     * Product, type and hardware are fixed; only the software version changes between calls.
     */
    private static BleFwRequest firmware(String softwareVersion) {
        BleFwRequest request = new BleFwRequest();
        request.setProductID("80");
        request.setDeviceType("BL1");
        request.setHardwareVersion("V1.0");
        request.setSoftwareVersion(softwareVersion);
        return request;
    }

    /**
     * Each callback adds one short word, with the version where it has one. The list keeps the
     * order of the answers, which the final assertion compares as a whole.
     */
    private static CheckUpdateListener recorder(final List<String> heard) {
        return new CheckUpdateListener() {
            @Override
            public void onAppVersionFound(AppVersion version) {
                heard.add("found " + version.getVerName());
            }

            @Override
            public void onAlreadyLatest() {
                heard.add("latest");
            }

            @Override
            public void onCheckFailed() {
                heard.add("failed");
            }

            @Override
            public void onCheckError(String message) {
                heard.add("error");
            }

            @Override
            public void onDeviceVersionFound(BleVersion version) {
                heard.add("device found " + version.getFwVersion());
            }

            @Override
            public void onDeviceUpToDate(BleVersion version) {
                heard.add("device up to date " + version.getFwVersion());
            }

            @Override
            public void clearDevices() {
                heard.add("clear");
            }
        };
    }
}
