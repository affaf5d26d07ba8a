/*
 * Downloads either an app package or a device file and shows its progress, choosing which from the
 * intent's UPDATE_TYPE extra. BaseActivity.onCreate calls initViews before handleIntent, so the
 * progress bar and text exist before any download starts. On Android M and later, a missing
 * permission routes through PermissionsActivity, and onActivityResult then resumes or abandons the
 * download. The activity acts as the DownloadListener of its DownloadManager: progress updates the
 * bar and success closes the screen. On failure, the user gets a retry through the same
 * DownloadManager when the network is up, or a tip dialog that closes the screen otherwise.
 */
package com.quarinor.update.activity;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.quarinor.library.permission.PermissionsActivity;
import com.quarinor.library.permission.PermissionsChecker;
import com.quarinor.library.util.ApiUrls;
import com.quarinor.library.util.NetworkUtils;
import com.quarinor.library.util.ScreenUtils;
import com.quarinor.update.R;
import com.quarinor.update.manager.DownloadManager;
import com.quarinor.update.manager.listener.DownloadListener;
import com.quarinor.update.models.AppVersion;
import com.quarinor.update.widget.ErrorDialog;
import com.quarinor.update.widget.PictureProgressBar;
import com.quarinor.update.widget.TipDialog;

/**
 * Shows the download progress of an app or device update.
 */
public class ShowAppUpdateActivity extends BaseActivity implements DownloadListener {

  /**
   * Created in handleIntent and reused by the permission result and by every retry, so all of them
   * go through the same DownloadManager.
   */
  private DownloadManager updater;
  private PictureProgressBar progressBar;
  private TextView progressText;
  private AppVersion appVersion;
  /**
   * Either "UPDATEAPP" or "UPDATEDEVICE" selects the download; any other value starts nothing,
   * since every dispatch checks only these two strings.
   */
  private String updateType;
  private String bleUrl;

  @Override
  protected void handleIntent(Intent intent) {
    super.handleIntent(intent);
    updateType = intent.getStringExtra("UPDATE_TYPE");
    bleUrl = intent.getStringExtra("BLE_URL");
    appVersion = (AppVersion) intent.getSerializableExtra("appVersion");
    updater = new DownloadManager(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PermissionsChecker permissionsChecker = new PermissionsChecker(this);
      if (permissionsChecker.lacksPermissions(PermissionsActivity.PERMISSIONS)) {
        // The download is deferred here: onActivityResult starts it once PermissionsActivity
        // reports the permissions as granted.
        PermissionsActivity.startForResult(this, PermissionsActivity.REQUEST_CODE,
            PermissionsActivity.PERMISSIONS);
      } else {
        if (updateType.equals("UPDATEAPP")) {
          updater.downloadApp(this, appVersion);
        } else if (updateType.equals("UPDATEDEVICE")) {
          updater.downloadDevice(this, bleUrl);
        }
      }
    } else {
      if (updateType.equals("UPDATEAPP")) {
        updater.downloadApp(this, appVersion);
      } else if (updateType.equals("UPDATEDEVICE")) {
        updater.downloadDevice(this, bleUrl);
      }
    }
  }

  @Override
  public void onAppDownloaded(String path) {
    ScreenUtils.showToast(this, R.string.update_success);
    // finish only schedules the activity's end, so the installer call below still runs with this
    // activity as its context.
    finish();
    ApiUrls.installApk(this, path);
  }

  @Override
  public void onDownloadProgress(int progress) {
    progressBar.setProgress(progress);
    progressText.setText(progress + "%");
  }

  @Override
  public void onDownloadError(String message) {
    // The error message passed in is not shown; the user always sees the fixed network tip, and
    // confirming it closes the screen.
    showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content, R.string.ok,
        new TipDialog.OnConfirmListener() {
          @Override
          public void onConfirm() {
            finish();
          }
        });
  }

  @Override
  public void onAppDownloadFailed() {
    // With a network available the user gets retry or cancel; without one, only the network tip is
    // shown, and confirming it closes the screen.
    if (NetworkUtils.getInstance(this).isNetworkAvailable()) {
      // The dialog is posted through runOnUiThread, so it is shown on the main thread whichever
      // thread delivers this callback.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showConfirmDialog(R.string.download_failed, R.string.retry, R.string.cancel,
              new ErrorDialog.OnButtonClickListener() {

                @Override
                public void onNegativeClick() {
                  // confirmDialog is the instance kept by BaseActivity.showConfirmDialog, so this
                  // dismisses the dialog currently on screen.
                  confirmDialog.dismiss();
                  finish();
                }

                @Override
                public void onPositiveClick() {
                  // The bar and label are reset to 0% before the same download starts again, so
                  // progress from the failed attempt does not stay on screen.
                  progressBar.setProgress(0);
                  progressText.setText("0%");
                  if (updateType.equals("UPDATEAPP")) {
                    updater.downloadApp(ShowAppUpdateActivity.this, appVersion);
                  } else if (updateType.equals("UPDATEDEVICE")) {
                    updater.downloadDevice(ShowAppUpdateActivity.this, bleUrl);
                  }
                }
              });
        }
      });
    } else {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content, R.string.ok,
              new TipDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                  finish();
                }
              });
        }
      });
    }

  }

  @Override
  public void onDeviceDownloaded(String sd_path) {
    ScreenUtils.showToast(this, R.string.update_success);
    finish();
  }

  @Override
  public void onDeviceDownloadFailed() {
    // Same retry-or-tip handling as onAppDownloadFailed; a retry re-dispatches on updateType, so
    // it restarts whichever download type this screen was opened for.
    if (NetworkUtils.getInstance(this).isNetworkAvailable()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showConfirmDialog(R.string.download_failed, R.string.retry, R.string.cancel,
              new ErrorDialog.OnButtonClickListener() {

                @Override
                public void onNegativeClick() {
                  confirmDialog.dismiss();
                  finish();
                }

                @Override
                public void onPositiveClick() {
                  progressBar.setProgress(0);
                  progressText.setText("0%");
                  if (updateType.equals("UPDATEAPP")) {
                    updater.downloadApp(ShowAppUpdateActivity.this, appVersion);
                  } else if (updateType.equals("UPDATEDEVICE")) {
                    updater.downloadDevice(ShowAppUpdateActivity.this, bleUrl);
                  }
                }
              });
        }
      });
    } else {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showTipDialog(R.string.net_error_tip, R.string.net_error_tip_content, R.string.ok,
              new TipDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                  finish();
                }
              });
        }
      });
    }

  }

  @Override
  protected int getLayoutId() {
    return R.layout.quarinor_update_app_update;
  }

  @Override
  protected void initViews() {
    super.initViews();
    // titleBar is looked up by BaseActivity.onCreate from R.id.lay_title_bar before initViews
    // runs; hiding its left side removes the back action, matching the ignored back key.
    titleBar.setTitle(R.string.check_update);
    titleBar.setLeftVisible(false);
    progressBar = (PictureProgressBar) findViewById(R.id.picture_progressbar);
    progressBar.setPicture(R.mipmap.animation);
    progressText = (TextView) findViewById(R.id.tv_progress);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the permission request started in handleIntent is handled; other request codes, and
    // result codes other than granted or denied, are ignored.
    if (requestCode == PermissionsActivity.REQUEST_CODE) {
      switch (resultCode) {
        case PermissionsActivity.PERMISSIONS_GRANTED:
          if (updateType.equals("UPDATEAPP")) {
            updater.downloadApp(this, appVersion);
          } else if (updateType.equals("UPDATEDEVICE")) {
            updater.downloadDevice(this, bleUrl);
          }
          break;
        case PermissionsActivity.PERMISSIONS_DENIED:
          // Without the permissions, no download is attempted and the screen closes.
          finish();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Back is ignored while the update is running.
   */
  @Override
  public void onBackPressed() {
  }
}
