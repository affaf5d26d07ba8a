/*
 * Two-button confirmation dialog whose layout is inflated and bound in the constructor, so setters
 * work before show. The content, hint and button setters treat a resource id of zero or less as
 * absent, and the chainable ones return the dialog. show and hide skip the call when the dialog is
 * already in that state, and a click dismisses the dialog before telling the listener which button
 * was pressed.
 */
package com.quarinor.babylamp.common.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.babylamp.R;

/**
 * 确认框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

  private TextView titleView;
  private Button sureButton;
  private TextView contentView;
  private TextView contentHintView;
  private Button cancelButton;
  private ConfirmDialogListener listener;

  public ConfirmDialog(Context context) {
    super(context, R.style.dialog_style);
    setCanceledOnTouchOutside(false);
    initViews();
  }

  private void setWindowSize() {
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    Window win = getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // Three quarters of the screen width, so a 1080 px wide screen gives 810 px; the height
    // follows the content.
    lp.width = (int) (dm.widthPixels * 0.75f);
    win.setAttributes(lp);
  }

  public ConfirmDialog setContentRes(int strRes) {
    // Zero or less hides the content line instead of setting its text.
    if (strRes > 0) {
      contentView.setText(strRes);
      if (contentView.getVisibility() != View.VISIBLE) {
        contentView.setVisibility(View.VISIBLE);
      }
    } else {
      contentView.setVisibility(View.GONE);
    }
    return this;
  }

  public ConfirmDialog setContentText(CharSequence text) {
    // Null or empty text leaves the current text and visibility as they are, unlike setContentRes.
    if (!TextUtils.isEmpty(text)) {
      contentView.setText(text);
      if (contentView.getVisibility() != View.VISIBLE) {
        contentView.setVisibility(View.VISIBLE);
      }
    }
    return this;
  }

  public void hideTitle() {
    titleView.setVisibility(View.GONE);
  }

  /**
   * Zero or less keeps that button's current label.
   */
  public void setButtonTexts(int sure, int cancel) {
    if (sure > 0) {
      sureButton.setText(sure);
    }
    if (cancel > 0) {
      cancelButton.setText(cancel);
    }
  }

  public void setListener(ConfirmDialogListener listener) {
    this.listener = listener;
  }

  public ConfirmDialog setHintRes(int hintRes) {
    // Mirrors setContentRes for the hint line.
    if (hintRes > 0) {
      contentHintView.setText(hintRes);
      if (contentHintView.getVisibility() != View.VISIBLE) {
        contentHintView.setVisibility(View.VISIBLE);
      }
    } else {
      contentHintView.setVisibility(View.GONE);
    }
    return this;
  }

  void initViews() {
    setContentView(R.layout.layout_confirm_dialog);
    setWindowSize();
    titleView = (TextView) findViewById(R.id.tv_title);
    contentView = (TextView) findViewById(R.id.tv_content);
    contentHintView = (TextView) findViewById(R.id.tv_content_hint);
    sureButton = (Button) findViewById(R.id.bt_sure);
    cancelButton = (Button) findViewById(R.id.bt_cancel);

    // add onclick
    sureButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
  }

  @Override
  public void hide() {
    // Overridden to dismiss rather than only hide the window, and only while the dialog is
    // showing.
    if (isShowing()) {
      super.dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    // Dismissal comes first, so the dialog is already closing when the listener runs; with no
    // listener, the click only closes it.
    dismiss();
    switch (v.getId()) {
      case R.id.bt_cancel:
        if (listener != null) {
          listener.onCancel();
        }
        break;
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
  public void setTitle(int titleResId) {
    // Zero or less keeps the layout's title. A title hidden by hideTitle shows again.
    titleView.setVisibility(View.VISIBLE);
    if (titleResId > 0) {
      titleView.setText(titleResId);
    }
  }

  @Override
  public void show() {
    if (!isShowing()) {
      super.show();
    }
  }

  /**
   * Told which of the two buttons closed the dialog.
   */
  public interface ConfirmDialogListener {
    void onCancel();

    void onConfirm();
  }

}
