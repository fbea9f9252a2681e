/*
 * Binds MixedHorizontalScrollVH's views and wires up its More click. The constructor looks up
 * title, func and recyclerView, and sends clicks on func through a debouncing listener to
 * target.func(). unbind clears the fields and removes that listener.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MixedHorizontalScrollVH_ViewBinding implements Unbinder {
  private MixedHorizontalScrollVH target;

  /**
   * Kept so that unbind can detach the click listener, which would otherwise still reference the
   * holder.
   */
  private View viewFunc;

  @UiThread
  public MixedHorizontalScrollVH_ViewBinding(final MixedHorizontalScrollVH target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, com.milevia.reader.R.id.func, "field 'func' and method 'func'");
    target.func = Utils.castView(view, com.milevia.reader.R.id.func, "field 'func'", TextView.class);
    viewFunc = view;
    // DebouncingOnClickListener suppresses repeat clicks that arrive almost at once, so one tap
    // calls func() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.func();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MixedHorizontalScrollVH target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.func = null;
    target.recyclerView = null;

    viewFunc.setOnClickListener(null);
    viewFunc = null;
  }
}
