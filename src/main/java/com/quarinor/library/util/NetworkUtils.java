/*
 * Reports whether the device has a connected active network, asking the system
 * ConnectivityManager.
 */
package com.quarinor.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a working network connection.
 */
public class NetworkUtils {
    private final ConnectivityManager connectivityManager;

    private NetworkUtils(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtils getInstance(Context context) {
        // Each call builds a new object around the application-wide connectivity service.
        return new NetworkUtils(context);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }
}
