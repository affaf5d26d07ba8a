// Stand-in for the swipe-menu RecyclerView library's SwipeMenuCreator: fills a row's left and right menus when the row is created.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
