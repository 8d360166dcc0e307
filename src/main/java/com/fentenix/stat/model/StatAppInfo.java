/*
 * Immutable app description for statistics. Every field, including the version code and first
 * install time, is kept as a string exactly as passed.
 */
package com.fentenix.stat.model;

public class StatAppInfo {

    public final String appName;
    public final String packageName;
    public final String versionCode;
    public final String firstInstallTime;
    public final String channel;

    public StatAppInfo(String appName, String packageName, String versionCode, String firstInstallTime, String channel) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.firstInstallTime = firstInstallTime;
        this.channel = channel;
    }
}
