package com.quarinor.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.quarinor.babylamp.R;

import java.io.File;

/**
 * Server addresses and the app's own version facts.
 */
public class ApiUrls {

    /**
     * Makes sure a server address ends with "/", so paths can be appended to it.
     */
    public static String buildUrl(String serverAddress) {
        return serverAddress.endsWith("/") ? serverAddress : serverAddress + "/";
    }

    /**
     * The update server: app versions and the files to download.
     */
    public static String getAppUpdateUrl(Context context) {
        return buildUrl(context.getString(R.string.update_server_address));
    }

    /**
     * The update server: lamp firmware versions.
     */
    public static String getBleUpgradeUrl(Context context) {
        return buildUrl(context.getString(R.string.update_server_address));
    }

    /**
     * The update server: device firmware versions.
     */
    public static String getUpgradeUrl(Context context) {
        return buildUrl(context.getString(R.string.update_server_address));
    }

    /**
     * The CHANNEL meta-data of the manifest, "" when missing.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Hands the downloaded APK to the system's installer.
     */
    public static void installApk(Context context, String apkPath) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
