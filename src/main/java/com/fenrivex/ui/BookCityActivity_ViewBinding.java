/*
 * Fills BookCityActivity's tab layout, toolbar, view pager and search button with views found by
 * id. The search field is tied to the btnRight id and is taken as a plain View, while the other
 * three are checked against their class. Missing views throw when binding. unbind() sets all four
 * back to null.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.fenrivex.reader.R;

public class BookCityActivity_ViewBinding implements Unbinder {
  private BookCityActivity target;

  @UiThread
  public BookCityActivity_ViewBinding(BookCityActivity target) {
    // With no source view given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookCityActivity_ViewBinding(BookCityActivity target, View source) {
    this.target = target;

    target.ctlTable = Utils.findRequiredViewAsType(source, R.id.ctl_table, "field 'ctlTable'", CommonTabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.vpHome = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'vpHome'", ViewPager.class);
    target.btnSearch = Utils.findRequiredView(source, R.id.btnRight, "field 'btnSearch'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BookCityActivity target = this.target;
    // Unbinding twice throws, which shows when cleanup runs more than once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctlTable = null;
    target.toolbar = null;
    target.vpHome = null;
    target.btnSearch = null;
  }
}
