/*
 * Connects BookGridColumn2VH to its views for ButterKnife. The constructor finds title, func and
 * recyclerView in the item view and sends clicks on func to the holder's func() through a
 * DebouncingOnClickListener. unbind clears the three fields and removes that listener, and it may
 * run only once.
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

public class BookGridColumn2VH_ViewBinding implements Unbinder {
  private BookGridColumn2VH target;

  /**
   * Kept so unbind can remove the listener after the holder's func field has been nulled.
   */
  private View funcClickView;

  @UiThread
  public BookGridColumn2VH_ViewBinding(final BookGridColumn2VH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    View view;
    // One lookup serves both the func field and the click method, so the view must exist and be a
    // TextView.
    target.func = Utils.castView(view = Utils.findRequiredView(source, com.milevia.reader.R.id.func, "field 'func' and method 'func'"), com.milevia.reader.R.id.func, "field 'func'", TextView.class);
    funcClickView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not call func()
    // twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.func();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BookGridColumn2VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws instead of clearing again.
    this.target = null;

    target.title = null;
    target.func = null;
    target.recyclerView = null;

    // Removes the listener so the view no longer holds the anonymous listener that refers to the
    // holder.
    funcClickView.setOnClickListener(null);
    funcClickView = null;
  }
}
