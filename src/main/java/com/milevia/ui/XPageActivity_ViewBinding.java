/*
 * Connects XPageActivity's refresh layout, recycler view, banner and ad container fields to views
 * found by id under a root view. It clears them on unbind so the activity no longer holds those
 * views.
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

public class XPageActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private XPageActivity target;

  @UiThread
  public XPageActivity_ViewBinding(XPageActivity target) {
    // With only the activity given, views are looked up under its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XPageActivity_ViewBinding(XPageActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required: a missing id, or a view of the wrong type for the typed lookups,
    // fails binding with the field named in the message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyle_view, "field 'recyclerView'", RecyclerView.class);
    target.bannerV2 = Utils.findRequiredViewAsType(source, R.id.adView, "field 'bannerV2'", XFBannerV2.class);
    target.adContainer = Utils.findRequiredView(source, R.id.ad_container, "field 'adContainer'");
  }

  @Override
  public void unbind() {
    XPageActivity target = this.target;
    // Unbinding twice throws rather than clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.bannerV2 = null;
    target.adContainer = null;

    // The base binding is released last, after this class's own fields are cleared.
    super.unbind();
  }
}
