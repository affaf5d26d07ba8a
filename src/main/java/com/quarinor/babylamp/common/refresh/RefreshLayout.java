package com.quarinor.babylamp.common.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container: a downward drag on the target view, while the target is scrolled to
 * its top, pulls a ClassicsRefreshHeader down from above it. Released past the header's height it
 * refreshes and stays open until finishRefresh; released earlier it springs back.
 */
public class RefreshLayout extends FrameLayout {

  /**
   * The header and target follow the finger at half its speed.
   */
  private static final float DRAG_RATE = 0.5f;

  private RefreshHeader refreshHeader;
  private View headerView;
  private View targetView;
  private RefreshListener refreshListener;

  private int touchSlop;
  private float downY;
  private float offset;
  private boolean dragging;
  private boolean refreshing;

  public RefreshLayout(Context context) {
    this(context, null);
  }

  public RefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    refreshHeader = new ClassicsRefreshHeader(context);
    headerView = refreshHeader.getHeaderView();
    addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    refreshHeader.onReset();
  }

  public void setTargetView(View targetView) {
    this.targetView = targetView;
  }

  public void setRefreshListener(RefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  /**
   * Closes the header and tells the listener the refresh is complete.
   */
  public void finishRefresh() {
    refreshing = false;
    moveTo(0);
    refreshHeader.onReset();
    if (refreshListener != null) {
      refreshListener.onRefreshComplete();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    moveTo(offset);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = ev.getY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        startDragIfPulled(ev.getY());
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        break;
      default:
        break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = ev.getY();
        return true;
      case MotionEvent.ACTION_MOVE:
        startDragIfPulled(ev.getY());
        if (dragging) {
          moveTo(Math.max(0, (ev.getY() - downY) * DRAG_RATE));
          refreshHeader.onMove(offset / refreshDistance());
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          dragging = false;
          if (offset >= refreshDistance()) {
            refreshing = true;
            moveTo(refreshDistance());
            refreshHeader.onRefreshing();
            if (refreshListener != null) {
              refreshListener.onRefresh();
            }
          } else {
            moveTo(0);
            refreshHeader.onReset();
          }
        }
        return true;
      default:
        return super.onTouchEvent(ev);
    }
  }

  private void startDragIfPulled(float y) {
    if (!dragging && !refreshing && y - downY > touchSlop && !canTargetScrollUp()) {
      dragging = true;
      downY += touchSlop;
      refreshHeader.onStart();
    }
  }

  private boolean canTargetScrollUp() {
    return targetView != null && targetView.canScrollVertically(-1);
  }

  private float refreshDistance() {
    return Math.max(1, headerView.getHeight());
  }

  /**
   * Shows the header's bottom offset pixels above the target, which moves down by the same.
   */
  private void moveTo(float offset) {
    this.offset = offset;
    headerView.setTranslationY(offset - headerView.getHeight());
    if (targetView != null) {
      targetView.setTranslationY(offset);
    }
  }
}
