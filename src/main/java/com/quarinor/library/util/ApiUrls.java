package com.quarinor.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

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
