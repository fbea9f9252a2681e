/*
 * Notch handling for the FuntouchOs ROM, in the same shape as ColorOs. API 28 and above use
 * AndroidP, while older versions return a fixed size converted from dp and probe a vendor feature
 * flag through reflection.
 */
package com.app.base.rom;

import android.view.Window;

import com.app.base.utils.UIUtils;

import java.lang.reflect.Method;

/**
 * @Desc Vivo的处理方式
 */
public class FuntouchOs {

    //    获取刘海的信息
    public static int[] getNotchSize(Window window) {
        if (Rom.isAndroid28orAbove()) {
            return AndroidP.getNotchSize(window);
        } else {
            // The sizes are given in dp and converted to pixels, so they scale with screen
            // density.
            return new int[]{UIUtils.dp2px(100f), UIUtils.dp2px(27f)};
        }
    }

    public static boolean hasNotch(Window window) {
        return hasNotchWithAPI28(window) || hasNotch28Lower();
    }

    private static boolean hasNotch28Lower() {
        boolean ret = false;
        try {
            Class cls = Class.forName("android.util.FtFeature");
            Method isFeatureSupport = cls.getMethod("isFeatureSupport", int.class);
            // A static method called by reflection; any failure, including a missing class, leaves
            // the result false.
            ret = (Boolean) isFeatureSupport.invoke(cls, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchWithAPI28(Window window) {
        return Rom.isAndroid28orAbove() && AndroidP.hasNotch(window);
    }
}
