/*
 * Keeps a time value in AppSettings that only moves forward. If the device clock is set back,
 * getSystemTime keeps returning the later saved time.
 */
package com.milevia.xw.ui.util;

import android.content.Context;

/**
 * 本地过期时间
 */

public final class LocalExpiredDateUtil {
    public static long getSystemTime(final Context context) {
        // 当前系统时间
        long time = System.currentTimeMillis();

        // 读取保存的时间记录
        long xx = AppSettings.getInstance().readLong("ExpiredDateUtil_save_time", -1);
        // For example, with 1000 saved and a current time of 900, this returns 1000 and saves
        // nothing; with a current time of 1200, it saves and returns 1200.
        if (xx > time) {
            // 保存的时间晚于当前时间，返回保存的时间
            return xx;
        } else {
            // 否则用当前系统时间并更新保存的时间
            AppSettings.getInstance().saveLong("ExpiredDateUtil_save_time", time);
            return time;
        }
    }

    public static void init(final Context context) {
        long time = System.currentTimeMillis();

        // 读取保存的时间记录
        long xx = AppSettings.getInstance().readLong("ExpiredDateUtil_save_time", -1);
        // Only raises the saved value, so a saved time ahead of the clock is kept.
        if (xx < time) {
            AppSettings.getInstance().saveLong("ExpiredDateUtil_save_time", time);
        }
    }
}
