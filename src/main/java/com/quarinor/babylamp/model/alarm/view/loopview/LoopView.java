package com.quarinor.babylamp.model.alarm.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the selected item in the middle between two dividers, its neighbours above and
 * below. A drag moves one item per row height, a tap above or below the middle moves one item;
 * moving past either end goes round to the other.
 */
public class LoopView extends View {
    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private List<String> items = new ArrayList<>();
    private String mTipsText = "";
    private int selectedIndex;
    private LoopItemListener listener;
    private float lastY;
    private boolean dragged;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.LTGRAY);
        setTextSize(20);
        setClickable(true);
    }

    public void setItems(List<String> items) {
        this.items = items;
        selectedIndex = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    /**
     * A unit shown beside the selected item, e.g. "分钟".
     */
    public void setmTipsText(String tipsText) {
        mTipsText = tipsText == null ? "" : tipsText;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setListener(LoopItemListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the item at that index; an index outside the items leaves the selection as it is.
     */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < items.size()) {
            selectedIndex = position;
            invalidate();
        }
    }

    public int getSelectedItem() {
        return selectedIndex;
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 2;
    }

    private void moveBy(int steps) {
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = ((selectedIndex + steps) % items.size() + items.size()) % items.size();
        invalidate();
        if (listener != null) {
            listener.onItemSelected(this, selectedIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float row = rowHeight();
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, dividerPaint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, dividerPaint);
        if (items.isEmpty()) {
            return;
        }
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = ((selectedIndex + offset) % items.size() + items.size()) % items.size();
            textPaint.setColor(offset == 0 ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(items.get(index), centerX, baseline + offset * row, textPaint);
        }
        if (mTipsText.length() > 0) {
            textPaint.setColor(0xFF333333);
            // right of the selected item, half a text size apart
            canvas.drawText(mTipsText, centerX + (textPaint.measureText(items.get(selectedIndex))
                    + textPaint.getTextSize() + textPaint.measureText(mTipsText)) / 2, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag upwards brings the next items into the middle.
                int steps = (int) ((lastY - event.getY()) / rowHeight());
                if (steps != 0) {
                    lastY -= steps * rowHeight();
                    dragged = true;
                    moveBy(steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    moveBy(event.getY() < getHeight() / 2f ? -1 : 1);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A click without a touch point (keyboard, accessibility) moves to the next item.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        moveBy(1);
        return true;
    }
}
