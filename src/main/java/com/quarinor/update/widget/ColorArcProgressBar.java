/*
 * Draws a ring gauge: a fixed 270-degree track arc, and over it a coloured arc whose length
 * follows a value clamped to 0..100. setCurrentValues stores the value and invalidates the view.
 * onDraw then recomputes the arc bounds from the view's current size on every pass.
 */
package com.quarinor.update.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.update.R;

/**
 * Round progress: an arc from 0 to 100 over a grey track.
 */
public class ColorArcProgressBar extends View {

    /**
     * Android measures angles clockwise from three o'clock, so starting at 135 and sweeping 270
     * ends at 45. That leaves a 90-degree gap centred at the bottom.
     */
    private static final float START = 135f;
    private static final float SWEEP = 270f;

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float current;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels and shared by both arcs; on a density-2 screen this is 16 px.
        float width = 8 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(width);
        track.setColor(getResources().getColor(R.color.update_progress_track));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(width);
        arc.setColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * @param values 0 to 100
     */
    public void setCurrentValues(float values) {
        // Out-of-range input is clamped, so 120 draws the full sweep and -5 draws no arc.
        current = Math.max(0, Math.min(100, values));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the whole stroke width keeps the half of the stroke that lies outside the
        // path inside the view.
        float inset = track.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, START, SWEEP, false, track);
        // Example: current 50 sweeps 270 * 50 / 100 = 135 degrees from the start angle.
        canvas.drawArc(bounds, START, SWEEP * current / 100, false, arc);
    }
}
