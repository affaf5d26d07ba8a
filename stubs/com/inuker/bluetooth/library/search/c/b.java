// Stand-in for the Bluetooth LE client library: response of a search request.
package com.inuker.bluetooth.library.search.c;

import com.inuker.bluetooth.library.search.SearchResult;

public interface b {

    /**
     * Search started.
     */
    void a();

    /**
     * A device was heard; one device is reported each time it advertises.
     */
    void a(SearchResult result);

    /**
     * Search ended after its time.
     */
    void b();

    /**
     * Search cancelled.
     */
    void c();
}
