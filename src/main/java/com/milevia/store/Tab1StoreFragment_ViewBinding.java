/*
 * Wires Tab1StoreFragment to its inflated layout. The constructor looks up the title bar,
 * indicator and pager by id and assigns them to the fragment's fields. It then attaches click
 * listeners to the head and search views that call the fragment's head() and search(). unbind()
 * reverses all of this once.
 */
package com.milevia.store;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.indicator.MagicIndicator;
import com.milevia.reader.R;

public class Tab1StoreFragment_ViewBinding implements Unbinder {
  private Tab1StoreFragment target;

  private View headView;

  private View searchView;

  @UiThread
  public Tab1StoreFragment_ViewBinding(final Tab1StoreFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout, and the error text names the field
    // it was looking up.
    target.mStoreTitleBar = Utils.findRequiredView(source, R.id.storeTitleBar, "field 'mStoreTitleBar'");
    target.mMagicIndicator = Utils.findRequiredViewAsType(source, R.id.MagicIndicator, "field 'mMagicIndicator'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ViewPager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.head, "method 'head'");
    headView = view;
    // A DebouncingOnClickListener ignores further clicks until its debounce resets, which stops a
    // double tap from running head() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.head();
      }
    });
    // The click views are kept in fields so that unbind can remove their listeners later.
    view = Utils.findRequiredView(source, R.id.search, "method 'search'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Tab1StoreFragment target = this.target;
    // target is cleared before the fields, so a second unbind call fails with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoreTitleBar = null;
    target.mMagicIndicator = null;
    target.mViewPager = null;

    // Removing the listeners stops them keeping a reference to the fragment after unbind.
    headView.setOnClickListener(null);
    headView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
