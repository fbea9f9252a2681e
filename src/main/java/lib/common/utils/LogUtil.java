package lib.common.utils;

import android.util.Log;

/**
 * Log lines of the other version, under one tag.
 */
public class LogUtil {
    private static final String TAG = "FReader";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
