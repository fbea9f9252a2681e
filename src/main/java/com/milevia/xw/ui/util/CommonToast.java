/*
 * Shows every toast through one shared Toast with a custom, centered TextView, built lazily from
 * the application context on first display. Each showToast overload stores the text and duration
 * in static fields and then runs showRunnable on the main looper: directly when the
 * CharSequence/boolean overload is already on that thread, otherwise by posting to sHandler. The
 * runnable reads sMsg and showLong when it runs, so a later call overwrites what a pending post
 * will display.
 */
package com.milevia.xw.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.milevia.reader.R;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

/**
 * Toast提示工具类
 */
class CommonToast {
    /**
     * Bound to the main looper so that posts from any thread reach the UI thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void cancel() {
        // Does nothing until the first toast has been built.
        if (sToast != null) {
            sToast.cancel();
        }
    }

    public static void showToast(Context context, CharSequence msg) {
        showToast(context, msg, false);
    }

    public static void showToastForLongTime(Context context, CharSequence msg) {
        showToast(context, msg, true);
    }

    public static void showToast(int resId) {
        String msg = XApp.getInstance().getResources().getString(resId);
        showToast(XApp.getInstance(), msg);
    }

    public static void showToast(String msg) {
        showToast(XApp.getInstance(), msg);
    }

    private static CharSequence sMsg;
    private static boolean showLong;

    public static void showToast(CharSequence msg, boolean isShowLong) {
        sMsg = msg;
        showLong = isShowLong;
        // Runs inline on the main thread so the toast appears at once; other threads must post,
        // because views may only be touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(showRunnable);
        } else {
            showRunnable.run();
        }
    }

    public static void showToast(Context context, CharSequence msg, boolean isShowLong) {
        sMsg = msg;
        showLong = isShowLong;
        // Always posts, even on the main thread, so the toast is shown only after the current
        // main-thread work returns.
        sHandler.post(showRunnable);
    }

    private static Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Lazily builds the single Toast and its TextView; every later run reuses them.
            if (null == sToast) {
                sToast = new Toast(XApp.getInstance());

                mToastTxtView = (TextView) LayoutInflater.from(XApp.getInstance()).inflate(R.layout.common_toast_layout, null);

                // Caps the width at 80% of the screen width, rounded; for example, a width of 1080
                // gives 864.
                mToastTxtView.setMaxWidth(Math.round(XApp.getInstance().getScreenWidth() * 0.8f));
                sToast.setView(mToastTxtView);

                //这种方式是自定义toast，居中显示
                sToast.setGravity(Gravity.CENTER, 0, 0);
            }

            mToastTxtView.setTextColor(0xFFEEEEEE);
            // Plain Strings go through XMViewUtil.setText, while other CharSequences, such as
            // styled text, are set directly.
            if (sMsg instanceof String) {
                XMViewUtil.setText(mToastTxtView, (String) sMsg);
            } else {
                mToastTxtView.setText(sMsg);
            }
            sToast.setDuration(showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            try {
                sToast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private static Toast sToast;
    private static TextView mToastTxtView;
}
