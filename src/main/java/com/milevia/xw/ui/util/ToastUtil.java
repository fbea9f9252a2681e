/*
 * Public class over the package-private CommonToast. Each of its four static overloads hides the
 * matching parent method and forwards the same arguments, so code outside this package can show
 * toasts.
 */
package com.milevia.xw.ui.util;

import android.content.Context;

public class ToastUtil extends CommonToast {

    public static void showToast(int msg) {
        CommonToast.showToast(msg);
    }

    public static void showToast(Context context, CharSequence msg) {
        CommonToast.showToast(context, msg);
    }

    public static void showToast(Context context, CharSequence msg, boolean isShowLong) {
        CommonToast.showToast(context, msg, isShowLong);
    }

    public static void showToast(String msg) {
        CommonToast.showToast(msg);
    }
}
