/*
 * Binds TabRankFragment's pager and tab strip fields to views looked up by id in the inflated
 * layout, and clears them again on unbind. findRequiredViewAsType fails when a view is missing or
 * has the wrong type, and the quoted field name is used in that error message.
 */
package com.milevia.store;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.app.base.BaseFragment_ViewBinding;
import com.google.android.material.tabs.TabLayout;
import com.milevia.reader.R;

public class TabRankFragment_ViewBinding extends BaseFragment_ViewBinding {
  private TabRankFragment target;

  @UiThread
  public TabRankFragment_ViewBinding(TabRankFragment target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    TabRankFragment target = this.target;
    // unbind can run only once, because a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;

    super.unbind();
  }
}
