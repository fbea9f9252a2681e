/*
 * Finds the four views of ReadIndexActivity under a root view and assigns them to its fields,
 * throwing if an id is missing or has the wrong type. The one-argument constructor uses the
 * activity's decor view. unbind() nulls the fields once and throws if it is called again.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;

import lib.common.widget.LoadingLayout;

public class ReadIndexActivity_ViewBinding implements Unbinder {
  private ReadIndexActivity target;

  @UiThread
  public ReadIndexActivity_ViewBinding(ReadIndexActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadIndexActivity_ViewBinding(ReadIndexActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadIndexActivity target = this.target;
    // A null target means unbind() has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.loadingLayout = null;
  }
}
