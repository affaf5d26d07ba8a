/*
 * Main-page container that, whenever its DragLayout is not Close, takes every touch for itself and
 * closes the drag layout on finger-up; while Close, touches are handled normally. setDragLayout
 * must be called before the first touch, since both touch methods dereference the stored layout.
 */
package com.quarinor.library.widget.dragview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 
 * <b>功能：</b>主页面View<br>
 */
public class MainContentLayout extends RelativeLayout {
    private DragLayout dragLayout;

    public MainContentLayout(Context context) {
        super(context);
    }

    public MainContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting while open or dragging keeps the children from receiving taps meant to
        // close the menu.
        return dragLayout.getStatus() == DragLayout.Status.Close ? super
                .onInterceptTouchEvent(ev) : true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragLayout.getStatus() == DragLayout.Status.Close) {
            return super.onTouchEvent(event);
        }

        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
                dragLayout.close();
                break;
            default:
        }

        return true;
    }

    /**
     * 设置布局
     * 
     * @param layout 侧滑布局
     */
    public void setDragLayout(DragLayout layout) {
        this.dragLayout = layout;
    }
}
