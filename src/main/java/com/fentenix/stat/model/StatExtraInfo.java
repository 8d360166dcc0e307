package com.fentenix.stat.model;

/**
 * Six free values recorded beside the device and app info.
 */
public class StatExtraInfo {

    public final String[] values;

    public StatExtraInfo(String... values) {
        // Keeps the varargs array itself, so an array passed in directly stays shared with the
        // caller.
        this.values = values;
    }
}
