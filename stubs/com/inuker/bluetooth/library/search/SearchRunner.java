// Stand-in for the Bluetooth LE client library: runs a search request's scans one after another.
package com.inuker.bluetooth.library.search;

import android.os.Handler;
import android.os.Looper;

public class SearchRunner implements com.inuker.bluetooth.library.search.c.a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SearchRequest request;
    private final com.inuker.bluetooth.library.search.c.b response;
    private e searcher;
    private int task = -1;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            searcher.b();
        }
    };

    public SearchRunner(SearchRequest request, com.inuker.bluetooth.library.search.c.b response) {
        this.request = request;
        this.response = response;
    }

    public void start() {
        next();
    }

    public void cancel() {
        handler.removeCallbacks(timeUp);
        if (searcher != null) {
            searcher.a();
        }
    }

    private void next() {
        task++;
        if (task >= request.a.size()) {
            searcher = null;
            response.b();
            return;
        }
        searcher = com.inuker.bluetooth.library.search.b.a_2.c();
        searcher.a(this);
        handler.postDelayed(timeUp, request.a.get(task));
    }

    @Override
    public void a() {
        if (task == 0) {
            response.a();
        }
    }

    @Override
    public void a(SearchResult result) {
        response.a(result);
    }

    @Override
    public void b() {
        next();
    }

    @Override
    public void c() {
        searcher = null;
        response.c();
    }
}
