/*
 * A loading indicator built as a DialogFragment. It is centered and borderless and cannot be
 * closed by touching outside it. show(Activity) checks the volatile mIsShowing flag and then
 * replaces any fragment already added under the class's simple-name tag. onDismiss and onCancel
 * reset that flag. The message can be set before or after the view exists, and the stored
 * listeners and text are released in onDestroy.
 */
package lib.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

/**
 * 专门给加载做的对话框
 */
public class LoadingDialog extends DialogFragment {

    private String TAG = LoadingDialog.class.getSimpleName();
    private String mMsg;
    private TextView mTxtTipView;
    private DialogInterface.OnKeyListener mOnKeyListener;
    private volatile boolean mIsShowing = false;
    private DialogInterface.OnCancelListener mOnCancelListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_noboder);
    }

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        // The key listener is read only when the dialog is built, so setOnKeyListener must be
        // called before that to take effect.
        dialog.setOnKeyListener(mOnKeyListener);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.CENTER);


        dialogWindow.setBackgroundDrawable(XApp.getInstance().getResources().
                getDrawable(R.drawable.ss_common_toast_bg));
        dialogWindow.setAttributes(lp);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ss_common_loading_layout, container, false);
        mTxtTipView = (TextView) rootView.findViewById(R.id.txt_tip);
        // Night mode gets dark text and day mode gets light text.
        mTxtTipView.setTextColor(XApp.getInstance().isNightMode() ? 0xFF2E2E2E : 0xFFEEEEEE);
        rootView.findViewById(R.id.v_loading_main);
        // A message set before the view existed is applied here; otherwise the layout's default
        // text stays.
        if (!TextUtils.isEmpty(mMsg)) {
            mTxtTipView.setText(mMsg);
        }
        return rootView;
    }

    public void setMessage(String msg) {
        this.mMsg = msg;
        // A null or empty message is replaced with the standard loading string.
        if (TextUtils.isEmpty(this.mMsg)) {
            this.mMsg = XApp.getInstance().getResources().getString(R.string.txt_loading);
        }
        if (this.mTxtTipView != null) {
            mTxtTipView.setText(this.mMsg);
        }
    }

    @Override
    public void dismiss() {
        // Above Honeycomb, dismissAllowingStateLoss avoids an IllegalStateException when the
        // activity has already saved its state. The older path catches any exception instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            dismissAllowingStateLoss();
        } else {
            try {
                super.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void show(Activity activity) {
        // Returns without doing anything if the dialog is already marked as showing, or if the
        // activity is null or finishing.
        if (isShowing() || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // The flag is set before showing, so a second call is rejected straight away. If
            // showing throws, the flag is cleared again.
            mIsShowing = true;
            FragmentManager fm = activity.getFragmentManager();
            // Any fragment already added under the same tag, such as another LoadingDialog
            // instance, is removed so only one stays attached.
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (null != fragment) {
                fm.beginTransaction().remove(fragment).commit();
            }
            super.show(fm, TAG);
        } catch (Exception e) {
            e.printStackTrace();
            mIsShowing = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Resets the flag and then forwards the cancel to the caller's listener, after the
        // framework's own handling.
        mIsShowing = false;
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listeners and the message; a later reuse needs them to be set again.
        mOnCancelListener = null;
        mOnKeyListener = null;
        mMsg = null;
    }
}
