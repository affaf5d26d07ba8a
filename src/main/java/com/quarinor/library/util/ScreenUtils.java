package com.quarinor.library.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and screen sizes.
 */
public class ScreenUtils {

    public static void showToast(Context context, int resId) {
        showTextToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        showTextToast(context, text);
    }

    public static void showTextToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
