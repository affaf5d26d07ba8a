/*
 * Single-button notice dialog, built and bound in the constructor. Neither the back key nor an
 * outside touch closes it, so the user can leave only through the sure button, which dismisses the
 * dialog and then calls the listener. show and hide act only when the context is not a finishing
 * or destroyed Activity, with the destroyed check applying from API 17.
 */
package com.quarinor.babylamp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.babylamp.R;

/**
 * 提示框(一个确认按钮)
 */

public class TipDialog extends Dialog implements View.OnClickListener {

  private TextView titleView;
  private Button sureButton;
  private TextView contentView;

  /**
   * Read only in setContentText, so setLeftAligned must be called before it to take effect.
   */
  private boolean leftAligned = false;
  private TipDialogListener listener;

  public TipDialog(Context context) {
    super(context, R.style.dialog_style);
    setCanceledOnTouchOutside(false);
    // Together with the line above, this leaves the button as the user's only way out.
    setCancelable(false);
    initViews();
  }

  private void setWindowSize() {
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    Window win = getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // Three quarters of the screen width, so 720 px gives 540 px.
    lp.width = (int) (dm.widthPixels * 0.75f);
    win.setAttributes(lp);
  }

  public TipDialog setSureText(int resId) {
    sureButton.setText(resId);
    return this;
  }

  void initViews() {
    setContentView(R.layout.layout_tip_dialog);
    setWindowSize();
    titleView = (TextView) findViewById(R.id.tv_title);
    contentView = (TextView) findViewById(R.id.tv_content);
    sureButton = (Button) findViewById(R.id.bt_sure);

    // add onclick
    sureButton.setOnClickListener(this);
  }

  public void setListener(TipDialogListener listener) {
    this.listener = listener;
  }

  public void setLeftAligned(boolean leftAligned) {
    this.leftAligned = leftAligned;
  }

  /**
   * The title and sure-button setters take string resource ids and return the dialog for chaining.
   */
  public TipDialog setTitleText(int strRes) {
    titleView.setText(strRes);
    return this;
  }

  public TipDialog setContentText(int strRes) {
    // Gravity is chosen each time the content is set: left when leftAligned is true, otherwise
    // centred.
    if (leftAligned) {
      contentView.setGravity(Gravity.LEFT);
    } else {
      contentView.setGravity(Gravity.CENTER);
    }
    contentView.setText(strRes);
    if (contentView.getVisibility() != View.VISIBLE) {
      contentView.setVisibility(View.VISIBLE);
    }
    return this;
  }

  @Override
  public void hide() {
    Context context = getContext();
    if (context != null && (!(context instanceof Activity)
        || (!((Activity) context).isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context)
        .isDestroyed())))) {
      if (isShowing()) {
        // Dismisses instead of only hiding, and only while the dialog is showing.
        super.dismiss();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The dialog closes before the listener runs; with no listener, the click only closes it.
    dismiss();
    switch (v.getId()) {
      case R.id.bt_sure:
        if (listener != null) {
          listener.onConfirm();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void show() {
    Context context = getContext();
    if (context != null && (!(context instanceof Activity)
        || (!((Activity) context).isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context)
        .isDestroyed())))) {
      // Skips the call when the dialog is already showing.
      if (!isShowing()) {
        super.show();
      }
    }
  }

  public interface TipDialogListener {
    void onConfirm();
  }

}
