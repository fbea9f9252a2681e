/*
 * Looks up BookIndexActivity's pager and tab strip by id when constructed and nulls both on
 * unbind, leaving the base activity's own views to the superclass binding.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.app.base.BaseFragmentActivity_ViewBinding;
import com.google.android.material.tabs.TabLayout;
import com.milevia.reader.R;

public class BookIndexActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private BookIndexActivity target;

  @UiThread
  public BookIndexActivity_ViewBinding(BookIndexActivity target) {
    // The one-argument form binds against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookIndexActivity_ViewBinding(BookIndexActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has another type, so the layout must
    // contain both ids.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    BookIndexActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;

    super.unbind();
  }
}
