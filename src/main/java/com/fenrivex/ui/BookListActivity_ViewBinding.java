/*
 * Binds BookListActivity's layout views into its fields and hooks the right_btn click to
 * onGotoHome, then undoes both on unbind. The one-argument constructor binds against the window's
 * decor view; the two-argument one looks up each id as a required view, failing if it is absent.
 * unbind nulls every field and the listener, and a second call throws IllegalStateException
 * because target is already cleared.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import lib.common.widget.NetworkErrorLayout;

public class BookListActivity_ViewBinding implements Unbinder {
  private BookListActivity target;

  /**
   * Holds the clicked view so unbind can remove its listener.
   */
  private View view2131296638;

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookListActivity_ViewBinding(final BookListActivity target, View source) {
    this.target = target;

    View view;
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.pb_error, "field 'networkErrorLayout'", NetworkErrorLayout.class);
    target.loadingView = Utils.findRequiredView(source, R.id.pb_loading, "field 'loadingView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'txtTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.right_btn, "method 'onGotoHome'");
    view2131296638 = view;
    // The debouncing listener filters rapid repeat clicks before calling onGotoHome.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotoHome();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.networkErrorLayout = null;
    target.loadingView = null;
    target.toolbar = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.txtTitle = null;

    view2131296638.setOnClickListener(null);
    view2131296638 = null;
  }
}
