/*
 * Bottom-anchored DialogFragment base whose subclasses supply a layout id and fill their views in
 * initViews. onCreateView inflates that layout into a FrameLayout root kept until onDestroy. In
 * night mode it stacks a tinted mask view over that root, and a global layout listener keeps the
 * mask the same size as the root. A mIsShowing flag is set by the show methods and cleared by
 * dismiss, cancel and onDismiss, so repeated show calls return early while the dialog is up.
 * onStart sizes the window to the screen width and docks it at the bottom.
 */
package com.app.base.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.app.base.rom.AndroidP;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

public abstract class BaseDialog extends DialogFragment {

    /**
     * Arguments for initViews, set through setParams before showing; used only when there is no
     * saved state.
     */
    Bundle params;
    private DialogInterface.OnDismissListener mDismissListener;
    /**
     * Window height in pixels used by onStart; 0 or less keeps the window's current height.
     */
    private int mHeight;

    private FrameLayout mRootLayout;
    private FrameLayout.LayoutParams mMaskLp;
    private View mMaskView;
    private int mLastWidth;
    private int mLastHeight;
    /**
     * True while mMaskView is a child of mRootLayout; it guards against adding the mask twice and
     * is reset when onDestroyView empties the root.
     */
    private boolean mAddedMask = false;
    /**
     * Set as soon as a show starts, before the fragment transaction runs, so a second show in the
     * same frame returns early.
     */
    private boolean mIsShowing = false;

    private ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mAddedMask) {
                int height = mRootLayout.getHeight();
                int width = mRootLayout.getWidth();
                // Reacts only to real size changes. setLayoutParams requests another layout pass,
                // which calls this listener again, and the check ends that loop. A root laid out
                // at 1080 by 600 gives the mask 1080 by 600 once, then nothing more until the size
                // changes.
                if (mLastHeight != height || mLastWidth != width) {
                    mMaskLp.width = width;
                    mMaskLp.height = height;
                    mMaskView.setLayoutParams(mMaskLp);
                    mLastHeight = height;
                    mLastWidth = width;
                }
            }
        }
    };

    protected BaseDialog() {
    }

    @Override
    public void dismiss() {
        mIsShowing = false;
        super.dismiss();
    }

    public View findViewById(int id) {
        return mRootLayout.findViewById(id);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mIsShowing = false;
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_noboder);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The root survives onDestroyView, so a recreated view reuses it; onDestroyView has
        // already emptied it, so the layout is not inflated twice.
        if (null == mRootLayout) {
            mRootLayout = new FrameLayout(getActivity());
        }
        inflater.inflate(getLayoutId(), mRootLayout, true);
        // When the fragment is rebuilt from saved state, that bundle goes to initViews in place of
        // params.
        initViews(savedInstanceState == null ? params : savedInstanceState);
        try {
            mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
            if (XApp.getInstance().isNightMode()) {
                if (!mAddedMask) {
                    if (null == mMaskView) {
                        mMaskView = new View(getActivity());
                        mMaskView.setBackgroundColor(XApp.getInstance().getResources().getColor(R.color.read_night_mode_color));
                        // A root just created has not been measured, so these sizes are 0 here;
                        // rootLayoutListener sets the real size after layout.
                        mMaskLp = new FrameLayout.LayoutParams(mRootLayout.getWidth(), mRootLayout.getHeight());
                    }
                    // Added after the inflated layout, so the FrameLayout draws the mask on top of
                    // it.
                    mRootLayout.addView(mMaskView, mMaskLp);
                    mAddedMask = true;
                }
            } else {
                if (mAddedMask) {
                    mRootLayout.removeView(mMaskView);
                    mAddedMask = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRootLayout = null;
        mDismissListener = null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mRootLayout) {
            try {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(rootLayoutListener);
                } else {
                    mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(rootLayoutListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing every child, mask included, lets the next onCreateView inflate into the
            // same root without duplicate views.
            mRootLayout.removeAllViews();
            mAddedMask = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsShowing = false;
        super.onDismiss(dialog);
        if (null != mDismissListener) {
            mDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != getDialog()) {
            Window window = getDialog().getWindow();
            int width = XApp.getInstance().getScreenWidth();
            int height = mHeight > 0 ? mHeight : window.getAttributes().height;
            window.setLayout(width, height);
            // Colour value 0 is fully transparent, so only the inflated layout paints the dialog.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(R.style.ft_base_dialog_style);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public void show(Activity activity) {
        // Skips showing when AndroidP.isActivityDestroyed reports true for the activity.
        if (!AndroidP.isActivityDestroyed(activity)) {
            show(activity.getFragmentManager());
        }
    }

    public void show(FragmentManager manager) {
        if (isShowing()) {
            return;
        }
        try {
            mIsShowing = true;
            // Removes a fragment left under the same tag, so a new show replaces it instead of
            // stacking a second copy.
            Fragment dialog = manager.findFragmentByTag(getClass().getName());
            if (dialog != null) {
                manager.beginTransaction().remove(dialog).commit();
            }

            super.show(manager, getClass().getName());
        } catch (Exception e) {
            mIsShowing = false;
            e.printStackTrace();
        }

    }

    /**
     * Like show(manager), but the tag is the class name plus "-" and time, e.g.
     * "com.app.base.dialog.ConfirmDialog-42" for time 42, so dialogs shown with different times
     * don't replace each other.
     */
    public void show(FragmentManager manager, long time) {
        if (isShowing()) {
            return;
        }
        try {
            mIsShowing = true;
            Fragment dialog = manager.findFragmentByTag(getClass().getName() + "-" + time);
            if (dialog != null) {
                manager.beginTransaction().remove(dialog).commit();
            }
            super.show(manager, getClass().getName() + "-" + time);
        } catch (Exception e) {
            mIsShowing = false;
            e.printStackTrace();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);
}
