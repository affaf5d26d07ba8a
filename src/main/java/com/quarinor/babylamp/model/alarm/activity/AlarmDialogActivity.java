/*
 * Shows a small dialog-style screen with a single confirm button, sized to three quarters of the
 * display width. Pressing the button publishes an AlarmBeanPlaceholder event on the shared
 * EventBus and closes the screen, and the back key is ignored, so the button is the only way out.
 */
package com.quarinor.babylamp.model.alarm.activity;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quarinor.account.net.EventBus;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.base.BaseActivity;
import com.quarinor.babylamp.model.alarm.bean.AlarmBeanPlaceholder;

public class AlarmDialogActivity extends BaseActivity implements View.OnClickListener {
  private Button sureButton;

  /**
   * Keeps the height wrapping its content and sets the width to 75% of the screen width, e.g. 1080
   * px wide gives 810 px.
   */
  private void setDialogSize() {
    final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    final Window window = this.getWindow();
    WindowManager.LayoutParams windowParams = window.getAttributes();
    windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    windowParams.width = (int) (displayMetrics.widthPixels * 0.75f);
    window.setAttributes(windowParams);
  }

  @Override
  protected int getLayoutViewId() {
    // The window is resized here, before the layout id is handed back.
    setDialogSize();
    return R.layout.activity_alarm_dialog;
  }

  /**
   * Left empty so the back key cannot dismiss the dialog without the event being published.
   */
  @Override
  public void onBackPressed() {
    // Do nothing.
  }

  @Override
  public void onClick(View view) {
    // The event is sent before finish(), so listeners are told about the confirmation even as the
    // screen closes.
    EventBus.getInstance().publish(new AlarmBeanPlaceholder());
    finish();
  }

  @Override
  protected void onInitView() {
    super.onInitView();

    sureButton = (Button) findViewById(R.id.bt_sure);
    sureButton.setOnClickListener(this);
  }
}
