/*
 * Modal spinner dialog half the screen width, with an optional message line. show displays the
 * dialog and starts an endlessly rotating image; hide dismisses it and stops the rotation.
 * Touching outside does not cancel it, but any cancel, such as the back key, finishes the hosting
 * Activity.
 */
package com.quarinor.babylamp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.babylamp.R;

/**
 * loading框
 */
public class LoadingDialog extends Dialog {

  private ImageView loadingImage;
  private RotateAnimation rotateAnimation;
  TextView messageView;

  public LoadingDialog(Context context) {
    super(context, R.style.dialog_style);
    setCanceledOnTouchOutside(false);
    initViews();
  }

  private void initAnimation() {
    // Built once and reused by every show and hide pair.
    if (rotateAnimation == null) {
      rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      // One linear turn per second until cancelled.
      rotateAnimation.setRepeatCount(Animation.INFINITE);
      rotateAnimation.setDuration(1000);
      rotateAnimation.setInterpolator(new LinearInterpolator());
    }
  }

  private void startLoadingAnimation() {
    // The animation is attached, the image made visible, and then the animation started, so the
    // image spins each time show runs, even if the dialog was already showing.
    loadingImage.setAnimation(rotateAnimation);
    loadingImage.setVisibility(View.VISIBLE);
    rotateAnimation.start();
  }

  private void stopLoadingAnimation() {
    // Stops the endless rotation, detaches it from the image and hides the image.
    rotateAnimation.cancel();
    loadingImage.clearAnimation();
    loadingImage.setVisibility(View.GONE);
  }

  private void setWindowSize() {
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    Window win = getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // Half the screen width, so 1080 px gives 540 px.
    lp.width = (int) (dm.widthPixels * 0.5f);
    win.setAttributes(lp);
  }

  public LoadingDialog setMessage(int messageRes) {
    messageView.setText(messageRes);
    if (messageView.getVisibility() != View.VISIBLE) {
      messageView.setVisibility(View.VISIBLE);
    }
    return this;
  }

  void initViews() {
    setContentView(R.layout.layout_loading_dialog);
    setWindowSize();
    initAnimation();
    messageView = (TextView) findViewById(R.id.tv_loading_dialog);
    loadingImage = (ImageView) findViewById(R.id.iv_loading);
    // A cancel closes the caller as well: when the dialog's context is an Activity, that Activity
    // finishes.
    setOnCancelListener(new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (getContext() instanceof Activity) {
          ((Activity) getContext()).finish();
        }
      }
    });
  }

  @Override
  public void hide() {
    if (isShowing()) {
      super.dismiss();
    }
    // Runs even when the dialog was not showing.
    stopLoadingAnimation();
  }

  @Override
  public void show() {
    if (!isShowing()) {
      super.show();
    }
    startLoadingAnimation();
  }

}
