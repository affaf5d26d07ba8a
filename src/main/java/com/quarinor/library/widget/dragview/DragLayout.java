/*
 * Implements a two-child sliding menu in which the second child (front) slides right over the
 * first child (back) under a ViewDragHelper, while the back child scales up and slides in as the
 * front child shrinks. A touch is intercepted only when both the GestureDetector and the drag
 * helper agree. The detector accepts only a mostly horizontal scroll toward opening while Close,
 * or toward closing while Open. Each captured move updates dragOffset, which onLayout and
 * layoutViews use to place the front child. The move is also turned into a 0..1 fraction of
 * dragRange that drives updateViews, recomputes status and notifies the optional listener. On
 * release, open() or close() starts a smooth slide that computeScroll advances frame by frame.
 */
package com.quarinor.library.widget.dragview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;
import com.quarinor.library.util.Logger;
import com.quarinor.library.util.ScreenUtils;

/**
 * 
 * <b>功能：</b>侧滑菜单组件<br>
 */
public class DragLayout extends FrameLayout {

    /**
     * Left edge of the front child in pixels, clamped to 0..dragRange by the drag callbacks;
     * onLayout and layoutViews place the front child here.
     */
    private int dragOffset;
    private ViewDragHelper dragHelper;
    private View backView;
    private View frontView;
    /**
     * Farthest the front child can slide: 80% of the screen width, set in onSizeChanged and 0
     * before that. Example: width 1080 gives 864.
     */
    private int dragRange;
    /**
     * Screen width and height read once in the constructor; layout and scaling use these rather
     * than the measured size of this view.
     */
    private int width;
    private int height;
    /**
     * Set and reset within the same open() or close() call, so it is false whenever neither method
     * is running.
     */
    private boolean settling = false;
    private LayoutDragListener dragListener;
    private GestureDetectorCompat gestureDetector;
    /**
     * Starts as Close; updateStatus rewrites it on every position change, and setStatus can
     * overwrite it from outside.
     */
    private Status status = Status.Close;

    /**
     * When false, onInterceptTouchEvent returns false and onTouchEvent skips the drag helper;
     * toggled by setDrag.
     */
    private boolean dragEnabled = true;

    /**
     * Draging means any offset strictly between 0 and dragRange.
     */
    public static enum Status {
        Open, Close, Draging
    }

    /**
     * onDragOffsetChanged receives the offset as a fraction of dragRange; onDragOpened and
     * onDragClosed fire only when the status leaves Draging.
     */
    public static interface LayoutDragListener {
        public abstract void onDragOffsetChanged(float offset);

        public abstract void onDragOpened();

        public abstract void onDragClosed();
    }

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * dragCallback and gestureListener are field initializers, which run before this constructor
     * body, so they are already set when passed to the helper and the detector.
     */
    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        width = ScreenUtils.getScreenWidth(context);
        height = ScreenUtils.getScreenHeight(context);
        dragHelper = ViewDragHelper.create(this, dragCallback);
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
    }

    /**
     * 重绘视图
     * 
     * @param offset 拖动偏移量
     */
    private void updateViews(float offset) {
        // At offset 0 the front child is at full size and the back child is at 0.3 scale and
        // shifted left by half the width. At offset 1 they are at 0.7 and 1.0, with no shift.
        // Example with width 1080 and offset 0.5: front 0.85, back 0.65, back shifted by -270.
        float fortScale = 1 - offset * 0.3f;
        float backScale = 0.3f + 0.7f * offset;
        float pageOffset = -width / 2.0f + width / 2.0f * offset;
        // Reads the status from before this update, because onDragPositionChanged calls
        // updateStatus only afterwards. The front child gets a fixed -150 px shift while Close, 0
        // while Open, and keeps its shift while Draging.
        if (status == Status.Close) {
            ViewHelper.setTranslationX(frontView, -150);
        } else if (status == Status.Open) {
            ViewHelper.setTranslationX(frontView, 0);
        }

        ViewHelper.setScaleX(frontView, fortScale);
        ViewHelper.setScaleY(frontView, fortScale);

        ViewHelper.setScaleX(backView, backScale);
        ViewHelper.setScaleY(backView, backScale);
        ViewHelper.setTranslationX(backView, pageOffset);

    }

    /**
     * 菜单状态
     * 
     * @param top 主页面偏移量
     * @return 打开、关闭还是拖动
     */
    private Status updateStatus(int top) {
        // Exact comparisons work because onViewPositionChanged clamps dragOffset to exactly 0 or
        // dragRange at the ends.
        if (top == 0) {
            status = Status.Close;
        } else if (top == dragRange) {
            status = Status.Open;
        } else
            status = Status.Draging;
        return status;
    }

    /**
     * 重建Layout
     */
    private void layoutViews() {
        // Same placement as onLayout, used after the back child was dragged: it puts the back
        // child back at 0 and moves the front child to the new dragOffset.
        frontView.layout(dragOffset, 0, dragOffset + width, height);
        backView.layout(0, 0, width, height);
        Logger.debug("layoutContent", "mMainLeft:" + dragOffset + ",mWidth:" + width);

    }

    /**
     * 拖动距离变化回调
     * 
     * @param offset 拖动距离
     */
    protected void onDragPositionChanged(int offset) {
        // Example: offset 432 with dragRange 864 gives 0.5. If dragRange is still 0, the float
        // division gives NaN or Infinity.
        float realOffset = (float) offset / dragRange;
        updateViews(realOffset);
        if (dragListener != null) {
            dragListener.onDragOffsetChanged(realOffset);
        }

        // preStatus is taken before updateStatus overwrites the field. The local status shadows
        // the field, which the inner checks read through this. Example: Draging to Close calls
        // onDragClosed; a jump straight from Close to Open notifies nothing.
        Status preStatus = status;
        Status status = updateStatus(offset);

        if (status != preStatus && dragListener != null) {
            if (preStatus == Status.Draging) {
                if (this.status == Status.Close) {
                    dragListener.onDragClosed();
                } else if (this.status == Status.Open) {
                    dragListener.onDragOpened();
                }
            }
        }
    }

    /**
     * 是否已经打开
     * 
     * @return true：已经打开
     */
    public boolean isOpen() {
        return status == Status.Open;
    }

    /**
     * 关闭
     */
    public void close() {
        // Does nothing when already Close. Otherwise it targets offset 0 and starts a smooth slide
        // of the front child. postInvalidateOnAnimation makes computeScroll run on the next frame.
        if (status != Status.Close) {
            if (!settling) {
                settling = true;
                dragOffset = 0;
                if (dragHelper.smoothSlideViewTo(frontView, dragOffset, 0)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else {
                layoutViews();
            }
            settling = false;
        }
    }

    /**
     * 打开
     */
    public void open() {
        // Unlike close(), there is no status check, so calling this while already Open starts a
        // slide to the same offset.
        if (!settling) {
            settling = true;
            dragOffset = dragRange;
            if (dragHelper.smoothSlideViewTo(frontView, dragOffset, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutViews();
        }
        settling = false;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the front child one animation step, which fires
        // onViewPositionChanged. Re-posting while it returns true keeps the slide going until it
        // ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(DragLayout.this);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onFinishInflate() {
        // Child 0 becomes the back view and child 1 the front view. Both must be ViewGroups, and
        // onLayout positions no further children.
        if (getChildCount() < 2) {
            throw new IllegalStateException("You need two childrens in your content");
        }
        if (!(getChildAt(0) instanceof ViewGroup)
                || !(getChildAt(1) instanceof ViewGroup)) {
            throw new IllegalArgumentException("Your childrens " +
                    "must be an instance of ViewGroup");
        }

        backView = getChildAt(0);
        frontView = getChildAt(1);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The passed bounds are ignored; both children are sized to the screen, with the front
        // child shifted right by dragOffset.
        frontView.layout(dragOffset, 0, dragOffset + width, height);
        backView.layout(0, 0, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the screen width captured in the constructor, not w.
        dragRange = (int) (width * 0.8f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnabled) {
            // The non-short-circuit & sends every event to both the detector and the helper, so
            // each keeps its own tracking of the gesture even when the other says no.
            return gestureDetector.onTouchEvent(ev) & dragHelper.shouldInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * 侧滑开启时交给ViewDragHelper处理触摸事件
     * 
     * @param ev 原始ev
     * @return 侧滑开启且处理成功时为true，以收到后续的移动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every path returns true, so this layout keeps receiving the rest of a gesture it has
        // started. Any exception from the helper is swallowed.
        try {
            if (dragEnabled) {
                dragHelper.processTouchEvent(ev);
                return true;
            }
        } catch (Exception e) {
        }
        return true;
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // distanceX is the previous x minus the current x, so a negative value means the
            // finger moved right (opening) and a positive value means it moved left (closing).
            final boolean isHorizontalScroll = Math.abs(distanceX) > Math
                    .abs(distanceY);
            return isHorizontalScroll && distanceX < 0 && dragEnabled
                    && status == Status.Close ? true
                    : (isHorizontalScroll && distanceX > 0 && dragEnabled
                            && status == Status.Open ? true : false);
        }
    };

    /**
     * 事件处理
     */
    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Either child can be dragged; onViewPositionChanged turns a drag of either one into a
            // front-child offset.
            return child == frontView || child == backView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal motion as a drag; while dragRange
            // is 0, horizontal capture is not offered.
            return dragRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Bounds are checked on dragOffset + dx, not on left, because left belongs to
            // whichever child is dragged. Example: dragOffset 850, dx 30 and dragRange 864 returns
            // 864.
            if (dragOffset + dx < 0) {
                return 0;
            } else if (dragOffset + dx > dragRange) {
                return dragRange;
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx,
                int dy) {
            // For the front child, left is the offset itself. For the back child, only dx is
            // meaningful, so it is added to the current offset.
            if (changedView == frontView) {
                dragOffset = left;
            } else {
                dragOffset += dx;
            }
            // 根据偏移量（dragOffset）调整边界
            if (dragOffset < 0) {
                dragOffset = 0;
            } else if (dragOffset > dragRange) {
                dragOffset = dragRange;
            }
            // 从边界改变，直接重建
            if (changedView == backView) {
                // Dragging the back child moves it physically. Re-laying it out snaps it back to 0
                // and moves the front child instead.
                layoutViews();
            }
            onDragPositionChanged(dragOffset);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A rightward fling opens and any leftward velocity closes. At rest, the child opens
            // only past half the range. Example with dragRange 864: offset 500 opens, offset 400
            // closes.
            if (xvel > 0) {
                open();
            } else if (xvel == 0 && dragOffset > 0.5f * dragRange) {
                open();
            } else {
                close();
            }
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // An edge drag always captures the front child, whichever child the pointer is over.
            dragHelper.captureChildView(frontView, pointerId);
        }

    };

    /**
     * 侧滑开关
     * 
     * @param isOpen true：开启
     */
    public void setDrag(boolean isOpen) {
        // Enabling also aborts any drag or slide in progress; disabling leaves a running slide
        // alone.
        this.dragEnabled = isOpen;
        if (isOpen) {
            dragHelper.abort();
        }
    }

    /**
     * 设置监听
     * 
     * @param listener 侧滑状态监听
     */
    public void setOnLayoutDragingListener(LayoutDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * 获取开关状态
     * 
     * @return 开关生状态（Open, Close, Draging）
     */
    public Status getStatus() {
        return status;
    }

    /**
     * 设置开关状态
     * 
     * @param status E-开关状态
     */
    public void setStatus(Status status) {
        // Changes only the recorded status, without moving any view. It still affects interception
        // and the front shift in updateViews.
        this.status = status;
    }

}
