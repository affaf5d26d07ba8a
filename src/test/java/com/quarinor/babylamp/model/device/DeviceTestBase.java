/*
 * Base for lamp screen tests. Before each test it clears the AccountPreferences singleton by
 * reflection, enables the Bluetooth adapter, logs USER in, opens a fresh DevicesInfoManager and
 * powers on a lamp at MAC. Activities opened through start are kept so leaveClean can destroy
 * them; it then stops any search, disconnects both MACs and deletes USER's device rows. connect
 * waits for the manager's success code before marking the lamp connected, and inDialog and drag
 * stand in for taps and swipes.
 */
package com.quarinor.babylamp.model.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quarinor.account.AccountTestBase;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.db.DevicesInfoManager;
import com.quarinor.babylamp.model.bluetooth.BleConnectionManager;
import com.quarinor.standin.Lamp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A lamp stand-in powered on, a logged-in user, and the lamp screens' shared state (the BLE
 * manager, the devices database) left clean after each test.
 */
public abstract class DeviceTestBase extends AccountTestBase {
    protected static final String USER = "13800000009";
    protected static final String MAC = "C0:FF:EE:00:00:11";
    /**
     * A second address for tests that need two lamps.
     */
    protected static final String MAC2 = "C0:FF:EE:00:00:22";

    protected Lamp lamp;
    protected DevicesInfoManager devices;
    /**
     * Every activity opened through start, kept only so leaveClean can take it down.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The lamp screens need no account server. */
    @Before
    @Override
    public void startServer() {
    }

    /**
     * Empty, as no account server is started.
     */
    @After
    @Override
    public void stopServer() {
    }

    @Before
    public void powerOnTheLamp() throws Exception {
        // the preferences singleton keeps the first test's context: start each test afresh
        java.lang.reflect.Field instance = AccountPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the field makes the getInstance below build a new instance on this test's
        // context.
        instance.set(null, null);
        // Enabled before any scan or connect of the test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AccountPreferences.getInstance().setUsername(USER);
        devices = new DevicesInfoManager(RuntimeEnvironment.getApplication());
        lamp = new Lamp(MAC, "PHILAM");
        lamp.powerOn();
    }

    @After
    public void leaveClean() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        BleConnectionManager.getInstance().stopSearch();
        BleConnectionManager.getInstance().disconnect(MAC);
        BleConnectionManager.getInstance().disconnect(MAC2);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing every row of USER lets the next test's lists start empty.
        for (DevicesInfo device : devices.getDevicesByUserName(USER)) {
            devices.deleteDevice(device);
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and the controller is kept
        // for teardown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Connects the lamp as the app does and marks it connected in the database. */
    protected void connect(String mac) throws Exception {
        final int[] code = {Integer.MIN_VALUE};
        BleConnectionManager.getInstance().connect(mac, (c, profile) -> code[0] = c);
        // Only a success code of 0 ends the wait; after that the MAC is saved as the connected
        // device.
        await(() -> code[0] == 0);
        devices.saveConnectedDevice(mac);
    }

    /** The shown dialog's view with that id. */
    protected static View inDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is dismissed.
        return dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id) : null;
    }

    /** Drags a finger across the view by dx, dy from its middle. */
    protected static void drag(View view, float dx, float dy) {
        float x = view.getWidth() / 2f;
        // The touch starts at the horizontal middle, a quarter of the height down.
        float y = view.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four MOVE events, 20 ms apart, each a quarter further: for dx = −200, x shifts by −50,
        // −100, −150, −200, and UP follows at 100 ms at the full offset.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x + dx * i / 4, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idling runs the click or layout work the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
