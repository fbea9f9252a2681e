package com.app.base.qmui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class QMUIDeviceHelper {

    /**
     * Meizu phones (Flyme) name themselves in the brand, the maker or the build display string.
     */
    public static boolean isMeizu() {
        return contains(Build.BRAND, "meizu") || contains(Build.MANUFACTURER, "meizu")
                || contains(Build.DISPLAY, "flyme");
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(part);
    }
}
