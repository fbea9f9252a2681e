/*
 * Binds the navigator holder's RecyclerView from its item view and clears the field on unbind; a
 * second unbind throws.
 */
package com.app.base.view.adapter.vh;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevia.reader.R;

public class NavigatorVH_ViewBinding implements Unbinder {
  private NavigatorVH target;

  @UiThread
  public NavigatorVH_ViewBinding(NavigatorVH target, View source) {
    this.target = target;

    // The lookup throws if the layout has no view with this id or it is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    NavigatorVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
