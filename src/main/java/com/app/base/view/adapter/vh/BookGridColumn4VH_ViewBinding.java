/*
 * Binds a BookGridColumn4VH's title, link and grid fields from its item view and wires link taps
 * to func(). unbind releases the fields and the listener, and fails on a repeat call.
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

public class BookGridColumn4VH_ViewBinding implements Unbinder {
  private BookGridColumn4VH target;

  private View funcView;

  @UiThread
  public BookGridColumn4VH_ViewBinding(final BookGridColumn4VH target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the view is missing or of the wrong
    // class.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, com.milevia.reader.R.id.func, "field 'func' and method 'func'");
    target.func = Utils.castView(view, com.milevia.reader.R.id.func, "field 'func'", TextView.class);
    // The reference is kept because unbind needs it after target.func has been set to null.
    funcView = view;
    // The debouncing wrapper lets through only the first of clicks that land before its re-enable
    // step runs.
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
    BookGridColumn4VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes any later call throw above.
    this.target = null;

    target.title = null;
    target.func = null;
    target.recyclerView = null;

    // Removing the listener stops the click handler from holding the holder.
    funcView.setOnClickListener(null);
    funcView = null;
  }
}
