// Stand-in for the Bluetooth LE client library: adapter, connected devices and receivers.
package com.inuker.bluetooth.library.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {

    /**
     * Application context, set by the client (BluetoothClient) when it is created.
     */
    private static Context context;

    public static void setContext(Context context) {
        BluetoothUtils.context = context.getApplicationContext();
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * True when the phone has Bluetooth and it is switched on.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Devices connected over GATT, by any app.
     */
    public static List<BluetoothDevice> getConnectedBluetoothLeDevices() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return new ArrayList<>();
        }
        return manager.getConnectedDevices(BluetoothProfile.GATT);
    }

    /**
     * The device with this address, or null when the address is not a valid MAC.
     */
    public static BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
