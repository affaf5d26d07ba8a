package com.quarinor.library.util;

import android.content.Context;

/**
 * Looks resources up by name at run time.
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
