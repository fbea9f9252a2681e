/*
 * A loading dialog with an optional message. When it is dismissed for any reason, it cancels the
 * work tied to it: all RxJava disposables added through setDisposable and the OkHttp call set
 * through setCall. The window is three quarters of the screen width, with no dim and a transparent
 * background.
 */
package com.app.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.milevia.reader.R;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.Call;

public class LoadingDialog extends Dialog {
    private Call call;
    private CompositeDisposable disposables = new CompositeDisposable();

    public LoadingDialog(Context context, String title) {
        super(context);

        setCancelable(true);
        // Back press cancels the dialog, and with it the tracked work, but taps outside the dialog
        // do not.
        setCanceledOnTouchOutside(false);

        addContentView(LayoutInflater.from(context.getApplicationContext())
                .inflate(R.layout.layout_loading_dialog, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tipView = findViewById(R.id.tip);

        // A null or empty message hides the tip view instead of showing a blank line.
        tipView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        XMViewUtil.setText(tipView, title);

        // cancel() also ends in dismiss, so back presses and explicit dismiss calls all reach this
        // cleanup.
        setOnDismissListener(dialog -> {
            cancelNetRequest();
        });

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Example: a 1080 px wide screen gives a 810 px dialog.
        layoutParams.width = (int) (XApp.getInstance().getScreenWidth() * 0.75f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setDimAmount(0f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * clear disposes every tracked disposable but leaves the container usable for later additions.
     * The call is cancelled only if it has been executed and is not already cancelled, and any
     * exception is ignored. Dropping the reference means a later dismiss does not touch it again.
     */
    private void cancelNetRequest() {
        disposables.clear();
        try {
            if (call != null && call.isExecuted() && !call.isCanceled()) {
                call.cancel();
            }
        } catch (Exception e) {
        }
        call = null;
    }

    /**
     * Replaces the tracked call without cancelling the previous one. Only the last call set is
     * cancelled on dismiss.
     */
    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Null is ignored. Each non-null disposable is kept until dismissal disposes it.
     */
    public void setDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public void setMessage(String title) {
        TextView tipView = findViewById(R.id.tip);

        tipView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        XMViewUtil.setText(tipView, title);
    }
}
