/*
 * Drives the shared BleConnectionManager singleton against a Lamp created at a fixed MAC with the
 * name "PHILAM". The tests cover search, connect, writing a brightness and reading it back through
 * a notify, a voltage reaching the battery listener, an advertisement detected only by its name,
 * and a connect that fails while the lamp is off. Callback results land in one-element arrays that
 * anonymous classes and lambdas can write, and their start values mark "not called yet". tearDown
 * disconnects because the singleton's connection would otherwise carry into the next test.
 */
package com.quarinor.babylamp.model.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.quarinor.standin.Lamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionManagerTest {

    private static final String MAC = "C0:FF:EE:00:00:01";

    /**
     * The singleton, so its connection and listener persist from one test to the next.
     */
    private final BleConnectionManager manager = BleConnectionManager.getInstance();
    private final List<SearchResult> found = new ArrayList<>();
    /**
     * MIN_VALUE means no response yet, distinct from 0 for success and −1 for failure.
     */
    private final int[] connectCode = {Integer.MIN_VALUE};
    /**
     * −1 until the matching listener reports.
     */
    private final int[] brightness = {-1};
    private final int[] battery = {-1};
    private Lamp lamp;

    private final SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
        }

        @Override
        public void onDeviceFounded(SearchResult result) {
            found.add(result);
        }

        @Override
        public void onSearchStopped() {
        }

        @Override
        public void onSearchCanceled() {
        }
    };

    private final BleConnectResponse connectResponse = new BleConnectResponse() {
        @Override
        public void onResponse(int code, BleGattProfile profile) {
            connectCode[0] = code;
        }
    };

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Powered on so it can be found and connected; the absent-lamp test powers it off again.
        lamp = new Lamp(MAC, "PHILAM");
        lamp.powerOn();
        // The listener is replaced before each test; it only copies the reported values into the
        // arrays.
        manager.setBatteryListener(new BatteryListener() {
            @Override
            public void onBrightness(int level) {
                brightness[0] = level;
            }

            @Override
            public void onVoltage(int voltage) {
                battery[0] = voltage;
            }
        });
    }

    @After
    public void tearDown() {
        manager.disconnect(MAC);
        // Idling runs whatever the disconnect posted to the main looper before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsConnectsAndControlsTheLamp() {
        manager.searchDevices(new SearchRequest.Builder().addLeScans(10000, 1).build(), searchResponse);
        // One second of looper time lets scan results arrive before the search is stopped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        manager.stopSearch();
        assertFalse(found.isEmpty());
        assertEquals(MAC, found.get(0).getAddress());
        assertTrue(BluetoothUtils.isPhilampDevice(found.get(0)));

        manager.connect(MAC, connectResponse);
        shadowOf(Looper.getMainLooper()).idle();
        // 0 is the success code, the same one the device tests' connect helper waits for.
        assertEquals(0, connectCode[0]);
        assertEquals(MAC, manager.getConnectedMac());

        manager.writeCharacteristic(BleUuids.SERVICE_UUID, BleUuids.WRITE_CHAR_UUID,
                BluetoothUtils.buildBrightnessCommand(40));
        shadowOf(Looper.getMainLooper()).idle();
        // The written command must reach the lamp and set its brightness to 40.
        assertEquals(40, lamp.getBrightness());
        // This callback also writes into brightness, so 40 shows that the notify carries the value
        // just written.
        manager.registerRawNotify(BleUuids.SERVICE_UUID, BleUuids.NOTIFY_CHAR_UUID, (code, value) -> brightness[0] = value[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, brightness[0]);

        // A battery level of 2 must arrive as the voltage 2 through the listener set up before the
        // test.
        lamp.setBatteryLevel(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, battery[0]);
    }

    @Test
    public void advertisementWithPhilamOnlyInItsNameIsNotALamp() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // A single advertising structure: length 7 counts the type byte 0x09 (complete local name)
        // plus the six name bytes.
        byte[] nameOnly = {7, 0x09, 'P', 'H', 'I', 'L', 'A', 'M'};
        assertFalse(BluetoothUtils.isPhilampDevice(new SearchResult(device, -50, nameOnly)));
    }

    @Test
    public void connectToAnAbsentLampFailsAfterTheRetry() {
        lamp.powerOff();
        manager.connect(MAC, connectResponse);
        // After 39 s there is still no response; it arrives as −1 only by 41 s of looper time.
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
        assertEquals(Integer.MIN_VALUE, connectCode[0]);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(-1, connectCode[0]);
    }
}
