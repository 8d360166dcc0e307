package com.fentenix.utils;

import android.os.SystemClock;

/**
 * Times a session from the SDK's init to each payment's start.
 */
public class SessionTimer {

    private static long sInitTime;

    public static void onInit() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        // Without onInit, onPayStart reports time since boot.
        sInitTime = SystemClock.elapsedRealtime();
    }

    public static void onPayStart() {
        Logger.info("pay started " + (SystemClock.elapsedRealtime() - sInitTime) + " ms after init");
    }
}
