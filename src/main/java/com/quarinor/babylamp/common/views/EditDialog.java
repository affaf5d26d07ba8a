/*
 * Confirmation dialog with one text field, built in the constructor and sized to three quarters of
 * the screen width. Either button dismisses the dialog and passes the field's current text to the
 * listener, so the caller reads the input in onSure or onCancel. show and hide act only when the
 * context is not an Activity that is finishing or destroyed, which keeps window calls off a dead
 * Activity.
 */
package com.quarinor.babylamp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.babylamp.R;

/**
 * 带输入框的确认框
 */

public class EditDialog extends Dialog implements View.OnClickListener {

  private TextView titleView;
  private Button sureButton;
  private EditText editText;
  private Button cancelButton;

  /**
   * Optional; with none set, the buttons only close the dialog.
   */
  private EditDialogListener listener;

  public EditDialog(Context context) {
    super(context, R.style.dialog_style);
    initViews();
  }

  private void setWindowSize() {
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    Window win = getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.width = (int) (dm.widthPixels * 0.75f);
    win.setAttributes(lp);
  }

  /**
   * Prefills the field; it can be chained before show.
   */
  public EditDialog setEditText(CharSequence text) {
    editText.setText(text);
    return this;
  }

  public void initViews() {
    setContentView(R.layout.layout_edit_dialog);
    setWindowSize();
    titleView = (TextView) findViewById(R.id.tv_title);
    editText = (EditText) findViewById(R.id.et_content);
    editText.setFocusable(true);
    sureButton = (Button) findViewById(R.id.bt_sure);
    cancelButton = (Button) findViewById(R.id.bt_cancel);

    // add onclick
    sureButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
  }

  /**
   * Both ids go straight to setText, so each must be a valid string resource.
   */
  public void setButtonTexts(int sure, int cancel) {
    sureButton.setText(sure);
    cancelButton.setText(cancel);
  }

  public void setListener(EditDialogListener listener) {
    this.listener = listener;
  }

  @Override
  public void hide() {
    Context context = getContext();
    // isDestroyed exists only from API 17, so on older releases only isFinishing is checked.
    if (context != null && (!(context instanceof Activity)
        || (!((Activity) context).isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context)
        .isDestroyed())))) {
      if (isShowing()) {
        super.dismiss();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The dialog is dismissed first; both callbacks then receive the typed text as a String.
    dismiss();
    switch (v.getId()) {
      case R.id.bt_cancel:
        if (listener != null) {
          listener.onCancel(editText.getText().toString());
        }
        break;
      case R.id.bt_sure:
        if (listener != null) {
          listener.onSure(editText.getText().toString());
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void setTitle(int titleResId) {
    // The id is set directly, with no range check and no change to visibility.
    titleView.setText(titleResId);
  }

  @Override
  public void show() {
    Context context = getContext();
    if (context != null && (!(context instanceof Activity)
        || (!((Activity) context).isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context)
        .isDestroyed())))) {
      // Calling show while the dialog is already visible does nothing.
      if (!isShowing()) {
        super.show();
      }
    }
  }

  public interface EditDialogListener {
    void onSure(String text);

    void onCancel(String text);
  }

}
