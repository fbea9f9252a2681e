/*
 * Static helpers that pick between API-level-dependent platform calls for clipping, HTML parsing
 * and activity state, plus display-cutout queries and settings. From O, the clip helpers build a
 * canvas-sized rectangle, combine it with the given path through Path.op, and clip with the
 * result, because the Region.Op overloads of clipPath are deprecated from O. Below O, they pass
 * the Region.Op directly. The cutout methods read the decor view's root insets and then the
 * cutout's bounding rects, checking by reflection that each method exists first. When any step is
 * missing they return zeros or false.
 */
package com.app.base.rom;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 只处理Android P定义的接口方法，或者一些已经由Google官方提供的接口，非特殊厂商的ROM方法
 */
public class AndroidP {

    public static void clipPath(Path path, Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path);
        }

    }

    /**
     * Removes the given path from the drawable area. Example: on a 100x100 canvas with a centered
     * 20x20 square path, drawing is allowed everywhere except inside that square.
     */
    public static void clipPathDIFFERENCE(Path path, Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Path path2 = new Path();
            path2.moveTo(0, 0);
            path2.lineTo(canvas.getWidth(), 0);
            path2.lineTo(canvas.getWidth(), canvas.getHeight());
            path2.lineTo(0, canvas.getHeight());
            path2.close();
            path2.op(path, Path.Op.DIFFERENCE);
            canvas.clipPath(path2);
        } else {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }
    }

    /**
     * From O, the XOR is taken against a rectangle built from the canvas width and height; below
     * O, Region.Op.XOR combines the path with the current clip instead.
     */
    public static void clipPathXOR(Path path, Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Path path2 = new Path();
            path2.moveTo(0, 0);
            path2.lineTo(canvas.getWidth(), 0);
            path2.lineTo(canvas.getWidth(), canvas.getHeight());
            path2.lineTo(0, canvas.getHeight());
            path2.close();
            path2.op(path, Path.Op.XOR);
            canvas.clipPath(path2);

        } else {
            canvas.clipPath(path, Region.Op.XOR);
        }
    }


    /**
     * Below O, REPLACE discards any earlier clip. From O, the one-argument call intersects with
     * the current clip.
     */
    public static void clipRect(Rect rect, Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipRect(rect);
        } else {
            canvas.clipRect(rect, Region.Op.REPLACE);
        }
    }

    /**
     * FROM_HTML_MODE_LEGACY on N and above gives the same parsing as the one-argument overload
     * used on older versions.
     */
    public static Spanned fromHtml(String htmlString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

    /**
     * 获取刘海屏尺寸
     *
     * @param window
     * @return int[] {宽度, 高度, 宽度, 高度}，每个刘海区域依次占两项
     */
    public static int[] getNotchSize(@NonNull Window window) {
        // The array has room for two rects, and its slots stay zero when no cutout info is found.
        // Rect i writes its width to index 2i and its height to 2i+1. Example: a rect with left
        // 400, right 680, top 0 and bottom 90 puts 280 in slot 0 and 90 in slot 1.
        int[] ret = new int[4];
        if (Rom.isAndroid28orAbove() && hasGetRootWindowInsetsMethod()) {
            // getRootWindowInsets returns null until the decor view is attached, so a call made
            // before that returns all zeros.
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if (windowInsets != null && hasGetDisplayCutoutMethod()) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null && hasGetBoundingRectsMethod()) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    for (int i = 0; rects != null && i < rects.size(); i++) {
                        Rect rect = rects.get(i);
                        ret[i * 2] = rect.right - rect.left;
                        ret[i * 2 + 1] = rect.bottom - rect.top;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * getDeclaredMethod throws when the method is absent; the exception is printed and the probe
     * returns false. Below API 28, no lookup is made.
     */
    private static boolean hasGetBoundingRectsMethod() {
        if (Rom.isAndroid28orAbove()) {
            try {
                DisplayCutout.class.getDeclaredMethod("getBoundingRects");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean hasGetDisplayCutoutMethod() {
        if (Rom.isAndroid28orAbove()) {
            try {
                WindowInsets.class.getDeclaredMethod("getDisplayCutout");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static boolean hasGetRootWindowInsetsMethod() {
        if (Rom.isAndroid28orAbove()) {
            try {
                View.class.getDeclaredMethod("getRootWindowInsets");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Unlike the method probes, this field probe does not check the API level itself; useNotchArea
     * checks it first.
     */
    private static boolean hasLayoutInDisplayCutoutModeField() {
        try {
            WindowManager.LayoutParams.class.getDeclaredField("layoutInDisplayCutoutMode");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否有刘海屏
     *
     * @param window
     * @return
     */
    public static boolean hasNotch(@NonNull Window window) {
        // True only when every guarded step succeeds and the cutout reports at least one bounding
        // rect.
        boolean ret = false;
        if (Rom.isAndroid28orAbove() && hasGetRootWindowInsetsMethod()) {
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if (windowInsets != null && hasGetDisplayCutoutMethod()) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null && hasGetBoundingRectsMethod()) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * isDestroyed exists only from JELLY_BEAN_MR1, so older versions can check only isFinishing.
     */
    public static boolean isActivityDestroyed(Activity mActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return mActivity.isFinishing() || mActivity.isDestroyed();
        } else {
            return mActivity != null && mActivity.isFinishing();
        }
    }

    /**
     * 开启刘海屏使用
     *
     * @param window
     * @param enable
     * @return
     */
    public static boolean useNotchArea(@NonNull Window window, boolean enable) {
        // Returns true when the cutout mode was applied; the vendor classes use a false result to
        // fall back to their own mechanism.
        if (Rom.isAndroid28orAbove() && hasLayoutInDisplayCutoutModeField()) {
            WindowManager.LayoutParams params = window.getAttributes();
            // 全屏显示，内容扩展到耳朵区域；左右上都可以
            params.layoutInDisplayCutoutMode = enable ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

            // Changes to the attributes take effect only once setAttributes hands them back to the
            // window.
            window.setAttributes(params);
            return true;
        }
        return false;
    }
}
