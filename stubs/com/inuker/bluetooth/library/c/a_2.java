// Stand-in for the Bluetooth LE client library: its log.
package com.inuker.bluetooth.library.c;

import android.util.Log;

public class a_2 {

    private static final String TAG = "BluetoothLog";

    public static void a(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
