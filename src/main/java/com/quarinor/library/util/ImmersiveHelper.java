/*
 * Colours the status bar and can let an activity's content extend beneath it.
 */
package com.quarinor.library.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar colouring.
 */
public class ImmersiveHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        // The window draws the colour set by setStatusBarColor only while this flag is on.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Lets the content reach under a transparent status bar.
     */
    public static void applyImmersive(Activity activity) {
        setStatusBarColor(activity, Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN places content under the status bar; LAYOUT_STABLE keeps the layout
        // insets steady as bars show or hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
