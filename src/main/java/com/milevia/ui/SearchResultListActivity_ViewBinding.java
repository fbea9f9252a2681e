/*
 * Binds the refresh layout, list and banner fields of SearchResultListActivity to their views by
 * id, each required and type-checked, and unbind clears them. The one-argument constructor binds
 * against the window's decor view. unbind can run only once.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.app.base.BaseFragmentActivity_ViewBinding;
import com.milevia.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.mx.ad.v2.XFBannerV2;

public class SearchResultListActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
    private SearchResultListActivity target;

    @UiThread
    public SearchResultListActivity_ViewBinding(SearchResultListActivity target) {
        // Uses the decor view so that every id in the activity's layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    @Override
    public void unbind() {
        SearchResultListActivity target = this.target;
        // A second unbind throws, because the target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.recyclerView = null;
        target.bannerV2 = null;

        super.unbind();
    }

    @UiThread
    public SearchResultListActivity_ViewBinding(SearchResultListActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup fails with the field name in its message if the view is missing or has the
        // wrong type.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyle_view, "field 'recyclerView'", RecyclerView.class);
        target.bannerV2 = Utils.findRequiredViewAsType(source, R.id.adView, "field 'bannerV2'", XFBannerV2.class);
    }
}
