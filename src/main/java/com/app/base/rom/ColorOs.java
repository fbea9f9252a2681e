/*
 * Notch handling for the ColorOs ROM: API 28 and above defer to AndroidP, while older versions
 * return a fixed size and check a system feature.
 */
package com.app.base.rom;

import android.content.Context;
import android.view.Window;

import com.app.base.PApp;

/**
 * @Desc Oppo的处理方式
 */
public class ColorOs {

    public static int[] getNotchSize(Window window) {
        if (Rom.isAndroid28orAbove()) {
            return AndroidP.getNotchSize(window);
        } else {
            return new int[]{324, 80};
        }
    }

    public static boolean hasNotch(Window window) {
        // The platform check runs first, and the feature check runs only when it returns false.
        return hasNotchWithAPI28(window) || hasNotch28Lower();
    }

    private static boolean hasNotch28Lower() {
        Context context = PApp.getApp();
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchWithAPI28(Window window) {
        return Rom.isAndroid28orAbove() && AndroidP.hasNotch(window);
    }

}
