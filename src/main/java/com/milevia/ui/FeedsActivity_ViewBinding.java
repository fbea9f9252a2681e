/*
 * Binds FeedsActivity's refresh layout, list and banner fields to the views with matching ids
 * under the source view, which defaults to the window's decor view, after the base binding has
 * run. unbind nulls those fields and then clears the base bindings; a second call throws
 * IllegalStateException.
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

public class FeedsActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private FeedsActivity target;

  @UiThread
  public FeedsActivity_ViewBinding(FeedsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedsActivity_ViewBinding(FeedsActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has another type, so the layout must
    // contain all three ids.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyle_view, "field 'recyclerView'", RecyclerView.class);
    target.bannerV2 = Utils.findRequiredViewAsType(source, R.id.adView, "field 'bannerV2'", XFBannerV2.class);
  }

  @Override
  public void unbind() {
    FeedsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.recyclerView = null;
    target.bannerV2 = null;

    super.unbind();
  }
}
