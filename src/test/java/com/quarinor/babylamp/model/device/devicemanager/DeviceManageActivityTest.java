/*
 * Tests the device management screen with two lamps. Lamp 1 is connected and saved as the
 * connected device; lamp 2 is powered on but stored as not connected. The screen has two
 * RecyclerViews, one for the connected lamp and one for other lamps, with swipe menus on their
 * rows. Cases: linking lamp 2, disconnecting or deleting through the swipe menu, keeping rows from
 * a version-1 table through MigrationOpenHelper, and deleting the connected lamp.
 */
package com.quarinor.babylamp.model.device.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.babylamp.R;
import com.quarinor.babylamp.db.DevicesInfo;
import com.quarinor.babylamp.db.MigrationOpenHelper;
import com.quarinor.babylamp.greendao.BabyLampDaoMaster;
import com.quarinor.babylamp.model.device.DeviceTestBase;
import com.quarinor.babylamp.model.mine.EditDeviceAcitivity;
import com.quarinor.standin.Lamp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest extends DeviceTestBase {

    private DeviceManageActivity screen;

    /** Lamp 1 connected, lamp 2 known from before. */
    @Before
    public void twoLamps() throws Exception {
        // Lamp 2 must be powered on for the link test to connect to it.
        new Lamp(MAC2, "PHILAM").powerOn();
        connect(MAC);
        devices.insertDevice(new DevicesInfo(null, 1, USER, "Lamp 2", MAC2, false));
        // Started after the database is filled, so both lists load these rows.
        screen = start(DeviceManageActivity.class, new Intent());
    }

    private RecyclerView list(int id) {
        return screen.findViewById(id);
    }

    /** Swipes the row to the left and taps its menu item with that text. */
    private void swipeAndTap(RecyclerView list, int row, int text) {
        ViewGroup menuRow = (ViewGroup) list.getChildAt(row);
        // Half the row's width to the left, enough to open the row's menu.
        drag(menuRow, -menuRow.getWidth() / 2f, 0);
        // The menu is the row's third child and must be visible after the swipe.
        ViewGroup menu = (ViewGroup) menuRow.getChildAt(2);
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Items are matched by their resource string, and every item with that text is
            // clicked.
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(string(text))) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void linkingAnotherLampDisconnectsTheFirstAndTheConnectedRowOpensTheEditor() throws Exception {
        assertEquals(1, list(R.id.list_devices).getAdapter().getItemCount());
        assertEquals(1, list(R.id.list_other_devices).getAdapter().getItemCount());

        list(R.id.list_other_devices).getChildAt(0).findViewById(R.id.btn_link_glass).performClick();
        // Linking while another lamp is connected first asks to disconnect, in a dialog whose
        // content must be that string.
        assertEquals(string(R.string.first_disconnect_retry_connect), ((TextView) inDialog(R.id.tv_content)).getText().toString());
        inDialog(R.id.bt_sure).performClick();
        awaitToast(R.string.device_connect_success);
        assertEquals(MAC2, devices.getConnectedDevice().getDeviceMac());
        // The former lamp must not be left marked as connecting.
        assertFalse(devices.getDeviceByMac(MAC).isConnecting());
        assertEquals("Lamp 2", ((TextView) list(R.id.list_devices).getChildAt(0).findViewById(R.id.glass_name)).getText());

        list(R.id.list_devices).getChildAt(0).findViewById(R.id.item_devices).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditDeviceAcitivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the connected lamp's DevicesInfo as a serializable extra.
        assertEquals(MAC2, ((DevicesInfo) editor.getSerializableExtra("deviceInfo")).getDeviceMac());
    }

    @Test
    public void swipeMenusDisconnectOrDelete() throws Exception {
        swipeAndTap(list(R.id.list_devices), 0, R.string.disconnect);
        inDialog(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(devices.getConnectedDevice());
        // With nothing connected, the placeholder is shown and the other list holds both lamps.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_connected_device).getVisibility());
        assertEquals(2, list(R.id.list_other_devices).getAdapter().getItemCount());

        swipeAndTap(list(R.id.list_other_devices), 1, R.string.delete);
        inDialog(R.id.bt_sure).performClick();
        // Deleting row 1 of the other list leaves one stored lamp and one row.
        assertEquals(1, devices.getDevicesByUserName(USER).size());
        assertEquals(1, list(R.id.list_other_devices).getAdapter().getItemCount());
    }

    /** Lamps saved by the first schema, before the sleep ringtones and the connecting flag, stay. */
    @Test
    public void lampsSavedBeforeASchemaUpgradeAreKept() {
        // A separate file shaped like the version-1 table, without the connecting column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(screen.getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE DEVICES_INFO (_id INTEGER PRIMARY KEY AUTOINCREMENT, CONNECT_TIME INTEGER NOT NULL,"
                + " USER_NAME TEXT, DEVICE_NAME TEXT, DEVICE_MAC TEXT)");
        old.execSQL("INSERT INTO DEVICES_INFO (CONNECT_TIME, USER_NAME, DEVICE_NAME, DEVICE_MAC) VALUES (1, ?, ?, ?)",
                new Object[]{USER, "Lamp", MAC});
        // Version 1 is the stored number that an open helper compares with its own to decide
        // whether to upgrade.
        old.setVersion(1);
        old.close();
        List<DevicesInfo> kept = new BabyLampDaoMaster(new MigrationOpenHelper(screen, "old.db", null)
                .getWritableDatabase()).newSession().getDevicesInfoDao().loadAll();
        assertEquals(1, kept.size());
        assertEquals(MAC, kept.get(0).getDeviceMac());
        // The connecting flag, absent from the old table, must read false on the kept row.
        assertFalse(kept.get(0).isConnecting());
    }

    @Test
    public void deletingTheConnectedLampDisconnectsItFirst() throws Exception {
        swipeAndTap(list(R.id.list_devices), 0, R.string.delete);
        inDialog(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row must be gone, the manager no longer connected, and the connected section hidden.
        assertNull(devices.getDeviceByMac(MAC));
        assertNull(com.quarinor.babylamp.model.bluetooth.BleConnectionManager.getInstance().getConnectedMac());
        assertTrue(screen.findViewById(R.id.ll_connected).getVisibility() == View.GONE);
    }
}
