package com.quarinor.update.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.quarinor.library.util.ImmersiveHelper;
import com.quarinor.library.widget.TitleBar;
import com.quarinor.update.R;
import com.quarinor.update.widget.ErrorDialog;
import com.quarinor.update.widget.TipDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base class of the update activities.
 */
public abstract class BaseActivity extends FragmentActivity {

  protected TitleBar titleBar;
  protected ErrorDialog confirmDialog;
  protected TipDialog noticeDialog;

  /**
   * Gets the resId of the layout
   *
   * @return the layoutId, or 0 for no layout
   */
  protected abstract int getLayoutId();

  /**
   * Initializes the views after the layout is set.
   */
  protected void initViews() {
  }

  /**
   * onViewReady when view ready call back
   */
  protected void onViewReady() {
  }

  /**
   * Handles the intent the activity was started with.
   *
   * @param intent the intent
   */
  protected void handleIntent(Intent intent) {
  }

  /**
   * onNavigateBack callback when clicks the left title
   */
  protected void onNavigateBack() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getLayoutId() != 0) {
      setContentView(getLayoutId());
    }

    titleBar = (TitleBar) findViewById(R.id.lay_title_bar);
    if (titleBar != null) {
      titleBar.setLeftImageResource(R.mipmap.icon_back_normal);
      titleBar.setLeftText(getResources().getString(R.string.update_title_back));
      titleBar.setLeftTextColor(getResources().getColor(R.color.titlebar_text_color));

      titleBar.setLeftClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onNavigateBack();
        }
      });
      ImmersiveHelper.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }

    initViews();
    handleIntent(getIntent());

    getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        onViewReady();
      }
    });
    setStatusBarDarkMode(getWindow(), true);
  }

  /**
   * Switches the MIUI status bar to dark or light icons through reflection.
   *
   * @return false if the window is null or the MIUI flag is not available
   */
  public boolean setStatusBarDarkMode(Window window, boolean darkmode) {
    boolean isSuccess = true;
    if (window != null) {
      Class<? extends Window> clazz = window.getClass();
      try {
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        int darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        if (darkmode) {
          extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
        } else {
          extraFlagField.invoke(window, 0, darkModeFlag);
        }
      } catch (Exception e) {
        isSuccess = false;
      }
    } else {
      isSuccess = false;
    }

    return isSuccess;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Shows a dialog with a message and two buttons.
   *
   * @param message the message resId
   * @param ok the resId of the first button text
   * @param no the resId of the second button text
   * @param listener the button listener
   */
  protected void showConfirmDialog(int message, int ok, int no,
      ErrorDialog.OnButtonClickListener listener) {
    if (getApplicationContext() != null) {
      if (confirmDialog == null) {
        confirmDialog = new ErrorDialog(this);
      }

      confirmDialog.setButtons(ok, no);
      confirmDialog.setTitle(R.string.dialog_title);
      confirmDialog.showTitle();
      confirmDialog.setMessage(message);
      confirmDialog.setButtonListener(listener);
      confirmDialog.show();
    }
  }

  protected void showTipDialog(int title, int content, int ok,
      TipDialog.OnConfirmListener listener) {
    if (this != null) {
      if (noticeDialog == null) {
        noticeDialog = new TipDialog(this);
      }

      noticeDialog.setTipTitle(title);
      noticeDialog.setTipContent(content);
      noticeDialog.setOkText(ok);
      noticeDialog.setOnConfirmListener(listener);
      noticeDialog.show();
    }
  }

}
