// Stand-in for the swipe-menu RecyclerView library's SwipeMenu: the items of one side of a row's menu, in order.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    /**
     * Adds an item after those already added.
     */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
