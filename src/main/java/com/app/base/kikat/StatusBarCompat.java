/*
 * Sets the activity's status bar color and works out the status bar's pixel height. On API 21 and
 * up it colors the window's status bar directly. On API 19–20 it appends a colored view of
 * status-bar height to the content container instead. The height is read through reflection from
 * the platform's internal dimension resources, kept in a static field after the first call, and
 * falls back to 25dp.
 */
package com.app.base.kikat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.qmui.QMUIDeviceHelper;
import com.app.base.utils.UIUtils;
import com.milevia.reader.R;

import java.lang.reflect.Field;

public class StatusBarCompat {
    private static final int STATUSBAR_TYPE_DEFAULT=0;
    private static final int STATUSBAR_TYPE_MIUI=1;
    private static final int STATUSBAR_TYPE_FLYME=2;
    private static final int STATUSBAR_TYPE_ANDROID6=3;
    private static final int STATUS_BAR_DEFAULT_HEIGHT_DP = 25;
    /**
     * When left at -1 the fallback height uses UIUtils.dp2px; otherwise the height is this value
     * times 25, rounded.
     */
    public static float sVirtualDensity = -1;
    public static float sVirtualDensityDpi = -1;
    private static final int INVALID_VAL = -1;
    private static Integer sTransparentValue;

    private static int sStatusbarHeight=INVALID_VAL;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void compat(Activity activity, int statusColor) {
        // A statusColor of -1 keeps colorPrimary, and -1 is also the int for opaque white, so
        // passing white yields colorPrimary.
        int color= activity.getResources().getColor(R.color.colorPrimary);
        if(statusColor!=INVALID_VAL){
            color=statusColor;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT <Build.VERSION_CODES.LOLLIPOP){
            // Each call adds another view as the last child, sized to the full width and the
            // status bar height.
            ViewGroup contentView= (ViewGroup) activity.findViewById(android.R.id.content);
            View statusBarView=new View(activity);
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView,lp);
        }

    }
    public static int getStatusBarHeight(Context context) {
        // Once computed, the height is reused, including a tablet result of 0, because only -1
        // triggers a new lookup.
        if (sStatusbarHeight == INVALID_VAL) {
            initStatusBarHeight(context);
        }
        return sStatusbarHeight;
    }
    private static void initStatusBarHeight(Context context) {
        Class c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        try {
            // The internal R$dimen fields hold resource ids; Meizu devices try
            // status_bar_height_large first and fall back to status_bar_height if it is absent.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            if(QMUIDeviceHelper.isMeizu()) {
                try {
                    field = c.getField("status_bar_height_large");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (field == null) {
                field = c.getField("status_bar_height");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (field != null && obj != null) {
            try {
                // The field's int value is the resource id, which is then resolved to pixels for
                // this context.
                x = Integer.parseInt(field.get(obj).toString());
                sStatusbarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Tablets whose reported height exceeds 25dp get 0 instead.
        if (QMUIDeviceHelper.isTablet(context) && sStatusbarHeight > UIUtils.dp2px(STATUS_BAR_DEFAULT_HEIGHT_DP)) {
            sStatusbarHeight = 0;
        } else if (sStatusbarHeight <= 0) {
            if (sVirtualDensity == -1) {
                sStatusbarHeight = UIUtils.dp2px(STATUS_BAR_DEFAULT_HEIGHT_DP);
            } else {
                // Example: a virtual density of 3.0 gives 3.0 × 25 + 0.5 = 75.5, truncated to 75
                // px.
                sStatusbarHeight = (int) (sVirtualDensity * STATUS_BAR_DEFAULT_HEIGHT_DP + 0.5f);
            }
        }
    }

    public static void compat(Activity activity) {
        compat(activity, activity.getResources().getColor(R.color.colorPrimary));
    }
}
