/*
 * Notch support for the EMUI ROM. It reads a secure setting for forced notch hiding, and it
 * detects a notch through the platform API or a reflectively called vendor utility. It enables
 * notch layout through the platform cutout mode or, when that cannot be set, through a vendor
 * layout-params wrapper reached by reflection. Reflection failures are printed and treated as no
 * notch or no change.
 */
package com.app.base.rom;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.app.base.PApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * @Desc 华为的处理方式
 */
public class EMUI {

    public static boolean forceHideNotch() {
        Context context = PApp.getApp();
        // A missing setting defaults to 0, so only an explicit 1 counts as forced hiding.
        return Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 1;
    }

    public static boolean hasNotch(@NonNull Window window) {
        return hasNotchWithAPI28(window) || hasNotch28Lower();
    }


    private static boolean hasNotch28Lower() {
        boolean ret = false;
        try {
            Class cls = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            Method get = cls.getMethod("hasNotchInScreen");
            // The class object is passed as the receiver; for a static method, invoke ignores the
            // receiver.
            ret = (Boolean) get.invoke(cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean hasNotchWithAPI28(Window window) {
        return Rom.isAndroid28orAbove() && AndroidP.hasNotch(window);
    }

    private static void useNotch28Lower(Window window, boolean enable) {
        try {
            Class cls;
            WindowManager.LayoutParams attrs = window.getAttributes();
            cls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Method method = null;
            if (enable) {
                method = cls.getMethod("addHwFlags", int.class);
            } else {
                method = cls.getMethod("clearHwFlags", int.class);
            }
            Constructor con = cls.getConstructor(WindowManager.LayoutParams.class);
            // The wrapper is built around the window's current LayoutParams object, and the flag
            // is added or cleared through that wrapper.
            Object lpExObj = con.newInstance(attrs);
            method.invoke(lpExObj, 0x00010000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void useNotchArea(@NonNull Window window, boolean enable) {
        // Falls back only when the platform call returned false, that is below API 28 or when the
        // cutout-mode field is absent.
        if (!AndroidP.useNotchArea(window, enable)) {
            useNotch28Lower(window, enable);
        }
    }

}
