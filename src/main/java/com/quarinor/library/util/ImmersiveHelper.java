package com.quarinor.library.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Status bar colouring.
 */
public class ImmersiveHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
