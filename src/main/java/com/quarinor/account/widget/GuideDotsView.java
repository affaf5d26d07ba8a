/*
 * Draws a row of three dots, one per guide page, filling the current page's dot white and the
 * others gray; setCurrentIndex stores the index and redraws at once.
 */
package com.quarinor.account.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per guide page; the current page's dot is filled.
 */
public class GuideDotsView extends View {
    private static final int PAGE_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentIndex;

    public GuideDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width 300 and height 40 give thirds of 100, dot centres at 50, 150 and 250, and radius
        // 10; an index outside 0 to 2 leaves every dot gray.
        float radius = getHeight() / 4f;
        float step = getWidth() / (float) PAGE_COUNT;
        for (int i = 0; i < PAGE_COUNT; i++) {
            paint.setColor(i == currentIndex ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
