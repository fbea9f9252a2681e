/*
 * Looks up six views of a RankContentFragment's inflated layout by id and stores them in the
 * fragment's fields, then clears those fields again in unbind. Each lookup is required, so
 * Utils.findRequiredViewAsType throws if an id is missing or the view has another type. The
 * constructor can therefore run only once the layout exists, and unbind may run only once per
 * binding.
 */
package com.milevia.store;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevia.reader.R;
import com.milevia.reader.widget.EmptyViewLayout;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.reader.widget.NetworkErrorLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RankContentFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear its fields later, then set to null so that a second unbind call
   * is detected.
   */
  private RankContentFragment target;

  @UiThread
  public RankContentFragment_ViewBinding(RankContentFragment target, View source) {
    this.target = target;

    target.rankTypeRecyclerView = Utils.findRequiredViewAsType(source, R.id.ranktype_recylerview, "field 'rankTypeRecyclerView'", RecyclerView.class);
    target.rankContentRecyclerView = Utils.findRequiredViewAsType(source, R.id.rankcontent_recylerview, "field 'rankContentRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.emptyViewLayout = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'emptyViewLayout'", EmptyViewLayout.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.ll_neterror, "field 'networkErrorLayout'", NetworkErrorLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'loadingLayout'", InsideLoadLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankContentFragment target = this.target;
    // A second unbind finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankTypeRecyclerView = null;
    target.rankContentRecyclerView = null;
    target.mRefreshLayout = null;
    target.emptyViewLayout = null;
    target.networkErrorLayout = null;
    target.loadingLayout = null;
  }
}
