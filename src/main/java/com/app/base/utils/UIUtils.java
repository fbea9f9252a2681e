/*
 * Converts between dp, sp and pixels using the application's display metrics. Each result is
 * rounded by adding 0.5 and then truncating.
 */
package com.app.base.utils;

import android.util.DisplayMetrics;

import com.app.base.PApp;

public class UIUtils {
    public static int dp2px(float dp) {
        DisplayMetrics metrics = PApp.getApp()
                .getResources()
                .getDisplayMetrics();
        // Example: density 2.75 and 10 dp give 27.5 + 0.5 = 28.0, so 28 px.
        return (int) ((metrics.density * dp) + 0.5f);
    }

    public static int sp2px(float sp) {
        DisplayMetrics metrics = PApp.getApp()
                .getResources()
                .getDisplayMetrics();
        // scaledDensity also reflects the user's font-size setting, so sp results change with it,
        // not only with screen density.
        return (int) ((metrics.scaledDensity * sp) + 0.5f);
    }

    public static int px2dp(float px) {
        DisplayMetrics metrics = PApp.getApp()
                .getResources()
                .getDisplayMetrics();
        return (int) ((px / metrics.density) + 0.5f);
    }

    public static int px2sp(float px) {
        DisplayMetrics metrics = PApp.getApp()
                .getResources()
                .getDisplayMetrics();
        return (int) ((px / metrics.scaledDensity) + 0.5f);
    }
}
