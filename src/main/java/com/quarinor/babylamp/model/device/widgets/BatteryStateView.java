/*
 * Draws a battery icon whose fill follows a power percentage, either lying flat with its terminal
 * on the right or standing up with the terminal on top. Color, orientation and power come from the
 * Battery styleable and can later be changed through setColor and setPower, each of which triggers
 * a redraw. onMeasure records the view size, and both drawing paths derive every line width and
 * rectangle from it.
 */
package com.quarinor.babylamp.model.device.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.babylamp.R;

public class BatteryStateView extends View {
    private int mode; // 0-horizontal，1-vertical
    private int color;
    private int power = 100;
    private int viewWidth;
    private int viewHeight;

    public BatteryStateView(Context context) {
        super(context);
    }

    public BatteryStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index 0, 1 and 2 of the Battery styleable, so the values depend
        // on its declared order matching color, mode and power.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Battery);
        color = typedArray.getColor(0, Color.WHITE);
        mode = typedArray.getInt(1, 0);
        power = typedArray.getInt(2, 100);
        // No measurement has happened yet at construction time, so these are set again in
        // onMeasure before drawing.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        typedArray.recycle();
    }

    private void drawHorizontal(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE); // 空心矩形

        // 画电池外框
        float lineWidth = viewWidth / 20.0f; // 电池外框线宽
        float border = lineWidth / 2.0f;
        paint.setStrokeWidth(lineWidth);
        // The right edge stops short of the view to leave room for the terminal: with a 100 px
        // wide view, lineWidth is 5, the frame's stroke reaches 95 and the terminal spans 95 to
        // 100.
        RectF outRect = new RectF(border, border, viewWidth - lineWidth - border, viewHeight - border);

        // At 20 or less the frame and the fill turn red; otherwise they keep the color given by
        // setColor or the attribute.
        if (power <= 20) { // 低电压时电池外框及电量显示为红色
            paint.setColor(Color.RED);
        } else {
            paint.setColor(color);
        }

        canvas.drawRect(outRect, paint);

        // 画电池电量格
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL); // 由于电量格是实心矩形，故该用FILL
        float centerWidth = viewWidth - lineWidth * 2;

        // Fill width grows with power. With a 100 px view and power 50, (100 - 10) * 0.5 = 45 px;
        // the rect starts at lineWidth, so it ends at 5 + 45 = 50 px.
        float percentWidth = centerWidth * power / 100.0f;
        RectF percentRect = new RectF(lineWidth, lineWidth, lineWidth + percentWidth, viewHeight - lineWidth);
        canvas.drawRect(percentRect, paint);
        // 画电池头
        RectF headRect = new RectF(viewWidth - lineWidth, viewHeight * 0.25f, viewWidth, viewHeight * 0.75f);
        canvas.drawRect(headRect, paint);
    }

    private void drawVertical(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE); // 空心矩形

        float lineWidth = viewHeight / 20.0f; // 电池外框线宽
        float border = lineWidth / 2.0f;
        paint.setStrokeWidth(lineWidth);
        float headHeight = lineWidth + 0.5f;
        // The terminal height is lineWidth rounded to the nearest whole pixel by adding 0.5 before
        // the int cast.
        int currHeight = (int) headHeight;
        RectF outRect = new RectF(border, currHeight + border, viewWidth - border, viewHeight - border);
        // Unlike the horizontal path, the frame and fill keep the configured color at every power
        // level.
        canvas.drawRect(outRect, paint);

        // 画电池电量格
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL); // 由于电量格是实心矩形，故该用FILL
        float itemHeight = viewHeight - currHeight - lineWidth;
        // The fill top moves down as power drops. With a 100 px tall view, lineWidth is 5,
        // currHeight is 5 and itemHeight is 90, so power 50 gives a top of 45 + 5 + 5 = 55 and the
        // fill runs from 55 to 95.
        float currTop = itemHeight * (100 - power) / 100.0f + currHeight + lineWidth;

        RectF percentRect = new RectF(lineWidth, currTop, viewWidth - lineWidth, viewHeight - lineWidth);
        canvas.drawRect(percentRect, paint);

        // 画电池头
        RectF headRect = new RectF(viewWidth / 4.0f, 0, viewWidth * 0.75f, currHeight);
        canvas.drawRect(headRect, paint);
    }

    public int getPower() {
        return power;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any mode other than 0 draws the vertical form.
        if (mode == 0) {
            drawHorizontal(canvas);
        } else {
            drawVertical(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setPower(int power) {
        this.power = power;
        // Negative values are shown as full; any other value is stored as given.
        if (this.power < 0) {
            this.power = 100; // 默认电池是满电状态
        }
        invalidate();
    }
}
