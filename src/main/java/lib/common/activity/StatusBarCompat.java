/*
 * Colours the status bar across Android versions. From Lollipop it sets the window's status bar
 * colour directly, and skips this when the colour is -1. On KitKat it adds a plain View, as tall
 * as the status bar, to the content frame and fills it with the given colour or with colorPrimary.
 * Below KitKat it does nothing.
 */
package lib.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivex.reader.R;

public class StatusBarCompat {

    /**
     * Means "no colour given". As an ARGB int, -1 is also 0xFFFFFFFF, opaque white, so white
     * cannot be passed as a colour.
     */
    private static final int INVALID_VAL = -1;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void compat(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (statusColor != INVALID_VAL) {
                activity.getWindow().setStatusBarColor(statusColor);
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = activity.getResources().getColor(R.color.colorPrimary);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);

            color = statusColor != INVALID_VAL ? statusColor : color;
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            // Each call adds another View to the content frame.
            contentView.addView(statusBarView, params);
        }
    }

    public static void compat(Activity activity) {
        // Uses colorPrimaryDark as the default colour.
        compat(activity, activity.getResources().getColor(R.color.colorPrimaryDark));
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name and returns 0 if it is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavBarHeight(Context context) {
        // Reads the theme's actionBarSize attribute, which is 0 if unset, and recycles the
        // TypedArray after the single read.
        TypedArray actionbarSizeTypedArray = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int navBarHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        return navBarHeight;
    }
}
