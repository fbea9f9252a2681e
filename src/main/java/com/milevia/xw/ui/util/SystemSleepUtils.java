/*
 * Captures the system screen-off timeout once and later writes it back. setSystemSleepTime only
 * reads the current timeout into SLEEPTIME and sets isGetedInit; restoreSleepTime writes SLEEPTIME
 * back and clears the flag. The pair must therefore run in that order, and the next set captures a
 * fresh value. On Android M and later, both steps need Settings.System.canWrite, and restore also
 * needs isFlag, which any exception while capturing turns off for the rest of the process.
 */
package com.milevia.xw.ui.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

//系统锁屏时间设置
public class SystemSleepUtils {
    /**
     * Holds -1 until a timeout has been captured; it is only meaningful while isGetedInit is true.
     */
    private static int SLEEPTIME = -1;
    private static boolean isGetedInit = false;
    private static boolean isFlag = true;

    public static void restoreSleepTime(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Skipped silently when write permission is missing, leaving isGetedInit set so a
                // later call can still restore.
                if (isFlag &&
                        isGetedInit &&
                        Settings.System.canWrite(context)) {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, SLEEPTIME);
                    isGetedInit = false;
                }
            } else {
                // Before M no permission check is made; a failed write is caught below.
                if (isGetedInit) {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, SLEEPTIME);
                    isGetedInit = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setSystemSleepTime(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Repeated calls keep the first captured value until restoreSleepTime clears the
                // flag.
                if (!isGetedInit &&
                        Settings.System.canWrite(context)) {
                    // getInt without a default throws SettingNotFoundException when the setting is
                    // absent, which reaches the catch below.
                    SLEEPTIME = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                    isGetedInit = true;
                }
            } else {
                if (!isGetedInit) {
                    SLEEPTIME = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                    isGetedInit = true;
                }
            }
        } catch (Exception e) {
            // Nothing resets isFlag, so after this, restoreSleepTime never writes on M and later.
            isFlag = false;
            e.printStackTrace();
        }
    }

}
