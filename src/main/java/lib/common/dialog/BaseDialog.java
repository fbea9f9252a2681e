/*
 * Provides a bottom-anchored, full-width dialog fragment. Subclasses supply a layout id and fill
 * their views in bindViews. onCreateView inflates that layout into one FrameLayout root that lives
 * until onDestroy. In night mode it also lays a coloured mask view over the root, and a global
 * layout listener keeps the mask sized to match. The show overloads and the lifecycle callbacks
 * share the mIsShowing flag, so a second show does nothing until dismiss, cancel or onDismiss
 * clears it.
 */
package lib.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

/**
 * base dialog
 */
public abstract class BaseDialog extends DialogFragment {
    /**
     * Bundle passed to bindViews when there is no saved state; it is filled only through
     * setParams.
     */
    Bundle params;
    private DialogInterface.OnDismissListener mDismissListener;
    private FrameLayout mRootLayout;
    /**
     * Requested window height in pixels; zero or less keeps the window's own height in onStart.
     */
    private int mHeight;
    /**
     * True while mMaskView is a child of mRootLayout, which stops the mask being added twice;
     * onDestroyView resets it when it removes all children.
     */
    private boolean mAddedMask = false;
    private FrameLayout.LayoutParams mMaskLp;
    private View mMaskView;

    /**
     * Root size last copied into the mask's layout params, so the listener only lays out the mask
     * again when the size changes.
     */
    private int mLastHeight;
    private int mLastWidth;

    protected BaseDialog() {
    }

    protected abstract int getLayoutResId();

    protected abstract void bindViews(Bundle params);

    public void setParams(Bundle params) {
        this.params = params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_noboder);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside or pressing back cancels the dialog, which reaches onCancel and clears
        // mIsShowing.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();          
            // Width is always the full screen width. Height uses mHeight when it is positive, so
            // setHeight takes effect at the next onStart.
            window.setLayout(XApp.getInstance().getScreenWidth(),
                    mHeight > 0 ? mHeight : window.getAttributes().height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.ss_base_dialog_style);
            // Anchors the window to the bottom edge, centred horizontally.
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root outlives onDestroyView, which removes only its children, and is dropped in
        // onDestroy, so it is reused when the view is recreated.
        if (mRootLayout == null) {
            mRootLayout = new FrameLayout(getActivity());
        }

        inflater.inflate(getLayoutResId(), mRootLayout, true);
        // On recreation the saved-state bundle is passed instead of params.
        bindViews(savedInstanceState == null ? params : savedInstanceState);

       
        try {
        	mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
            if (XApp.getInstance().isNightMode()) {
                if (!mAddedMask) {

                    if (mMaskView == null) {
                        mMaskView = new View(getActivity());
                        mMaskView.setBackgroundColor(XApp.getInstance().getResources().getColor(R.color.read_night_mode_color));
                        // The root is normally not laid out yet here, so these sizes start at
                        // zero; rootLayoutListener later copies the real root size into mMaskLp.
                        mMaskLp = new FrameLayout.LayoutParams(mRootLayout.getWidth(), mRootLayout.getHeight());
                    }

                    // Added last, so the mask is drawn above the inflated content.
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


    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Runs on every layout pass and resizes the mask to the root. For example, a mask created at 0
     * by 0 on a root laid out at 1080 by 600 gets 1080 by 600 once, then nothing changes until the
     * root size does.
     */
    private ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mAddedMask) {
                int removeHeight = mRootLayout.getHeight();
                int removeWidth = mRootLayout.getWidth();
                if (mLastHeight != removeHeight || mLastWidth != removeWidth) {
                    mMaskLp.width = removeWidth;
                    mMaskLp.height = removeHeight;
                    mMaskView.setLayoutParams(mMaskLp);
                    mLastHeight = removeHeight;
                    mLastWidth = removeWidth;
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRootLayout != null) {
            // Picks the listener removal call by API level: the newer name from Jelly Bean on, the
            // older name before it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                        mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(rootLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                        mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(rootLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Clearing the children lets the next onCreateView inflate into the same root without
            // duplicating content.
            mRootLayout.removeAllViews();
            mAddedMask = false;
        }
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        show(activity.getFragmentManager());
    }

    public void show(FragmentManager manager) {
        // mIsShowing is set before the transaction, so repeated calls return here; any exception
        // resets it.
        if (isShowing()) return;
        try {
        	mIsShowing = true;
            // Fragments are tagged with the class name, so an earlier dialog of the same class in
            // this manager is removed before the new one is shown.
            Fragment oldDF = manager.findFragmentByTag(getClass().getName());
                if (oldDF != null) {
                    manager.beginTransaction().remove(oldDF).commit();
                }
            super.show(manager, getClass().getName());
        } catch (Exception e) {
        	mIsShowing = false;
            e.printStackTrace();
        }
    }

    public void show(FragmentManager manager, long id) {
        if (isShowing()) return;
        try {
        	mIsShowing = true;
            // The tag includes the id, so dialogs of one class with different ids can coexist,
            // while the same id replaces the old one.
            Fragment oldDF = manager.findFragmentByTag(getClass().getName() + "-" + id);
                if (oldDF != null) {
                    manager.beginTransaction().remove(oldDF).commit();
                }
            super.show(manager, getClass().getName() + "-" + id);
        } catch (Exception e) {
        	mIsShowing = false;
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
    	mIsShowing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	// Clears the flag on every dismissal path, then forwards to the optional listener.
    	mIsShowing = false;
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	mIsShowing = false;
        super.onCancel(dialog);
    }
    
    private boolean mIsShowing = false;
    public boolean isShowing(){
    	return mIsShowing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRootLayout = null;
        mDismissListener = null;
    }

    public View findViewById(int id) {
        // Searches within the root only; mRootLayout is null before the first onCreateView and
        // after onDestroy.
        return mRootLayout.findViewById(id);
    }
}
