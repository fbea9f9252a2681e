/*
 * Passes single-argument error logs to the two-argument form with a fixed tag.
 */
package com.app.base.utils;

public class LogUtil {
    private final static String Tag = "PREADER3";

    public static void e(String msg) {
        e(Tag, msg);
    }

    // Logging is disabled.
    public static void e(String tag, String msg) {
    }
}
