/*
 * Immutable device description for statistics, set once in the constructor. StatReporter.init logs
 * its appId and deviceId when the statistics are set up.
 */
package com.fentenix.stat.model;

public class StatDeviceInfo {

    public final String channelId;
    public final String sdkVersion;
    public final String deviceId;
    public final String appId;
    public final String deviceType;

    public StatDeviceInfo(String channelId, String sdkVersion, String deviceId, String appId, String deviceType) {
        this.channelId = channelId;
        this.sdkVersion = sdkVersion;
        this.deviceId = deviceId;
        this.appId = appId;
        this.deviceType = deviceType;
    }
}
