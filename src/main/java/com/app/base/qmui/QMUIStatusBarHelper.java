package com.app.base.qmui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.base.kikat.StatusBarCompat;

/**
 * Immersive status bar: the window draws under the status bar, which takes the given colour.
 * Callers pad their title bars by getStatusbarHeight().
 */
public class QMUIStatusBarHelper {

    /**
     * Drawing under the status bar needs Android 4.4 (KitKat) or later.
     */
    public static boolean supportTranslucent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void translucent(Activity activity, int color) {
        if (activity == null || !supportTranslucent()) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static int getStatusbarHeight(Context context) {
        return StatusBarCompat.getStatusBarHeight(context);
    }
}
