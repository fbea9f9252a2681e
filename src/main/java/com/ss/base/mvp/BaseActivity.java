/*
 * Base activity for MVP screens. onCreate inflates the subclass layout, sets up night-mode
 * handling, binds views, locks portrait orientation and subscribes the presenter. It then calls
 * initView, initListener and initData in that order. onDestroy dismisses the loading dialog,
 * unsubscribes the presenter and unbinds views before calling super. It also offers class-based
 * startActivity helpers and one reusable loading dialog; showing, dismissing and updating it are
 * all run through runOnUiThread, and the dialog is dismissed whenever the activity stops.
 */
package com.ss.base.mvp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import lib.common.activity.ActivityNightHelper;
import lib.common.dialog.DialogFactory;
import lib.common.dialog.LoadingDialog;

public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity {
    protected ActivityNightHelper nightHelper;
    private LoadingDialog mLoadingDialog;
    Unbinder unbinder;
    /**
     * Must be set before super.onCreate reaches the subscribe step, for example in a field
     * initializer or before calling super.onCreate; one assigned later, such as in initView, is
     * not subscribed but is still unsubscribed in onDestroy.
     */
    protected T presenter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        nightHelper=ActivityNightHelper.create(this,shouldUseNightMode());
        // Binding follows setContentView because ButterKnife looks views up in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (presenter != null)
            presenter.subscribe();
        initView();
        initListener();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(nightHelper!=null) {
            nightHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(nightHelper!=null) {
            nightHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the activity still exists so it does not outlive its
        // window.
        dismissLoading();
        DialogFactory.removeDialog(this);
        if (presenter != null)
            presenter.unSubscribe();
        if(nightHelper!=null) {
            nightHelper.onDestroy();
            nightHelper=null;
        }
        unbinder.unbind();
        unbinder = null;
        super.onDestroy();
    }

    public abstract int getContentView();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    public void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    public void startActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(clz, null, requestCode);
    }

    /**
     * bundle may be null; extras are added only when it is given.
     */
    public void startActivityForResult(Class<?> clz, Bundle bundle,
                                       int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    private void initLeakCanary() {
    }

    /**
     * Subclasses return false to opt out of night mode; the value is read once, in onCreate.
     */
    protected boolean shouldUseNightMode() {
        return true;
    }

    public final void showLoading() {
        showLoading(XApp.getInstance().getResources().getString(R.string.txt_loading));
    }

    public final void showLoading(String msg) {
        showLoading(msg, true);
    }

    public final void showLoading(String msg, boolean cancelable) {
        // The cast selects the OnCancelListener overload; a bare null would match both
        // three-argument overloads.
        showLoading(msg, cancelable, (DialogInterface.OnCancelListener) null);
    }

    public final void showLoading(String msg,
                                  final boolean cancelable,
                                  final DialogInterface.OnCancelListener cancelListener) {
        showLoading(msg, cancelable, cancelListener, null);
    }

    public final void showLoading(String msg,
                                  final boolean cancelable,
                                  final DialogInterface.OnKeyListener keyListener) {
        showLoading(msg, cancelable, null, keyListener);
    }

    public final void showLoading(final String message, final boolean cancelable,
                                  final DialogInterface.OnCancelListener cancelListener,
                                  final DialogInterface.OnKeyListener keyListener) {


        // Checked again inside the runnable, because the activity may start finishing before the
        // posted work runs.
        if (isFinishing()){
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once and reused; every call overwrites both listeners, so a call without
                // one clears any listener set by an earlier call.
                if (mLoadingDialog == null)
                    mLoadingDialog = LoadingDialog.newInstance();
                mLoadingDialog.setOnKeyListener(keyListener);
                mLoadingDialog.setOnCancelListener(cancelListener);
                mLoadingDialog.setCancelable(cancelable);
                mLoadingDialog.setMessage(message);
                // If the dialog is already showing, only its message and settings are updated.
                if (!mLoadingDialog.isShowing() && !isFinishing())
                    mLoadingDialog.show(BaseActivity.this);
            }
        });

    }

    public final void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from dismiss is printed and swallowed rather than propagated.
                try {
                    if (isShowingLoading()) {
                        mLoadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public final boolean isShowingLoading() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }
    public final void setLoadingMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if no loading dialog has been created yet; it never shows one.
                if (mLoadingDialog != null) {
                    mLoadingDialog.setMessage(message);
                }
            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is hidden whenever the activity leaves the screen, so callers must show it
        // again after returning.
        dismissLoading();
    }
}
