/*
 * Measures the time between startOpen and endOpen using one static start time and, when sIsShow is
 * set, shows the difference in a long toast. Calls must pair up in order, because a second
 * startOpen before endOpen overwrites the first start.
 */
package com.milevia.xw.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.milevia.ui.XApp;

/**
 * 用于统计一本书的打开的时间
 */

public class OpenBookTimeUtil {
    private static boolean sIsShow = false;
    private static long startTime = 0;
    private static Handler sHandler = null;

    public static void startOpen(long time) {
        startTime = time;
    }

    public static void endOpen(long time) {
        // For example, startOpen(1000) followed by endOpen(1350) gives 350. The toast labels this
        // value as milliseconds.
        long curTime = (time - startTime);
        toast(curTime);
    }

    private static void toast(final long millis) {
        if (sIsShow) {
            // The handler is created lazily on the main looper; CommonToast then posts again to
            // its own handler.
            if (sHandler == null) {
                sHandler = new Handler(Looper.getMainLooper());
            }
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonToast.showToastForLongTime(XApp.getInstance(), "共使用 " + millis+" 毫秒");
                }
            });
        }
    }
}
