/*
 * Base activity that registers with the application on create and unregisters on destroy. It
 * attaches an ActivityNightHelper whose overlay is re-evaluated on every resume. It owns one
 * reusable loading dialog and one extra dialog held by a soft reference, and both are dismissed on
 * destroy. Rx subscriptions passed to storeDisposable are collected in one CompositeDisposable and
 * disposed after super.onDestroy. On API 26, translucent or floating activities have their
 * manifest orientation cleared by reflection, and later orientation requests are dropped.
 */
package com.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.app.base.utils.AndroidUtils;
import com.app.base.view.LoadingDialog;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

    protected Context context;
    private LoadingDialog mLoadingWait;
    protected SoftReference<Dialog> showDialog;
    protected ActivityNightHelper mNightHelper;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read when the helper is created and again in applyShowMode; returning false makes the helper
     * ignore onResume, so the overlay is never added.
     */
    protected boolean allowNightMode() {
        return true;
    }

    /**
     * Sets the hidden mActivityInfo.screenOrientation to -1 (unspecified) through reflection; if
     * the field is absent or inaccessible, it logs the error, returns false and leaves the
     * orientation unchanged.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves the internal Window styleable array and calls the hidden static
     * ActivityInfo.isTranslucentOrFloating on this activity's theme attributes; any reflection
     * failure is logged and yields false, so the orientation workarounds are skipped.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;

        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get((Object) null);
            TypedArray ta = this.obtainStyledAttributes(styleableRes);
            try {
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                        new Class[]{TypedArray.class});
                m.setAccessible(true);
                isTranslucentOrFloating = (Boolean) m.invoke((Object) null, new Object[]{ta});
                m.setAccessible(false);
            } finally {
                // Recycled in finally so the TypedArray is released even when the hidden method is
                // missing or throws.
                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTranslucentOrFloating;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only API 26 is checked; there, a request from a translucent or floating activity is
        // silently dropped instead of being passed to the framework.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }


    /**
     * Lets callers reapply the current night setting at once, for example after the app-wide flag
     * changes, instead of waiting for the next onResume.
     */
    public void applyShowMode() {
        if (allowNightMode() && mNightHelper != null) {
            mNightHelper.onResume();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 在super 前执行
        // Android 8.0 上透明或浮动的 Activity 不能指定方向
        context = this;
        XApp.getInstance().pushActivity(this);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        // The helper records allowNightMode() once here; the overlay itself is only added later,
        // in onResume.
        mNightHelper = ActivityNightHelper.create(this, allowNightMode());
    }

    @Override
    protected void onDestroy() {
        // Helper teardown comes first, so the overlay is removed while the window still exists.
        if (mNightHelper != null) {
            mNightHelper.onDestroy();
        }
        mNightHelper = null;
        dismissLoading();
        Dialog dialog = showDialog != null ? showDialog.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showDialog = null;

        PApp.getApp().popActivity(this);
        super.onDestroy();
        // Disposing after super.onDestroy cancels every stored subscription; clear() leaves the
        // composite usable for later additions.
        destroyDisposable();
        this.context = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNightHelper != null) {
            mNightHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mNightHelper != null) {
            // Night mode is re-evaluated on each resume, so a change made while this activity was
            // in the background applies when it returns.
            mNightHelper.onResume();
        }
    }

    @Override
    public void finish() {
        // Any failure inside AndroidUtils.hideInputMothed is logged, and finish still proceeds.
        try {
            AndroidUtils.hideInputMothed(this, getWindow().getDecorView());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finish();
    }

    public boolean isShowingDialog() {
        // A soft reference that has been cleared counts as no dialog showing.
        Dialog dialog = showDialog != null ? showDialog.get() : null;
        return (mLoadingWait != null && mLoadingWait.isShowing())
                || (dialog != null && dialog.isShowing());
    }

    public void showLoading() {
        showLoading(R.string.txt_loading, null, null);
    }

    /**
     * 取消并清空已保存的订阅
     */
    protected void destroyDisposable() {
        disposables.clear();
    }

    protected void storeDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void showLoading(@StringRes int message, io.reactivex.disposables.Disposable disposable) {
        showLoading(message, disposable, null);
    }

    public void showLoading(String message, io.reactivex.disposables.Disposable disposable,
                            Runnable runnable) {
        showLoading(message, disposable, true, runnable);
    }

    public void showLoading(@StringRes int message,
                            io.reactivex.disposables.Disposable disposable,
                            Runnable runnable) {
        showLoading(getResources().getString(message), disposable, true, runnable);
    }

    public void showLoading(String message, io.reactivex.disposables.Disposable disposable,
                            boolean isCancelAble) {
        showLoading(message, disposable, isCancelAble, null);
    }

    public void showLoading(String message, io.reactivex.disposables.Disposable disposable) {
        showLoading(message, disposable, true, null);
    }

    /**
     * 弹出loading框
     *
     * @param message 提示语
     */
    public void showLoading(String message, io.reactivex.disposables.Disposable disposable,
                            boolean isCancelAble, Runnable runnable) {
        // A visible dialog is dismissed first, so show() below starts it again with the new
        // message.
        if (mLoadingWait != null && mLoadingWait.isShowing() && mLoadingWait != null) {
            mLoadingWait.dismiss();
        }

        // The dialog is built once per activity: the disposable, cancelability and outside-touch
        // settings are applied only on this first build, and later calls change just the message
        // and the cancel listener.
        if (mLoadingWait == null) {
            mLoadingWait = new LoadingDialog(context, message);
            mLoadingWait.setDisposable(disposable);
            mLoadingWait.setCancelable(isCancelAble);
            mLoadingWait.setCanceledOnTouchOutside(false);
        }

        try {
            mLoadingWait.setMessage(message);
            // Replaced on every call, so cancelling runs only the most recent runnable, and only
            // after the dialog is dismissed.
            mLoadingWait.setOnCancelListener(dialog -> {
                dismissLoading();
                if (runnable != null) {
                    runnable.run();
                }
            });
            // Exceptions from updating or showing the dialog are swallowed, so a failed show
            // leaves the caller running with no dialog on screen.
            mLoadingWait.show();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 取消loading框
     */
    public void dismissLoading() {
        try {
            // Does nothing when no dialog was ever created or the dialog is hidden; exceptions
            // from dismiss are ignored.
            if (mLoadingWait != null && mLoadingWait.isShowing()) {
                mLoadingWait.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void setShowDialog(Dialog dialog) {
        // Held softly, so the dialog can still be garbage-collected; onDestroy dismisses it if it
        // is still reachable and showing.
        this.showDialog = new SoftReference<>(dialog);
    }
}
