// Stand-in for the Bluetooth LE client library: one device heard by a search.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {

    public BluetoothDevice a;
    /**
     * The advertisement (scan record) as received; null from a classic search.
     */
    public byte[] c;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        a = device;
        c = scanRecord;
    }

    public String a() {
        return a.getName();
    }

    public String b() {
        return a.getAddress();
    }
}
