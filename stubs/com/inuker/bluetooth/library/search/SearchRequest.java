// Stand-in for the Bluetooth LE client library: a search as a list of timed LE scans.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {

    /**
     * Duration of each LE scan, in ms, run one after another.
     */
    final List<Integer> tasks;

    private SearchRequest(List<Integer> tasks) {
        this.tasks = tasks;
    }

    public static class Builder {
        private final List<Integer> tasks = new ArrayList<>();

        /**
         * Adds {@code times} LE scans of {@code duration} ms each.
         */
        public Builder addLeScans(int duration, int times) {
            for (int i = 0; i < times; i++) {
                tasks.add(duration);
            }
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(tasks));
        }
    }
}
