/*
 * Looks up the refresh layout, list and banner views by id in a source view and assigns them into
 * BookListActivity's public fields after the base binding has run. unbind clears them again, and a
 * second unbind throws.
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

public class BookListActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private BookListActivity target;

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target) {
    // The one-argument form binds against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if an id is missing or has the wrong type; the quoted field
    // name is used in that error.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyle_view, "field 'recyclerView'", RecyclerView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", XFBannerV2.class);
  }

  @Override
  public void unbind() {
    BookListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a second unbind hit the IllegalStateException above.
    this.target = null;

    target.mRefreshLayout = null;
    target.recyclerView = null;
    target.mAdView = null;

    super.unbind();
  }
}
