// Stand-in for the Bluetooth LE client library: runs a search request's scans one after another.
package com.inuker.bluetooth.library.search;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.search.le.BluetoothLESearcher;
import com.inuker.bluetooth.library.search.response.BluetoothSearchResponse;
import com.inuker.bluetooth.library.search.response.SearchResponse;

public class SearchRunner implements BluetoothSearchResponse {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SearchRequest request;
    private final SearchResponse response;
    private BluetoothSearcher searcher;
    private int task = -1;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            searcher.stopSearch();
        }
    };

    public SearchRunner(SearchRequest request, SearchResponse response) {
        this.request = request;
        this.response = response;
    }

    public void start() {
        next();
    }

    public void cancel() {
        handler.removeCallbacks(timeUp);
        if (searcher != null) {
            searcher.cancelSearch();
        }
    }

    private void next() {
        task++;
        if (task >= request.tasks.size()) {
            searcher = null;
            response.onSearchStopped();
            return;
        }
        searcher = BluetoothLESearcher.getInstance();
        searcher.startSearch(this);
        handler.postDelayed(timeUp, request.tasks.get(task));
    }

    @Override
    public void onSearchStarted() {
        if (task == 0) {
            response.onSearchStarted();
        }
    }

    @Override
    public void onDeviceFounded(SearchResult result) {
        response.onDeviceFounded(result);
    }

    @Override
    public void onSearchStopped() {
        next();
    }

    @Override
    public void onSearchCanceled() {
        searcher = null;
        response.onSearchCanceled();
    }
}
