// Stand-in for the Bluetooth LE client library: base of the LE and classic searchers.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothAdapter;

public class e {

    protected BluetoothAdapter a;
    private com.inuker.bluetooth.library.search.c.a_2 b;

    /**
     * Starts a search reporting to the given response; subclasses start scanning after this.
     * The adapter is fetched again here, so a searcher outliving the default adapter scans on
     * the current one.
     */
    public void a(com.inuker.bluetooth.library.search.c.a_2 response) {
        a = com.inuker.bluetooth.library.utils.BluetoothUtils.getBluetoothAdapter();
        b = response;
        b.a();
    }

    protected void a(SearchResult result) {
        if (b != null) {
            b.a(result);
        }
    }

    /**
     * Cancels the search.
     */
    public void a() {
        com.inuker.bluetooth.library.search.c.a_2 response = b;
        b = null;
        if (response != null) {
            response.c();
        }
    }

    /**
     * Ends the search when its time is up.
     */
    protected void b() {
        com.inuker.bluetooth.library.search.c.a_2 response = b;
        b = null;
        if (response != null) {
            response.b();
        }
    }
}
