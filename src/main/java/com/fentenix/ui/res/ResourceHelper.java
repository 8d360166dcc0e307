package com.fentenix.ui.res;

import android.content.Context;

/**
 * Reads the SDK's resources by name, as they are merged into the merchant's app.
 */
public class ResourceHelper {

    public static String getString(Context context, String name) {
        // An unknown name gives identifier 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
