/*
 * Captures the system screen-off timeout once and later writes it back, with static state shared
 * by the two calls. setSystemSleepTime must run first: it reads the timeout into SLEEPTIME and
 * marks it captured. restoreSleepTime writes that value only while it is marked, then clears the
 * mark so the next capture reads again.
 */
package lib.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SystemSleepUtils {
    private static boolean isGetedInit = false;
    private static int SLEEPTIME = -1;
    /**
     * Cleared when a capture throws, for example when the timeout setting is absent. Nothing sets
     * it back, so from then on restores on API 23 and up are skipped for the rest of the process.
     */
    private static boolean isFlag = true;

    /**
     * 还原屏幕时间
     *
     * @param context
     */
    public static void restoreSleepTime(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isFlag && isGetedInit) {
                    // From API 23, writing system settings needs the user-granted permission.
                    // Without it the value stays marked, and a later call can retry.
                    if (Settings.System.canWrite(context)) {
                        Settings.System.putInt(context.getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT, SLEEPTIME);
                        isGetedInit = false;
                    }
                }
            } else {
                if (isGetedInit) {
                    Settings.System.putInt(context.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, SLEEPTIME);
                    isGetedInit = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统睡眠时间
     *
     * @param context
     */
    public static void setSystemSleepTime(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isGetedInit) {
                    if (Settings.System.canWrite(context)) {//有了修改系统设置的权限
                        SLEEPTIME = Settings.System.getInt(context.getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT);
                        isGetedInit = true;
                    }
                }
            } else {
                if (!isGetedInit) {
                    SLEEPTIME = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                    isGetedInit = true;
                }
            }
        } catch (Exception e) {
            isFlag = false;
            e.printStackTrace();
        }

    }
}
