/*
 * Binds FeedsFragment's refresh layout, recycler view and ad container from the inflated view on
 * top of the base fragment bindings, and clears them again on unbind.
 */
package com.milevia.store;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.app.base.BaseFragment_ViewBinding;
import com.milevia.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FeedsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FeedsFragment target;

    @UiThread
    public FeedsFragment_ViewBinding(FeedsFragment target, View source) {
        super(target, source);
        this.target = target;
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.adContainer = Utils.findRequiredView(source, R.id.ad_container, "field 'adContainer'");
    }

    @Override
    public void unbind() {
        FeedsFragment target = this.target;
        if (target != null) {
            this.target = null;
            target.refreshLayout = null;
            target.recyclerView = null;
            target.adContainer = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
