/*
 * Bottom sheet with a take-photo option and a cancel button; subclasses supply onTakePhoto. The
 * views are inflated and bound in onCreate, which runs when the dialog is first shown, and the
 * window is then pinned to the bottom at full width. Touching outside cancels it.
 */
package com.quarinor.babylamp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quarinor.babylamp.R;

public abstract class PickPhotoDialog extends Dialog implements View.OnClickListener {

  private Activity activity;
  private FrameLayout takePhotoLayout;
  private Button cancelButton;

  /**
   * 点击”拍摄“事件
   */
  public abstract void onTakePhoto();

  public PickPhotoDialog(Activity activity) {
    // Keeps the Activity, whose window manager later supplies the screen height.
    super(activity, R.style.MyDialogTheme);
    this.activity = activity;
  }

  private void setWindowPosition() {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int height = metrics.heightPixels;
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.x = 0;
    // A y offset equal to the screen height pushes the window to the bottom edge.
    attributes.y = height;
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
    onWindowAttributesChanged(attributes);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_cancel:
        // Cancel only closes the dialog.
        cancel();
        break;
      case R.id.flt_take_photo_upload:
        // The subclass action runs before the dialog is cancelled.
        onTakePhoto();
        cancel();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_setting_get_head_picture);
    takePhotoLayout = (FrameLayout) this.findViewById(R.id.flt_take_photo_upload);
    cancelButton = (Button) this.findViewById(R.id.btn_cancel);
    takePhotoLayout.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    setWindowPosition();
    setCanceledOnTouchOutside(true);
  }

}
