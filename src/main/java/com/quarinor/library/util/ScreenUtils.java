/*
 * Shows short or long toasts, reads the screen's pixel size from the display metrics and pads
 * numbers to two digits. Every short toast, whether from a resource id or from text, ends in
 * showTextToast.
 */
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

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String text) {
        showTextToast(context, text);
    }

    public static void showSuccessToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showTextToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A number as at least two digits: 7 gives "07".
     */
    public static String formatTwoDigits(int number) {
        // The width of 2 counts a minus sign, so -5 stays "-5", while 123 keeps all three digits.
        return String.format("%02d", number);
    }
}
