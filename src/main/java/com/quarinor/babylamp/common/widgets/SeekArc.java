/*
 * Draws a 270 degree arc from lower left, clockwise over the top, to lower right, and maps touches
 * on it to a progress of 0 to 100. While seekable and needResponse are both true, a press starts
 * tracking, each move and the release turn the finger's angle into progress and report it, and the
 * release ends tracking. Otherwise touches are still consumed and a release fires only one of the
 * two tap listeners.
 */
package com.quarinor.babylamp.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Brightness arc: a 270 degree track open at the bottom whose progress (0-100) follows the finger.
 * While not seekable or not responding, a tap only reaches the matching listener.
 */
public class SeekArc extends View {
    private static final int MAX = 100;
    /**
     * Angles run clockwise from the right, as in Canvas.drawArc, so 135 is lower left and 135 plus
     * 270 ends at 45, lower right, leaving a 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    private boolean seekable = true;
    private boolean needResponse = true;
    private SeekArcTouchListener touchListener;
    private OnUnSeekableClickListener unSeekableClickListener;
    private SeekArcChangeListener clickNoResponseListener;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both arcs share a 16 dp stroke with round caps; the track is white at alpha 80 of 255,
        // the progress solid white.
        float stroke = 16 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{trackPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        progressPaint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
        invalidate();
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    public void setOnSeekArcChangeListener(SeekArcTouchListener listener) {
        touchListener = listener;
    }

    public void setOnUnSeekableClickListener(OnUnSeekableClickListener listener) {
        unSeekableClickListener = listener;
    }

    public void setClickNoResponseListener(SeekArcChangeListener listener) {
        clickNoResponseListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc sits in the largest centred square, inset by the stroke width on each side so
        // the stroke and its round caps stay inside the view.
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        arcRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (seekable) {
            // Progress 50 sweeps 270 * 50 / 100 = 135 degrees, up to the top; while not seekable
            // only the track is drawn.
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!needResponse || !seekable) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // needResponse is tested first, so when both flags are off and its listener is
                // set, only onNurseRefresh fires.
                if (!needResponse && clickNoResponseListener != null) {
                    clickNoResponseListener.onNurseRefresh();
                } else if (!seekable && unSeekableClickListener != null) {
                    unSeekableClickListener.onPanelCollapse();
                }
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateOnTouch(event);
                if (touchListener != null) {
                    touchListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The finger's angle around the centre, measured from the arc's start, gives the progress.
     */
    private void updateOnTouch(MotionEvent event) {
        // atan2 with y pointing down gives degrees in -180 to 180 matching the drawing angles, and
        // adding 720 keeps the remainder positive. A finger straight above the centre gives -90,
        // so (-90 - 135 + 720) % 360 = 135 and progress round(135 / 270 * 100) = 50.
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        double fromStart = (angle - START_ANGLE + 720) % 360;
        // Values above 270 lie in the gap: up to 315, its midpoint, they become 270 (progress
        // 100), above it 0. Straight down gives 315, so 100; ten degrees left of that, angle 100,
        // gives 325, so 0.
        if (fromStart > SWEEP_ANGLE) {
            // in the open gap at the bottom: the nearer end
            fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        setProgress((int) Math.round(fromStart / SWEEP_ANGLE * MAX));
        if (touchListener != null) {
            touchListener.onProgressChanged(this, progress, true);
        }
    }

    public interface SeekArcTouchListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * A tap while the arc does not respond (the lamp's battery is empty).
     */
    public interface SeekArcChangeListener {
        void onNurseRefresh();
    }

    /**
     * A tap while the arc is not seekable (no lamp, or the light is off).
     */
    public interface OnUnSeekableClickListener {
        void onPanelCollapse();
    }
}
