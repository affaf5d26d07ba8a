// Stand-in for the Bluetooth LE client library: response of a search request.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

    /**
     * Search started.
     */
    void onSearchStarted();

    /**
     * A device was heard; one device is reported each time it advertises.
     */
    void onDeviceFounded(SearchResult result);

    /**
     * Search ended after its time.
     */
    void onSearchStopped();

    /**
     * Search cancelled.
     */
    void onSearchCanceled();
}
