/*
 * Runs the home activity through the shared device-test helpers (start, click, find, inDialog,
 * awaitToast, the device store and a lamp) to check the tabs, the add and reconnect flows, the
 * connection panel, alarm firing and scenes. Tests that need a lamp save a device and wait for the
 * connect-success toast before acting. Activity launches are read back from the application's
 * started-intent queue, and virtual seconds on the main looper drive the scan, connect and
 * animation delays. Before each test the alarm database helper is dropped, so the alarm store is
 * reopened with that test's context.
 */
package com.quarinor.babylamp.ui.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.model.alarm.activity.AlarmDialogActivity;
import com.quarinor.babylamp.model.alarm.db.AlarmDao;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.babylamp.model.device.DeviceTestBase;
import com.quarinor.babylamp.model.device.devicemanager.DeviceManageActivity;
import com.quarinor.babylamp.model.device.ui.AddDeviceActivity;
import com.quarinor.babylamp.model.mine.PersonalCenterActivity;
import com.quarinor.babylamp.model.nurse.audio.SleepService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The home screen, its panel, and through it the alarm firing and the light scenes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends DeviceTestBase {

    /** The alarm database keeps the test's context: each test opens its own. */
    @Before
    public void closeAlarmDatabase() throws Exception {
        // The static helper field is read through reflection and is null before its first use, so
        // it is closed only when present, then set to null so the next use builds a new one.
        java.lang.reflect.Field helper = AlarmDao.class.getDeclaredField("helper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(null)).close();
        }
        helper.set(null, null);
    }

    /** The home screen with the lamp saved before, connected at start. */
    private HomeActivity homeWithLamp() throws Exception {
        // The device is saved before the activity starts so the start-up connect finds it; the
        // awaited toast shows that the connect succeeded.
        devices.insertDevice(new DevicesInfo(null, 1, USER, "Lamp", MAC, false));
        HomeActivity home = start(HomeActivity.class, new Intent());
        awaitToast(R.string.device_connect_success);
        return home;
    }

    private static Intent nextStarted() {
        // Takes the next recorded start intent from the application shadow, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String started() {
        Intent intent = nextStarted();
        // An explicit intent gives its class name and an implicit one, such as the Bluetooth
        // enable request, gives its action; some start must have been recorded.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static boolean panelShown(HomeActivity home) {
        // The panel counts as shown only when the tip view's vertical translation is exactly 0.
        return home.findViewById(R.id.rl_disconnect_tip).getTranslationY() == 0;
    }

    private static String dialogText() {
        return ((TextView) inDialog(R.id.tv_content)).getText().toString();
    }

    @Test
    public void addedLampReachesTheHomeScreen() throws Exception {
        HomeActivity home = start(HomeActivity.class, new Intent());
        TextView status = home.findViewById(R.id.tv_disconnect_reconnect);
        // With no device saved, the status shows the not-added tip.
        assertEquals(home.getString(R.string.device_not_added_tip), status.getText().toString());
        AddDeviceActivity add = start(AddDeviceActivity.class, new Intent());
        // Two virtual seconds let the add screen list devices, and the first listed one is chosen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ((RecyclerView) add.findViewById(R.id.rv_avaliable_devices)).getChildAt(0).performClick();
        awaitToast(R.string.device_add_success);
        assertTrue(add.isFinishing());
        // The home screen, started before the add, changes its status to the disconnect tip
        // without being restarted.
        assertEquals(home.getString(R.string.device_disconnect_tip), status.getText().toString());
    }

    @Test
    public void tabsShowTheirScreensAndThePersonalIconOpensThePersonalCentre() {
        HomeActivity home = start(HomeActivity.class, new Intent());
        // find returns null for a view that is absent, so each tab switch is checked by the new
        // screen's view appearing and the previous one's going away.
        assertNotNull(find(home, R.id.iv_no_device_ever_added));
        click(home, R.id.bottom_tab_alarm);
        assertNotNull(find(home, R.id.listview));
        assertNull(find(home, R.id.iv_no_device_ever_added));
        click(home, R.id.bottom_tab_nurse);
        assertNotNull(find(home, R.id.menu_item_scenes));
        assertNull(find(home, R.id.listview));
        click(home, R.id.bottom_tab_control);
        assertNotNull(find(home, R.id.iv_no_device_ever_added));
        assertNull(find(home, R.id.menu_item_scenes));

        click(home, R.id.iv_title_personal);
        assertEquals(PersonalCenterActivity.class.getName(), started());
    }

    @Test
    public void latestSavedLampIsConnectedAtStart() throws Exception {
        devices.insertDevice(new DevicesInfo(null, 0, USER, "Older lamp", MAC2, false));
        homeWithLamp();
        // MAC2 is saved first and MAC by homeWithLamp, and only MAC ends up connected.
        assertEquals(MAC, devices.getConnectedDevice().getDeviceMac());
    }

    @Test
    public void failedAutoConnectOffersToAddOrManage() throws Exception {
        lamp.powerOff();
        devices.insertDevice(new DevicesInfo(null, 1, USER, "Lamp", MAC, false));
        start(HomeActivity.class, new Intent());
        // Forty-one virtual seconds let the start-up connect to the powered-off lamp give up and
        // show its dialog.
        idle(41);
        assertEquals(string(R.string.device_auto_connect_failed), dialogText());
        // The confirm button is labelled add, and cancel opens the device manager.
        assertEquals(string(R.string.add), ((TextView) inDialog(R.id.bt_sure)).getText().toString());
        inDialog(R.id.bt_cancel).performClick();
        assertEquals(DeviceManageActivity.class.getName(), started());
    }

    @Test
    public void addIconAsksForLocationThenBluetoothThenOpensTheAddScreen() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HomeActivity home = start(HomeActivity.class, new Intent());
        click(home, R.id.iv_title_add);
        // Without the location permission, the add icon asks for it with request code 100.
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests, so the test records the grant and
        // delivers the result itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(string(R.string.pls_turn_on_bluetooth), dialogText());
        inDialog(R.id.bt_sure).performClick();
        // The enable request is an implicit intent, so started() returns its action.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started());
        // the user accepts the system's prompt
        BluetoothAdapter.getDefaultAdapter().enable();
        // The state-changed broadcast to on, run by the idle, moves the home screen on to the add
        // screen.
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddDeviceActivity.class.getName(), started());
    }

    @Test
    public void addIconWhileConnectedDisconnectsFirst() throws Exception {
        HomeActivity home = homeWithLamp();
        click(home, R.id.iv_title_add);
        // While connected, the add icon first asks to disconnect; confirming drops the connection
        // and then opens the add screen.
        assertEquals(string(R.string.disconenct_before_reconnect), dialogText());
        inDialog(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BleConnectionManager.getInstance().getConnectedMac());
        assertEquals(AddDeviceActivity.class.getName(), started());
    }

    @Test
    public void panelWithoutALampStartsTheAddFlowAndCloses() {
        // With location already granted, a tap on the status later opens the add screen without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = start(HomeActivity.class, new Intent());
        assertFalse(panelShown(home));
        // Switching to the control tab slides the panel in, and one virtual second lets the slide
        // finish.
        click(home, R.id.bottom_tab_control);
        idle(1);
        assertTrue(panelShown(home));
        assertEquals(string(R.string.device_not_added_tip), text(home, R.id.tv_disconnect_reconnect));
        click(home, R.id.tv_disconnect_reconnect);
        assertEquals(AddDeviceActivity.class.getName(), started());
        // The delete icon hides the panel again after one second.
        click(home, R.id.iv_disconnect_delete);
        idle(1);
        assertFalse(panelShown(home));
    }

    @Test
    public void panelReconnectsTheLatestLamp() throws Exception {
        HomeActivity home = homeWithLamp();
        // Powering the lamp off and idling lets the home screen see the disconnect.
        lamp.powerOff();
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.bottom_tab_control);
        idle(1);
        assertEquals(string(R.string.device_disconnect_tip), text(home, R.id.tv_disconnect_reconnect));
        // Two seconds after the tap the loading dialog shows connecting; forty more and the
        // attempt has failed, with the failure text in the first child of the confirm button's
        // parent.
        click(home, R.id.tv_disconnect_reconnect);
        idle(2);
        assertEquals(string(R.string.connecting), ((TextView) inDialog(R.id.tv_loading_dialog)).getText().toString());
        idle(40);
        assertEquals(string(R.string.reconnect_failed), ((TextView) ((ViewGroup) inDialog(R.id.bt_sure).getParent()).getChildAt(0)).getText().toString());
        inDialog(R.id.bt_sure).performClick();

        // With the lamp back on, the same tap reconnects, and the panel hides within a second.
        lamp.powerOn();
        click(home, R.id.tv_disconnect_reconnect);
        awaitToast(R.string.device_connect_success);
        idle(1);
        assertFalse(panelShown(home));
    }

    @Test
    public void firedAlarmRingsLightsTheLampAndItsDialogStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sleep service is created here and registered, so the app's bindService call for it
        // receives this service's binder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ServiceController<SleepService> sleep = Robolectric.buildService(SleepService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepService.class),
                sleep.get().onBind(new Intent()));
        HomeActivity home = homeWithLamp();
        // On the alarm tab the controller toggle schedules an alarm, and the first scheduled one
        // is fired directly.
        click(home, R.id.bottom_tab_alarm);
        click(home, R.id.ia_controller);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing posts one notification, starts playback, sets the lamp to brightness 2 and
        // launches the alarm dialog activity.
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(sleep.get().isPlaying());
        assertEquals(2, lamp.getBrightness());
        Intent ringing = nextStarted();
        assertEquals(AlarmDialogActivity.class.getName(), ringing.getComponent().getClassName());
        // The dialog activity is built from the intent the alarm started; its confirm button stops
        // the music and clears the notification.
        AlarmDialogActivity dialog = Robolectric.buildActivity(AlarmDialogActivity.class, ringing).setup().get();
        click(dialog, R.id.bt_sure);
        assertFalse(sleep.get().isPlaying());
        assertEquals(0, shadowOf(notifications).size());
        sleep.destroy();
    }

    @Test
    public void anotherAppsAlarmBroadcastIsNotTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = start(HomeActivity.class, new Intent());
        click(home, R.id.bottom_tab_alarm);
        click(home, R.id.ia_controller);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The scheduled alarm's saved intent is copied and broadcast from the context of another
        // installed package.
        Intent alarm = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(alarm));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is launched and no notification appears after the foreign broadcast.
        assertNull(nextStarted());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void chosenSceneReachesTheLampAndStays() throws Exception {
        HomeActivity home = homeWithLamp();
        click(home, R.id.bottom_tab_nurse);
        click(home, R.id.menu_item_scenes);
        // The normal scene sends the bytes 3 and 1 with brightness 2, and after one second the
        // scenes and timing menus are both still marked.
        inDialog(R.id.ll_scene_mode_normal).performClick();
        inDialog(R.id.bt_sure).performClick();
        idle(1);
        assertArrayEquals(new byte[]{3, 1}, lamp.getScene());
        assertEquals(2, lamp.getBrightness());
        assertTrue(find(home, R.id.menu_item_scenes).isSelected());
        assertTrue(find(home, R.id.menu_item_timing).isSelected());
    }
}
