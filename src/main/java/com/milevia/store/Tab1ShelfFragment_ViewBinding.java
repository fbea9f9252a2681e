/*
 * Binds Tab1ShelfFragment's eight annotated view fields to views in the inflated layout by id, and
 * clears them again in unbind. After unbind the fragment's view fields are null, and a second
 * unbind throws.
 */
package com.milevia.store;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.base.js.XWebView;
import com.app.base.view.AutoRollRecyclerView;
import com.app.base.view.MainTitleBar;
import com.app.base.view.NoPaddingTextView;
import com.milevia.reader.R;
import com.milevia.reader.widget.InsideLoadLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class Tab1ShelfFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null marks the bindings as already cleared.
     */
    private Tab1ShelfFragment target;

    /**
     * Every lookup is required: findRequiredView throws an exception naming the field when the id
     * is missing from the layout, and the AsType variant also checks the view's class.
     */
    @UiThread
    public Tab1ShelfFragment_ViewBinding(Tab1ShelfFragment target, View source) {
        this.target = target;

        target.mMainTitleBar = Utils.findRequiredViewAsType(source, R.id.MainTitleBar, "field 'mMainTitleBar'", MainTitleBar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mHeaderPanel = Utils.findRequiredView(source, R.id.headerPanel, "field 'mHeaderPanel'");
        target.mAutoRollRecyclerView = Utils.findRequiredViewAsType(source, R.id.autoRollRecyclerView, "field 'mAutoRollRecyclerView'", AutoRollRecyclerView.class);
        target.mWeekTimes = Utils.findRequiredViewAsType(source, R.id.weekTimes, "field 'mWeekTimes'", NoPaddingTextView.class);
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingLayout'", InsideLoadLayout.class);
        target.topNoticePanel = Utils.findRequiredViewAsType(source, R.id.app_notice, "field 'topNoticePanel'", XWebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Tab1ShelfFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMainTitleBar = null;
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mHeaderPanel = null;
        target.mAutoRollRecyclerView = null;
        target.mWeekTimes = null;
        target.loadingLayout = null;
        target.topNoticePanel = null;
    }
}
