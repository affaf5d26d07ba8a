/*
 * Finds classic Bluetooth devices by running adapter discovery and listening for found broadcasts.
 * startSearch passes the response to the base class, registers a DeviceFoundReceiver and restarts
 * discovery. Each found broadcast becomes a SearchResult that goes to notifyDeviceFounded().
 * cancelSearch and stopSearch undo this in the same order: drop the receiver, cancel any running
 * discovery, then defer to the base class.
 */
package com.inuker.bluetooth.library.search.classic;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.inuker.bluetooth.library.search.BluetoothSearcher;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.BluetoothSearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

public class BluetoothClassicSearcher extends BluetoothSearcher {

    private DeviceFoundReceiver receiver;

    /**
     * Holder class gives lazy creation on the first getInstance() call, guarded by JVM class
     * initialisation.
     */
    private static class SingletonHolder {
        private static BluetoothClassicSearcher INSTANCE = new BluetoothClassicSearcher();
    }

    public static BluetoothClassicSearcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BluetoothClassicSearcher() {
        bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
    }

    private class DeviceFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter admits only ACTION_FOUND, but the action is still checked before any
            // extras are read.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A broadcast without a signal strength gets Short.MIN_VALUE, so a missing value
                // cannot pass for a real reading.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                // Classic discovery gives no advertisement record, so the scan record is null.
                SearchResult result = new SearchResult(device, rssi, null);
                notifyDeviceFounded(result);
            }
        }
    }

    /**
     * Registers the device found receiver once.
     */
    private void registerDeviceFoundReceiver() {
        // The null check keeps at most one receiver registered; unregisterDeviceFoundReceiver()
        // resets it so a later start registers again.
        if (receiver == null) {
            receiver = new DeviceFoundReceiver();
            BluetoothUtils.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
    }

    /**
     * Unregisters the device found receiver if registered.
     */
    private void unregisterDeviceFoundReceiver() {
        if (receiver != null) {
            BluetoothUtils.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void cancelSearch() {
        // Unregistering first means no found broadcasts reach notifyDeviceFounded() while
        // discovery is being cancelled.
        unregisterDeviceFoundReceiver();
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        super.cancelSearch();
    }

    @Override
    public void startSearch(BluetoothSearchResponse response) {
        // The base class gets the response before the receiver and discovery that produce results
        // are started.
        super.startSearch(response);

        registerDeviceFoundReceiver();

        // A discovery already in progress is cancelled, so each search begins a new discovery
        // pass.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void stopSearch() {
        // This is the same teardown as cancelSearch(), but it finishes through the base class's
        // stopSearch() instead.
        unregisterDeviceFoundReceiver();
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        super.stopSearch();
    }
}
