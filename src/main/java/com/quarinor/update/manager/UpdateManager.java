/*
 * Runs version checks through AppVersionManager, turns each server result into at most one
 * CheckUpdateListener callback, and shows the loading and new-version dialogs. One shared
 * instance, created through the holder class, keeps the dialogs and latestVersion, so repeated
 * checks reuse them. checkAppVersion shows a loading dialog, dismisses it when any result arrives
 * and maps the result's ret code. checkBleFirmware maps the firmware response without a loading
 * dialog. showUpdateDialog is open to same-package callers that hold a found version.
 */
package com.quarinor.update.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quarinor.babylamp.common.views.LoadingDialog;
import com.quarinor.update.R;
import com.quarinor.update.activity.ShowAppUpdateActivity;
import com.quarinor.update.check.listener.CheckUpdateListener;
import com.quarinor.update.models.AppVersion;
import com.quarinor.update.models.BleFwRequest;
import com.quarinor.update.models.BleVersion;
import com.quarinor.update.models.CommonResponse;
import com.quarinor.update.network.AppVersionManager;
import com.quarinor.update.widget.MessageDialog;

public class UpdateManager {
    private Dialog updateDialog;

    private LoadingDialog loadingDialog;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Package-private so same-package callers can store a found version. In this class it is set
     * only when ret is 0.
     */
    AppVersion latestVersion;

    private UpdateManager() {

    }

    public static UpdateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void showLoading(Context context, int resid) {
        if (context == null) {
            return;
        }
        // A new dialog is built when none exists or when the caller's context differs from the
        // dialog's own. Otherwise the existing dialog is reused and only its message changes.
        if (loadingDialog == null || context != loadingDialog.getContext()) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    //do nothing
                }
            });
        }
        loadingDialog.setMessage(resid);
        // Showing the dialog only when it is hidden keeps repeated calls from showing it twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    void showUpdateDialog(final Context context, final AppVersion version) {
        // Returns while a dialog is showing, so a second found version arriving during that time
        // is ignored.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }

        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        builder.setTitle(
                String.format(context.getString(
                        R.string.update_app_found_new_version_title), version.getVerName()));
        builder.setMessage(version.getVerInfos());
        // Calls setEnabled(false) on the UpdateManager in com.quarinor.update, a different class
        // from this one, each time the dialog is built.
        com.quarinor.update.UpdateManager.getInstance().setEnabled(false);
        builder.setNegativeButton(
                R.string.update_app_ignore_this_version, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(
                R.string.update_app_upgrade_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, ShowAppUpdateActivity.class);
                        intent.putExtra("appVersion", version);
                        intent.putExtra("UPDATE_TYPE", "UPDATEAPP");
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });
        updateDialog = builder.create();
        // Not cancelable, so only the two buttons close it. The upgrade button passes the version
        // to ShowAppUpdateActivity with the type "UPDATEAPP".
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void checkBleFirmware(final Context context,
                                 final CheckUpdateListener callback, BleFwRequest fwRequest) {
        // No loading dialog is shown here, and each response leads to at most one listener call.
        AppVersionManager.getInstance(context).checkBleVersion(fwRequest,
                new AppVersionManager.VersionCallback() {
            @Override
            public void onResult(Object object) {
                CommonResponse deviceResponse =
                        (object instanceof CommonResponse) ? (CommonResponse) object : null;
                // The network error string is compared first; otherwise it would fall into the
                // null branch and clear the device list.
                // message delivered instead of a response when the network is unreachable
                if ("无法连接，请检查网络".equals(object)) {
                    callback.onCheckError(object.toString());
                } else {
                    // A null here means the result was not a CommonResponse, and it clears the
                    // device list.
                    if (deviceResponse == null) {
                        callback.clearDevices();
                    } else if (deviceResponse.isSuccess()) {
                        // The data is cast to BleVersion. A degree of "1" reports new firmware,
                        // "0" reports up to date, and any other degree calls nothing.
                        if (((BleVersion) deviceResponse.getData()).getFwDegree().equals("1")) {
                            callback.onDeviceVersionFound(
                                    (BleVersion) deviceResponse.getData());
                        } else if (((BleVersion) deviceResponse.getData()).getFwDegree()
                                .equals("0")) {
                            callback.onDeviceUpToDate((BleVersion) deviceResponse.getData());
                        }
                    } else if (deviceResponse.getError().equals("121")) {
                        callback.onDeviceUpToDate((BleVersion) deviceResponse.getData());
                    } else if (deviceResponse.getError().equals("12")) {
                        callback.clearDevices();
                    }
                }
            }
        });
    }

    public void checkAppVersion(final Context context,
                                final CheckUpdateListener callback, String appId, String channel,
                                String versionCode) {
        // A null callback skips the whole check, including the loading dialog.
        if (callback != null) {
            showLoading(context, R.string.update_checking);
            AppVersionManager.getInstance(context).checkAppVersion(appId, channel, versionCode,
                    new AppVersionManager.VersionCallback() {
                        @Override
                        public void onResult(Object object) {
                            // Dismissed first, so every result path, whether error or success,
                            // removes the loading dialog.
                            dismissLoading();
                            AppVersion appVersion =
                                    (object instanceof AppVersion) ? (AppVersion) object : null;
                            // message delivered instead of a version when the network is unreachable
                            if ("无法连接，请检查网络".equals(object)) {
                                callback.onCheckError(object.toString());
                            } else {
                                if (appVersion == null) {
                                    callback.onCheckFailed();
                                } else {
                                    // ret 0 stores and reports the new version, 1 reports already
                                    // latest, and any other value reports a failed check.
                                    switch (appVersion.getRet()) {
                                        case 0:
                                            latestVersion = appVersion;
                                            callback.onAppVersionFound(latestVersion);
                                            break;
                                        case 1:
                                            callback.onAlreadyLatest();
                                            break;
                                        default:
                                            callback.onCheckFailed();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, on the first getInstance call. Java class
         * initialization runs this only once, even across threads.
         */
        private static UpdateManager INSTANCE = new UpdateManager();
    }
}
