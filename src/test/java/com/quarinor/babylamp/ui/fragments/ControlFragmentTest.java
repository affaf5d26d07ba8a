/*
 * Robolectric tests of the Control tab: they save a lamp for the user, open the home screen or a
 * bare host with ControlFragment, and check that the switch, the level arc and the battery level
 * reach the connected lamp and its views. Each test ends by comparing lamp.getBrightness() or the
 * shown text with what the controls should have sent.
 */
package com.quarinor.babylamp.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.common.widgets.SeekArc;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.model.device.DeviceTestBase;
import com.quarinor.babylamp.ui.activitys.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lamp control, the Control tab of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest extends DeviceTestBase {

    /**
     * Saves one device under MAC and returns only after the connect-success toast, so every test
     * that uses it starts with the lamp connected.
     */
    private HomeActivity home() throws Exception {
        devices.insertDevice(new DevicesInfo(null, 1, USER, "Lamp", MAC, false));
        HomeActivity home = start(HomeActivity.class, new Intent());
        awaitToast(R.string.device_connect_success);
        return home;
    }

    @Test
    public void switchAndArcDriveTheLamp() throws Exception {
        HomeActivity home = home();
        assertEquals(string(R.string.device_connected), text(home, R.id.tv_device_status));
        assertEquals("100%", text(home, R.id.tv_device_voltage));
        click(home, R.id.iv_light_switcher);
        // The first switch-on sends brightness 1, before the arc has been touched.
        assertEquals(1, lamp.getBrightness());
        SeekArc arc = (SeekArc) find(home, R.id.seekArc_light_level);
        drag(arc, arc.getWidth() / 3f, 0);
        assertTrue(arc.getProgress() > 50);
        // The arc's progress is the brightness sent, and switching on again later restores it.
        assertEquals(arc.getProgress(), lamp.getBrightness());
        click(home, R.id.iv_light_switcher);
        assertEquals(0, lamp.getBrightness());
        // on again: the level on the arc
        click(home, R.id.iv_light_switcher);
        assertEquals(arc.getProgress(), lamp.getBrightness());
    }

    @Test
    public void withoutTheNurseTabTheBatteryStillShows() throws Exception {
        // ControlFragment is added alone to a plain FragmentActivity, so the battery text must not
        // depend on the home screen's other tabs.
        FragmentActivity host = start(FragmentActivity.class, new Intent());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ControlFragment()).commitNow();
        connect(MAC);
        lamp.setBatteryLevel(2);
        // Runs the queued main-thread work so the new level reaches the view before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The battery levels map to percentages as level times 20: 2 gives "40%", 1 gives "20%", 0
        // gives "0%".
        assertEquals("40%", text(host, R.id.tv_device_voltage));
    }

    @Test
    public void lowBatteryShowsTheTipAndAnEmptyOneLocksTheControls() throws Exception {
        // Set before connecting, so the first reading after connect is already low and the tip
        // dialog opens.
        lamp.setBatteryLevel(1);
        HomeActivity home = home();
        assertEquals("20%", text(home, R.id.tv_device_voltage));
        assertEquals(string(R.string.low_voltage_tip), ((TextView) inDialog(R.id.tv_content)).getText().toString());
        inDialog(R.id.bt_sure).performClick();
        click(home, R.id.iv_light_switcher);
        assertEquals(1, lamp.getBrightness());

        lamp.setBatteryLevel(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0%", text(home, R.id.tv_device_voltage));
        View arc = find(home, R.id.seekArc_light_level);
        // At level 0 the drag and the click change nothing: brightness stays at 1, and the status
        // line shows the low-energy text instead.
        drag(arc, arc.getWidth() / 3f, 0);
        click(home, R.id.iv_light_switcher);
        assertEquals(1, lamp.getBrightness());
        assertEquals(string(R.string.device_in_low_energy), text(home, R.id.tv_disconnect_reconnect));
    }
}
