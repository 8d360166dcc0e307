/*
 * Writes every message to the platform log under the single tag fentenix, at debug, info or error
 * level.
 */
package com.fentenix.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "fentenix";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
