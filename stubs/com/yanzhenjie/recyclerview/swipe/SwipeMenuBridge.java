// Stand-in for the swipe-menu RecyclerView library's SwipeMenuBridge: which item of which row's menu was tapped, and a way to close that menu.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {

    private final SwipeMenuRecyclerView.MenuRow mRow;
    private final int mDirection;
    private final int mAdapterPosition;
    private final int mMenuPosition;

    SwipeMenuBridge(SwipeMenuRecyclerView.MenuRow row, int direction, int adapterPosition, int menuPosition) {
        mRow = row;
        mDirection = direction;
        mAdapterPosition = adapterPosition;
        mMenuPosition = menuPosition;
    }

    /**
     * The side of the menu: -1 the right menu, 1 the left menu.
     */
    public int getDirection() {
        return mDirection;
    }

    /**
     * The tapped item's place in its menu, from 0.
     */
    public int getMenuPosition() {
        return mMenuPosition;
    }

    /**
     * The row's position in the adapter, or -1 if it has none now.
     */
    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    /**
     * Closes the menu.
     */
    public void closeMenu() {
        mRow.close();
    }
}
