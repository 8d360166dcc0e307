/*
 * Keeps the statistics context and info objects in static fields for other code to read. init must
 * run first, or they stay null.
 */
package com.fentenix.stat.core;

import android.content.Context;

import com.fentenix.stat.model.StatAppInfo;
import com.fentenix.stat.model.StatDeviceInfo;
import com.fentenix.stat.model.StatExtraInfo;
import com.fentenix.utils.Logger;

/**
 * Holds what the statistics are recorded against: the device, the merchant's app and extra info.
 */
public class StatReporter {

    public static Context sContext;
    public static StatDeviceInfo sDeviceInfo;
    public static StatAppInfo sAppInfo;
    public static StatExtraInfo sExtraInfo;

    public static void init(Context context, StatDeviceInfo deviceInfo, StatAppInfo appInfo, StatExtraInfo extraInfo) {
        // Holds the application context rather than the one passed in, so an activity is not kept
        // alive by this field.
        sContext = context.getApplicationContext();
        sDeviceInfo = deviceInfo;
        sAppInfo = appInfo;
        sExtraInfo = extraInfo;
        // A null deviceInfo throws here, after the fields are already set.
        Logger.info("statistics ready for app " + deviceInfo.appId + " on device " + deviceInfo.deviceId);
    }
}
