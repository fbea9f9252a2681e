/*
 * Binds PayActivity's loadingLayout to the v_loading view, found in the given root or by default
 * in the window's decor view; unbind clears the field, and a second unbind throws
 * IllegalStateException because target is already null.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevia.reader.R;
import com.milevia.reader.widget.LoadingLayout;

public class PayActivity_ViewBinding implements Unbinder {
    private PayActivity target;

    @UiThread
    public PayActivity_ViewBinding(PayActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayActivity_ViewBinding(PayActivity target, View source) {
        this.target = target;
        // Throws if v_loading is missing or is not a LoadingLayout, so the layout must supply it.
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.v_loading, "field 'loadingLayout'", LoadingLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.loadingLayout = null;
    }
}
