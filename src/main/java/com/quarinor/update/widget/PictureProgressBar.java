/*
 * Horizontal bar whose filled part, and an optional picture, follow a progress value clamped to
 * 0..100. The setters store state and invalidate the view. onDraw derives all geometry from the
 * current width and height. It keeps the bar's ends half a height in from each side, so the square
 * picture, as tall as the view, fits at both 0 and 100.
 */
package com.quarinor.update.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.update.R;

/**
 * A horizontal progress bar (0 to 100) with a picture riding on its head.
 */
public class PictureProgressBar extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable picture;
    private int progress;

    public PictureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(getResources().getColor(R.color.update_progress_track));
        bar.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setPicture(int resId) {
        // Replaces any earlier picture; until this is called, onDraw draws the bar without a
        // picture.
        picture = getResources().getDrawable(resId);
        invalidate();
    }

    public void setProgress(int progress) {
        // Values below 0 or above 100 are clamped, so 150 fills the whole bar.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getHeight();
        // The bar covers the middle quarter of the height; for a 40 px tall view it runs from 15
        // to 25.
        float top = size * 3 / 8f;
        float bottom = size * 5 / 8f;
        float start = size / 2f;
        float end = getWidth() - size / 2f;
        // Example: width 200 and height 40 give start 20 and end 180, so progress 25 puts the head
        // at 20 + 160 * 25 / 100 = 60.
        float head = start + (end - start) * progress / 100;
        canvas.drawRect(start, top, end, bottom, track);
        canvas.drawRect(start, top, head, bottom, bar);
        if (picture != null) {
            // A square as tall as the view, centred on the head; its bounds are truncated to whole
            // pixels.
            picture.setBounds((int) (head - size / 2f), 0, (int) (head + size / 2f), size);
            picture.draw(canvas);
        }
    }
}
