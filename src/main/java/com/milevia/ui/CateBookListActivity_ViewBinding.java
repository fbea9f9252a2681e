/*
 * Connects CateBookListActivity's seven bound view fields to their views by id, and sets them back
 * to null on unbind.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.base.view.TitleBar;
import com.milevia.reader.R;
import com.milevia.reader.widget.EmptyViewLayout;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.reader.widget.NetworkErrorLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CateBookListActivity_ViewBinding implements Unbinder {
  private CateBookListActivity target;

  @UiThread
  public CateBookListActivity_ViewBinding(CateBookListActivity target) {
    // Uses the window's decor view as the root, so lookups cover the whole content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CateBookListActivity_ViewBinding(CateBookListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type. The
    // quoted field name appears in that error.
    target.rankTypeRecyclerView = Utils.findRequiredViewAsType(source, R.id.ranktype_recylerview, "field 'rankTypeRecyclerView'", RecyclerView.class);
    target.rankContentRecyclerView = Utils.findRequiredViewAsType(source, R.id.rankcontent_recylerview, "field 'rankContentRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.emptyViewLayout = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'emptyViewLayout'", EmptyViewLayout.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.ll_neterror, "field 'networkErrorLayout'", NetworkErrorLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'loadingLayout'", InsideLoadLayout.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CateBookListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views. The activity must not touch them after unbind.
    target.rankTypeRecyclerView = null;
    target.rankContentRecyclerView = null;
    target.mRefreshLayout = null;
    target.emptyViewLayout = null;
    target.networkErrorLayout = null;
    target.loadingLayout = null;
    target.mTitleBar = null;
  }
}
