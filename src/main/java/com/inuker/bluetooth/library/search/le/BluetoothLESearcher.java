/*
 * Finds Bluetooth LE devices through the adapter's startLeScan and stopLeScan. One callback turns
 * each scan hit (device, signal strength and raw scan record) into a SearchResult for
 * notifyDeviceFounded(). startSearch passes the response to the base class and then starts the
 * scan. cancelSearch and stopSearch stop the scan with that same callback, then defer to the base
 * class.
 */
package com.inuker.bluetooth.library.search.le;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.inuker.bluetooth.library.search.BluetoothSearcher;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.BluetoothSearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

public class BluetoothLESearcher extends BluetoothSearcher {

    /**
     * This must stay one final object, because stopLeScan only ends the scan that was started with
     * the same callback instance.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            notifyDeviceFounded(new SearchResult(device, rssi, scanRecord));
        }
    };

    /**
     * Holder class gives lazy creation on the first getInstance() call, guarded by JVM class
     * initialisation.
     */
    private static class SingletonHolder {
        private static BluetoothLESearcher INSTANCE = new BluetoothLESearcher();
    }

    public static BluetoothLESearcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BluetoothLESearcher() {
        bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
    }

    /**
     * The LE scan calls need API 18. The annotation only silences the lint check and adds no
     * runtime guard.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void cancelSearch() {
        // A failing stop is logged and swallowed so super.cancelSearch() still runs.
        try {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            BluetoothLog.e(e);
        }
        super.cancelSearch();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startSearch(BluetoothSearchResponse response) {
        super.startSearch(response);

        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void stopSearch() {
        // Unlike cancelSearch(), this stop call is not wrapped in a try block.
        bluetoothAdapter.stopLeScan(leScanCallback);
        super.stopSearch();
    }
}
