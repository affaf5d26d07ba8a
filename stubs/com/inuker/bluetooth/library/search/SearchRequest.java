// Stand-in for the Bluetooth LE client library: a search as a list of timed LE scans.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {

    /**
     * Duration of each LE scan, in ms, run one after another.
     */
    final List<Integer> a;

    private SearchRequest(List<Integer> tasks) {
        a = tasks;
    }

    public static class a_2 {
        private final List<Integer> tasks = new ArrayList<>();

        /**
         * Adds {@code times} LE scans of {@code duration} ms each.
         */
        public a_2 a(int duration, int times) {
            for (int i = 0; i < times; i++) {
                tasks.add(duration);
            }
            return this;
        }

        public SearchRequest a() {
            return new SearchRequest(new ArrayList<>(tasks));
        }
    }
}
