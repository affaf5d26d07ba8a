package com.quarinor.update.manager;

import android.content.Context;

import com.quarinor.update.models.AppVersion;
import com.quarinor.update.network.AppVersionManager;

// Shows the update dialog when the server reports a newer app version.
class UpdateDialogCallback implements AppVersionManager.VersionCallback {
    Context context;
    UpdateManager manager;

    @Override
    public void onResult(Object result) {
        // Any result that is not an AppVersion, such as the network error string, shows no dialog.
        AppVersion appVersion = (result instanceof AppVersion) ? (AppVersion) result : null;
        if (appVersion != null) {
            switch (appVersion.getRet()) {
                case 0:
                    manager.latestVersion = appVersion;
                    manager.showUpdateDialog(context, manager.latestVersion);
                    break;
                // Every ret other than 0 is ignored, so no dialog appears.
                default:
                    break;
            }
        }
    }
}
