/*
 * Self-animating spinner that draws a loading bitmap rotated about the view's centre. While the
 * view is attached, a runnable advances the angle by 30 degrees every 100 ms and reschedules
 * itself, so a full turn takes 12 steps, or 1.2 seconds; detaching removes the runnable.
 */
package com.quarinor.babylamp.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.babylamp.R;

/**
 * 加载中Loading
 */
public class LoadingView extends View {

  private float rotation = 0;

  private Runnable rotateRunnable = new Runnable() {
    @Override
    public void run() {
      rotation += 30;
      // Keeps the angle within 0 to 330, so 330 + 30 = 360 wraps to 0.
      if (rotation >= 360) {
        rotation %= 360;
      }
      postInvalidate();
      postDelayed(rotateRunnable, 100);
    }
  };

  private Bitmap loadingBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.loading);

  private Paint paint = new Paint();

  public LoadingView(Context context) {
    this(context, null);
  }

  public LoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    postDelayed(rotateRunnable, 100);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    removeCallbacks(rotateRunnable);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
    // Drawn from the top-left corner of the rotated canvas.
    canvas.drawBitmap(loadingBitmap, 0, 0, paint);
  }
}
