// Stand-in for the Bluetooth LE client library: what a searcher reports to its runner.
package com.inuker.bluetooth.library.search.c;

import com.inuker.bluetooth.library.search.SearchResult;

public interface a_2 {

    void a();

    void a(SearchResult result);

    void b();

    void c();
}
