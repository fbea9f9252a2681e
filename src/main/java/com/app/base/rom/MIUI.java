/*
 * Notch and navigation-bar helpers for the MIUI ROM. They read global settings and a system
 * property, and use the platform cutout API on API 28 and above. On older versions they add or
 * clear window extra flags through reflection. Each settings or reflection failure is printed and
 * yields false or no change.
 */
package com.app.base.rom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;

import com.app.base.PApp;

import java.lang.reflect.Method;

/**
 * @Desc MIUI的处理方式
 */
public class MIUI {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean forceHideNotch() {
        boolean b = false;
        try {
            Context context = PApp.getApp();
            // A missing setting counts as 0, so forced hiding is reported only when the value is
            // exactly 1.
            b = Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static boolean hasNotch(Window window) {
        return hasNotchWithAPI28(window) || hasNotch28Lower();
    }

    // ro.miui.notch 为 1 表示有刘海屏
    private static boolean hasNotch28Lower() {
        String value = Rom.getSystemProperty("ro.miui.notch");
        // The digit check keeps parseInt from getting non-numeric text; a null, empty or
        // non-numeric property returns false.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            return Integer.parseInt(value) == 1;
        }
        return false;
    }

    private static boolean hasNotchWithAPI28(Window window) {
        return Rom.isAndroid28orAbove() && AndroidP.hasNotch(window);
    }

    public static boolean isNavigationBarOpened() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A value of 0, which is also the default when unset, is read as the navigation
                // bar being shown. Below KITKAT the method returns false.
                int result = Settings.Global.getInt(PApp.getApp().getContentResolver(), "force_fsg_nav_bar", 0);
                return result == 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void useNotch28Lower(Window window, boolean enable) {
        try {
            String methodName = enable ? "addExtraFlags"
                    : "clearExtraFlags";
            // addExtraFlags and clearExtraFlags are looked up on Window by reflection and take one
            // int of combined flags.
            Method method = Window.class.getMethod(methodName,
                    int.class);
            method.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void useNotchArea(@NonNull Window window, boolean enable) {
        // The reflective path runs only when the platform cutout mode could not be set.
        if (!AndroidP.useNotchArea(window, enable)) {
            useNotch28Lower(window, enable);
        }
    }
}
