/*
 * Connects CateFragment's six view fields to the views with matching ids in the inflated root, and
 * later clears them. The constructor looks each view up by id and expected type, so a missing or
 * wrongly typed view stops binding with an error naming that field. unbind works once: it drops
 * the target and nulls every bound field.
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

public class CateFragment_ViewBinding implements Unbinder {
  private CateFragment target;

  @UiThread
  public CateFragment_ViewBinding(CateFragment target, View source) {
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
    CateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind call finds null and throws
    // instead of running again.
    this.target = null;

    target.rankTypeRecyclerView = null;
    target.rankContentRecyclerView = null;
    target.mRefreshLayout = null;
    target.emptyViewLayout = null;
    target.networkErrorLayout = null;
    target.loadingLayout = null;
  }
}
