package com.ss.base;

import android.content.Context;

import lib.common.activity.BaseAppCompatActivity;

/**
 * Clears the views InputMethodManager still holds for a finished activity
 * (BaseAppCompatActivity.fixInputMethodManagerLeak does the work).
 */
public class InputMethodManagerLeakUtils {

    public static void fixInputMethodManagerLeak(Context destContext) {
        BaseAppCompatActivity.fixInputMethodManagerLeak(destContext);
    }
}
