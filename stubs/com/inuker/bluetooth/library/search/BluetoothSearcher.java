// Stand-in for the Bluetooth LE client library: base of the LE and classic searchers.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothAdapter;

import com.inuker.bluetooth.library.search.response.BluetoothSearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

public class BluetoothSearcher {

    protected BluetoothAdapter bluetoothAdapter;
    private BluetoothSearchResponse searchResponse;

    /**
     * Starts a search reporting to the given response; subclasses start scanning after this.
     * The adapter is fetched again here, so a searcher outliving the default adapter scans on
     * the current one.
     */
    public void startSearch(BluetoothSearchResponse response) {
        bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
        searchResponse = response;
        searchResponse.onSearchStarted();
    }

    protected void notifyDeviceFounded(SearchResult result) {
        if (searchResponse != null) {
            searchResponse.onDeviceFounded(result);
        }
    }

    /**
     * Cancels the search.
     */
    public void cancelSearch() {
        BluetoothSearchResponse response = searchResponse;
        searchResponse = null;
        if (response != null) {
            response.onSearchCanceled();
        }
    }

    /**
     * Ends the search when its time is up.
     */
    protected void stopSearch() {
        BluetoothSearchResponse response = searchResponse;
        searchResponse = null;
        if (response != null) {
            response.onSearchStopped();
        }
    }
}
