/*
 * Binds XPageFragment's refresh layout, list, ad container and banner view to views looked up by
 * id, and clears them on unbind. Each lookup fails if its view is missing or, for the typed
 * lookups, has the wrong class. The quoted field name appears in that failure message.
 */
package com.milevia.store;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.app.base.BaseFragment_ViewBinding;
import com.milevia.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.mx.ad.v2.XFBannerV2;

public class XPageFragment_ViewBinding extends BaseFragment_ViewBinding {
  private XPageFragment target;

  @UiThread
  public XPageFragment_ViewBinding(XPageFragment target, View source) {
    super(target, source);

    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The container is used only as a plain View, so no type check is needed.
    target.adContainer = Utils.findRequiredView(source, R.id.ad_container, "field 'adContainer'");
    target.bannerV2 = Utils.findRequiredViewAsType(source, R.id.adView, "field 'bannerV2'", XFBannerV2.class);
  }

  @Override
  public void unbind() {
    XPageFragment target = this.target;
    // A second unbind throws, because the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.adContainer = null;
    target.bannerV2 = null;

    // This file's fields are cleared before the base class clears its own bindings.
    super.unbind();
  }
}
