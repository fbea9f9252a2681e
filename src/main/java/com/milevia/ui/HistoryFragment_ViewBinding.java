/*
 * Connects HistoryFragment's recyclerView field to the view with id recyle_view in the given root
 * after the base binding runs; unbind clears that field before the base unbinding, and a second
 * unbind throws IllegalStateException.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.app.base.BaseFragment_ViewBinding;
import com.milevia.reader.R;

public class HistoryFragment_ViewBinding extends BaseFragment_ViewBinding {
    private HistoryFragment target;

    @UiThread
    public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
        super(target, source);
        this.target = target;
        // Throws if recyle_view is missing or is not a RecyclerView, so the layout must contain
        // it.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyle_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HistoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
        super.unbind();
    }
}
