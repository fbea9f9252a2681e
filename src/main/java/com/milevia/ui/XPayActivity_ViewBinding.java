/*
 * Connects XPayActivity's recycler view and refresh layout fields to views found by id, and clears
 * both on unbind.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.app.base.BaseFragmentActivity_ViewBinding;
import com.milevia.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class XPayActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private XPayActivity target;

  @UiThread
  public XPayActivity_ViewBinding(XPayActivity target) {
    // The window's decor view serves as root when no view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XPayActivity_ViewBinding(XPayActivity target, View source) {
    super(target, source);

    this.target = target;

    // Both lookups are required and typed, so a missing view or a wrong type fails binding and
    // names the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    XPayActivity target = this.target;
    // Clearing the target before its fields means a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.smartRefreshLayout = null;

    super.unbind();
  }
}
