/*
 * Base activity that joins XApp's activity stack, owns a night-mode overlay helper, one reusable
 * loading dialog and an optional background thread. Lifecycle callbacks forward to
 * ActivityNightHelper. onDestroy undoes what onCreate and later calls set up: it pops the
 * activity, destroys the helper, dismisses the dialog, stops the thread and clears
 * InputMethodManager references. Dialog calls reach the UI thread through static runnables that
 * hold the activity weakly. The background thread is started lazily, and its methods synchronize
 * on the activity.
 */
package lib.common.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import lib.common.core.activity.IActivity;
import lib.common.dialog.DialogFactory;
import lib.common.dialog.LoadingDialog;
import lib.common.utils.AndroidUtils;

public class BaseAppCompatActivity extends AppCompatActivity implements IActivity {
    protected HandlerThread handlerThread;
    protected Handler handler;
    protected boolean isEnabledFlag = false;
    /**
     * Built once per instance, when the activity is created, and reused by every restart of the
     * background thread.
     */
    String threadName = "t_get_thread" + System.currentTimeMillis();

    /**
     * Created on first show by DoShowloadDialogRunnable and reused for later shows.
     */
    private LoadingDialog mLoadingDialog;
    protected ActivityNightHelper nightHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XApp.getInstance().pushActivity(this);
        // isNightAllowed runs during onCreate, so an override must not depend on fields that a
        // subclass sets after calling super.onCreate.
        nightHelper = ActivityNightHelper.create(this, isNightAllowed());
    }

    @Override
    protected void onDestroy() {
        XApp.getInstance().popActivity(this);
        if (nightHelper != null) {
            nightHelper.onDestroy();
            nightHelper = null;
        }

        if (null != mLoadingDialog) {
            mLoadingDialog.setOnCancelListener(null);
            mLoadingDialog.setOnKeyListener(null);
        }
        // onDestroy runs on the UI thread, where runOnUiThread runs the runnable at once, so the
        // dialog is dismissed here and not later.
        dismissLoading();
        DialogFactory.removeDialog(this);

        // Pending background work is dropped before the activity finishes being destroyed.
        stopBackgroundThread();
        fixInputMethodManagerLeak(this);
        super.onDestroy();
    }



    @Override
    public void onPause() {
        super.onPause();
        if (nightHelper != null) {
            nightHelper.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed whenever the activity stops, so it is gone when the user
        // returns.
        dismissLoading();
    }

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is printed and dropped, so a failed back
        // press does not crash the app.
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (nightHelper != null) {
            nightHelper.onResume();
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing, while the decor view still has its window.
        AndroidUtils.hideInputMothed(this, getWindow().getDecorView());
        if (nightHelper != null) {
            nightHelper.finish();
        }
        super.finish();
    }



    @Override
    public final void showLoading() {
        // All overloads lead to the four-argument version. The defaults are the txt_loading text,
        // not cancelable, and no listeners.
        showLoading(XApp.getInstance().getResources().getString(R.string.txt_loading));
    }

    @Override
    public void showLoading(String message) {
        showLoading(message, false, null, null);
    }

    @Override
    public void showLoading(String message, boolean cancelAble) {
        showLoading(message, cancelAble, null, null);
    }

    @Override
    public void showLoading(String message, boolean cancelAble, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, cancelAble, cancelListener, null);
    }

    @Override
    public void showLoading(String message, boolean cancelAble, DialogInterface.OnKeyListener keyListener) {
        showLoading(message, cancelAble, null, keyListener);
    }

    @Override
    public final void showLoading(String message, boolean cancelAble, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnKeyListener keyListener) {
        // Skipped while finishing. The posted runnable checks again, because the activity can
        // start finishing before the runnable runs.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new DoShowloadDialogRunnable(this, message, cancelListener, keyListener, cancelAble));
    }


    @Override
    public final void dismissLoading() {
        // Not guarded by isFinishing, so it still works during teardown.
        runOnUiThread(new DoDismissDialogRunnable(this));
    }

    @Override
    public final synchronized boolean isShowingLoading() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    @Override
    public final void setLoadingMessage(String message) {
        runOnUiThread(new DoSetDialogTipMsgRunnable(this, message));
    }

    /**
     * Any old thread is torn down first: its pending callbacks are removed and its looper quits. A
     * new HandlerThread then starts with the same name, and the second constructor argument is its
     * priority.
     */
    protected synchronized void restartBackgroundThread() {
        if (handlerThread != null) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;

            handlerThread.quit();
            handlerThread = null;
        }

        handlerThread = new HandlerThread(threadName, 1);
        handlerThread.start();
        // getLooper waits until the new thread's looper is ready. It returns null only if the
        // thread is not alive, and then handler stays null and posts are dropped.
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            handler = new Handler(looper);
        }
    }

    /**
     * Pending callbacks are removed before quitting, so quitSafely on API 18+ has nothing queued
     * left to run. Nulling both fields makes the next runOnBackgroundThread start a fresh thread.
     */
    protected synchronized void stopBackgroundThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (handlerThread != null)
                    handlerThread.quitSafely();
            } else {
                if (handlerThread != null)
                    handlerThread.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = null;
        handlerThread = null;
    }

    /**
     * Runs the helper's onResume again, so a night-mode change shows on this screen at once.
     */
    public void changeNightStyle() {
        if (nightHelper != null) {
            nightHelper.onResume();
        }
    }

    /**
     * Removes only the posts of r that have not yet started, and does nothing when no thread
     * exists.
     */
    public final synchronized void removeBackgroundRunnable(final Runnable r) {
        if (r != null) {
            if (handlerThread == null || handler == null) {
                return;
            }
            if (handler != null) {
                handler.removeCallbacks(r);
            }
        }
    }

    /**
     * Posts are dropped while finishing. Otherwise the thread starts on first use, and runnables
     * run one at a time, in the order posted.
     */
    public final synchronized void runOnBackgroundThread(final Runnable r) {
        if (isFinishing()) {
            return;
        }
        if (handlerThread == null || handler == null) {
            restartBackgroundThread();
        }
        if (handler != null) {
            handler.post(r);
        }
    }


    /**
     * Reads three private InputMethodManager fields by reflection. A field is set to null only
     * when it holds a View whose context is destContext. The loop breaks at the first View from
     * another context, so if mCurRootView belongs to another activity, the later two fields are
     * not checked. A missing field or access error is printed, and the loop goes on to the next
     * name.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {

                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Subclasses return false to keep the night overlay off; the value is read once, in onCreate.
     */
    protected boolean isNightAllowed() {
        return true;
    }

    /**
     * These runnables hold the activity only weakly, so a queued runnable does not keep a
     * destroyed activity alive. Each one does nothing if the activity is gone, and showing or
     * updating the dialog is also skipped while finishing.
     */
    static class DoDismissDialogRunnable implements Runnable {
        WeakReference<BaseAppCompatActivity> activityRef;

        public DoDismissDialogRunnable(BaseAppCompatActivity pActivity) {
            activityRef = new WeakReference<BaseAppCompatActivity>(pActivity);
        }

        BaseAppCompatActivity getActivity() {
            if (activityRef != null) {
                return activityRef.get();
            }
            return null;
        }

        @Override
        public void run() {
            BaseAppCompatActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (activity.mLoadingDialog != null) {
                try {
                    // The dialog is dismissed only if it is showing, and any exception from
                    // dismiss is printed and dropped.
                    if (activity.isShowingLoading()) {
                        activity.mLoadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    static class DoSetDialogTipMsgRunnable implements Runnable {
        String message;
        WeakReference<BaseAppCompatActivity> activityRef;

        public DoSetDialogTipMsgRunnable(BaseAppCompatActivity pActivity, String pMessage) {
            activityRef = new WeakReference<BaseAppCompatActivity>(pActivity);
            message = pMessage;
        }

        BaseAppCompatActivity getActivity() {
            if (activityRef != null) {
                return activityRef.get();
            }
            return null;
        }

        @Override
        public void run() {
            BaseAppCompatActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (activity.mLoadingDialog != null) {
                activity.mLoadingDialog.setMessage(message);
            }
        }

    }

    static class DoShowloadDialogRunnable implements Runnable {
        String message;
        boolean cancelable;
        DialogInterface.OnCancelListener cancelListener;
        DialogInterface.OnKeyListener keyListener;
        WeakReference<BaseAppCompatActivity> activityRef;

        public DoShowloadDialogRunnable(BaseAppCompatActivity pActivity, String pMessage,
                                        DialogInterface.OnCancelListener pCancelListener, DialogInterface.OnKeyListener pKeyListener,
                                        boolean pCancelable) {
            activityRef = new WeakReference<BaseAppCompatActivity>(pActivity);
            message = pMessage;
            cancelListener = pCancelListener;
            keyListener = pKeyListener;
            cancelable = pCancelable;
        }

        BaseAppCompatActivity getActivity() {
            if (activityRef != null) {
                return activityRef.get();
            }
            return null;
        }

        @Override
        public void run() {
            // An empty message is replaced with the default loading text before the activity is
            // checked.
            if (TextUtils.isEmpty(message)) {
                message = XApp.getInstance().getResources().getString(R.string.txt_loading);
            }

            BaseAppCompatActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (activity.mLoadingDialog == null) {
                activity.mLoadingDialog = LoadingDialog.newInstance();
            }
            // Each show replaces the listeners, cancelable flag and message from the previous
            // call.
            activity.mLoadingDialog.setOnKeyListener(keyListener);
            activity.mLoadingDialog.setOnCancelListener(cancelListener);
            activity.mLoadingDialog.setCancelable(cancelable);
            activity.mLoadingDialog.setMessage(message);

            // show runs only if the dialog is hidden, so a second showLoading just updates the
            // settings and text of the dialog already on screen.
            if (!activity.mLoadingDialog.isShowing()) {
                activity.mLoadingDialog.show(activity);
            }
        }
    }
}
