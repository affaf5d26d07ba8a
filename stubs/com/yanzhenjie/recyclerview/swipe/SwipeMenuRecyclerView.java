// Stand-in for the swipe-menu RecyclerView library's SwipeMenuRecyclerView: a RecyclerView whose rows show the menu items the creator made beside them after a horizontal swipe.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The adapter given to setAdapter is wrapped: each of its rows is put in a horizontal MenuRow,
 * between its left and right menus, which stay hidden until the row is swiped. A swipe to the
 * left shows the right menu, a swipe to the right shows the left menu or hides the right one.
 * One menu is shown at a time; binding a row hides its menu.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private static final int DIRECTION_LEFT = 1;
    private static final int DIRECTION_RIGHT = -1;

    private SwipeMenuCreator mMenuCreator;
    private SwipeMenuItemClickListener mMenuItemClickListener;
    private MenuAdapter mMenuAdapter;
    private MenuRow mOpenRow;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Read when rows are created, so set it before the adapter's rows appear.
     */
    public void setSwipeMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener menuItemClickListener) {
        mMenuItemClickListener = menuItemClickListener;
    }

    /**
     * Rows here are never dragged to another place; callers only turn it off.
     */
    public void setLongPressDragEnabled(boolean enabled) {
    }

    /**
     * Rows here are never swiped away; callers only turn it off.
     */
    public void setItemViewSwipeEnabled(boolean enabled) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mMenuAdapter == null || mMenuAdapter.mAdapter != adapter) {
            if (mMenuAdapter != null) {
                mMenuAdapter.release();
            }
            mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        }
        mOpenRow = null;
        super.setAdapter(mMenuAdapter);
    }

    private class MenuAdapter extends Adapter<ViewHolder> {

        final Adapter mAdapter;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        MenuAdapter(Adapter adapter) {
            mAdapter = adapter;
            mAdapter.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder content = mAdapter.createViewHolder(parent, viewType);
            SwipeMenu leftMenu = new SwipeMenu();
            SwipeMenu rightMenu = new SwipeMenu();
            if (mMenuCreator != null) {
                mMenuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
            }
            return new MenuHolder(new MenuRow(parent.getContext(), content, leftMenu, rightMenu));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            MenuRow row = ((MenuHolder) holder).row;
            row.close();
            mAdapter.bindViewHolder(row.content, position);
        }
    }

    private static class MenuHolder extends ViewHolder {

        final MenuRow row;

        MenuHolder(MenuRow row) {
            super(row);
            this.row = row;
        }
    }

    class MenuRow extends LinearLayout {

        final ViewHolder content;
        private final LinearLayout mLeftMenu;
        private final LinearLayout mRightMenu;
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        private boolean mSwiping;

        MenuRow(Context context, ViewHolder content, SwipeMenu leftMenu, SwipeMenu rightMenu) {
            super(context);
            this.content = content;
            setOrientation(HORIZONTAL);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mLeftMenu = addMenu(leftMenu, DIRECTION_LEFT);
            ViewGroup.LayoutParams contentParams = content.itemView.getLayoutParams();
            addView(content.itemView, new LayoutParams(0,
                    contentParams == null ? LayoutParams.WRAP_CONTENT : contentParams.height, 1f));
            mRightMenu = addMenu(rightMenu, DIRECTION_RIGHT);
        }

        private LinearLayout addMenu(SwipeMenu menu, final int direction) {
            LinearLayout menuView = new LinearLayout(getContext());
            menuView.setVisibility(GONE);
            for (int i = 0; i < menu.items.size(); i++) {
                final int menuPosition = i;
                SwipeMenuItem item = menu.items.get(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(item.text);
                itemView.setTextColor(item.textColor);
                if (item.backgroundRes != 0) {
                    itemView.setBackgroundResource(item.backgroundRes);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onItemClick(new SwipeMenuBridge(MenuRow.this, direction,
                                    getChildAdapterPosition(MenuRow.this), menuPosition));
                        }
                    }
                });
                menuView.addView(itemView, new LayoutParams(item.width, item.height));
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            return menuView;
        }

        void close() {
            mLeftMenu.setVisibility(GONE);
            mRightMenu.setVisibility(GONE);
            if (mOpenRow == this) {
                mOpenRow = null;
            }
        }

        private void open(LinearLayout menu) {
            if (menu.getChildCount() == 0) {
                return;
            }
            if (mOpenRow != null && mOpenRow != this) {
                mOpenRow.close();
            }
            menu.setVisibility(VISIBLE);
            mOpenRow = this;
        }

        /**
         * The menu jumps fully open or shut on release, with no row sliding under the finger and
         * no animation, unlike the library, where the row follows the drag.
         */
        private void onSwiped(float dx) {
            LinearLayout shown = mLeftMenu.getVisibility() == VISIBLE ? mLeftMenu
                    : mRightMenu.getVisibility() == VISIBLE ? mRightMenu : null;
            if (shown != null) {
                // A swipe back the way the menu came out hides it.
                if ((shown == mRightMenu) == (dx > 0)) {
                    close();
                }
            } else {
                open(dx < 0 ? mRightMenu : mLeftMenu);
            }
        }

        /**
         * Follows a touch; true once it has become a horizontal swipe.
         */
        private boolean track(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mSwiping = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(event.getX() - mDownX);
                    if (!mSwiping && dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                        mSwiping = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mSwiping) {
                        // Any horizontal swipe past the touch slop counts, whatever its length or
                        // speed; the library instead decides by how far the row was dragged or how
                        // fast it was flung.
                        onSwiped(event.getX() - mDownX);
                    }
                    mSwiping = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mSwiping = false;
                    break;
                default:
                    break;
            }
            return mSwiping;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return track(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            track(event);
            return true;
        }
    }
}
