/*
 * Entry point that detects which vendor ROM is running and dispatches notch queries and settings
 * to the matching vendor class, falling back to AndroidP on API 28 and above. Detection reads a
 * vendor system property through a getprop child process. Nothing is cached, so each dispatch may
 * spawn several processes. The order of the checks decides which class wins if more than one
 * property is set. The version helpers compare Build.VERSION.SDK_INT against fixed API levels.
 */
package com.app.base.rom;

import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @Desc 处理各类ROM的统一入口类
 */
public class Rom {

    //    华为
    private static String EMUI_ROM_VERSION = "ro.build.version.emui";
    //    小米
    private static String MIUI_ROM_VERSION = "ro.miui.ui.version.code";
    //    VIVO
    private static String VIVO_ROM_VERSION = "ro.vivo.os.version";
    //    oppo
    private static String OPPO_ROM_VERSION = "ro.build.version.opporom";

    /**
     * 通过 getprop 获取各个厂商独特的系统属性
     *
     * @param key 参数的key
     * @return 属性值，读取失败时为null
     */
    static String getSystemProperty(String key) {
        String value = null;
        BufferedReader reader = null;
        Process process = null;
        try {
            // Runs getprop as a child process and reads only the first line of its output.
            process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()), 1024);
            // If no line is read, readLine returns null and the exception from trim is caught by
            // the general handler, so value stays null.
            value = reader.readLine().trim();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader and the process are released on every path, including after an exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return value;
    }

    /**
     * 是否开启了强制隐藏刘海屏
     *
     * @return 是否强制隐藏
     */
    public static boolean forceHideNotch() {
        // Only EMUI and MIUI are checked; any other ROM reports false.
        if (isEmui()) {
            return EMUI.forceHideNotch();
        } else if (isMiui()) {
            return MIUI.forceHideNotch();
        } else {
            // 其它ROM待实现  （现在暂时不处理）
            return false;
        }
    }

    /**
     * 是否有刘海屏
     *
     * @param window 窗口
     * @return
     */
    public static boolean hasNotch(@NonNull Window window) {
        boolean ret = false;
        // Checks stop at the first ROM that matches, and each check is a separate getprop call. An
        // unmatched ROM below API 28 reports false.
        if (isEmui()) {
            ret = EMUI.hasNotch(window);
        } else if (isMiui()) {
            ret = MIUI.hasNotch(window);
        } else if (isOppo()) {
            ret = ColorOs.hasNotch(window);
        } else if (isVivo()) {
            ret = FuntouchOs.hasNotch(window);
        } else if (isAndroid28orAbove()) {
            ret = AndroidP.hasNotch(window);
        }
        return ret;
    }

    public static boolean isAndroid19orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroid21orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroid23orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid28orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * 是否是EMUI系统
     *
     * @return 是否是EMUI设备
     */
    public static boolean isEmui() {
        String _Value = Rom.getSystemProperty(EMUI_ROM_VERSION);
        // True for any non-empty property value; the value itself is not parsed.
        return !TextUtils.isEmpty(_Value) ? true : false;
    }

    public static boolean isFlyme() {
        // Unlike the other detectors, this one reads Build.DISPLAY rather than a system property.
        String device = Build.DISPLAY;
        return device != null ? !TextUtils.isEmpty(device) && device.contains("Flyme") : false;
    }

    /**
     * 是否是MIUI系统
     *
     * @return 是否是MIUI系统
     */
    public static boolean isMiui() {
        String _Value = Rom.getSystemProperty(MIUI_ROM_VERSION);
        return !TextUtils.isEmpty(_Value) ? true : false;
    }

    public static boolean isOppo() {
        String _Value = Rom.getSystemProperty(OPPO_ROM_VERSION);
        return !TextUtils.isEmpty(_Value) ? true : false;
    }

    public static boolean isVivo() {
        String _Value = Rom.getSystemProperty(VIVO_ROM_VERSION);
        return !TextUtils.isEmpty(_Value) ? true : false;
    }

    /**
     * 使用刘海区域  一些厂商可能提供这种选项
     *
     * @param window
     * @param enable
     */
    public static void useNotchArea(@NonNull Window window, boolean enable) {
        // Only EMUI and MIUI get vendor handling here. Other ROMs take the AndroidP path on API 28
        // and above and get no change below it.
        if (isEmui()) {
            EMUI.useNotchArea(window, enable);
        } else if (isMiui()) {
            MIUI.useNotchArea(window, enable);
        } else if (isAndroid28orAbove()) {
            AndroidP.useNotchArea(window, enable);
        }
    }
}
