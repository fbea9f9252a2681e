/*
 * Returns the current wall-clock time as whole Unix seconds, dropping the milliseconds.
 */
package com.app.base.utils;

public class TimeUtil {
    public static long getTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

}
