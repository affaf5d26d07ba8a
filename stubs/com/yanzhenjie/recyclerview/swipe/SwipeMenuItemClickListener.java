// Stand-in for the swipe-menu RecyclerView library's SwipeMenuItemClickListener: told when a shown menu item is tapped.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
