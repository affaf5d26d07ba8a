package com.quarinor.babylamp.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Tab button whose top drawable and text sit together in the middle of the button.
 */
public class DrawableCenterRadioButton extends RadioButton {

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable top = getCompoundDrawables()[1];
        if (top != null) {
            float contentHeight = top.getIntrinsicHeight() + getCompoundDrawablePadding() + getLineHeight();
            canvas.translate(0, (getHeight() - contentHeight) / 2 - getPaddingTop());
        }
        super.onDraw(canvas);
    }
}
