package com.quarinor.library.util;

import android.content.Context;

/**
 * Converts between density-independent pixels and pixels.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
