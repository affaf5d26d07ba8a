// Stand-in for the Bluetooth LE client library: adapter, connected devices and receivers.
package com.inuker.bluetooth.library.c;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class b {

    /**
     * Application context, set by the client (library.a_2) when it is created.
     */
    private static Context a;

    public static void a(Context context) {
        a = context.getApplicationContext();
    }

    public static BluetoothAdapter f() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * True when the phone has Bluetooth and it is switched on.
     */
    public static boolean c() {
        BluetoothAdapter adapter = f();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Devices connected over GATT, by any app.
     */
    public static List<BluetoothDevice> g() {
        BluetoothManager manager = (BluetoothManager) a.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return new ArrayList<>();
        }
        return manager.getConnectedDevices(BluetoothProfile.GATT);
    }

    /**
     * The device with this address, or null when the address is not a valid MAC.
     */
    public static BluetoothDevice a(String mac) {
        BluetoothAdapter adapter = f();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }

    public static void a(BroadcastReceiver receiver, IntentFilter filter) {
        a.registerReceiver(receiver, filter);
    }

    public static void a(BroadcastReceiver receiver) {
        a.unregisterReceiver(receiver);
    }
}
