/*
 * Links Tab1RankFragment's five view fields to the views with matching ids in an inflated layout,
 * and later clears them. The constructor looks each one up with findRequiredViewAsType, which
 * fails with the named field when a view is missing or of the wrong type. unbind nulls all five
 * fields and the stored target.
 */
package com.milevia.store;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.indicator.MagicIndicator;
import com.milevia.reader.R;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.reader.widget.NetworkErrorLayout;

public class Tab1RankFragment_ViewBinding implements Unbinder {
  private Tab1RankFragment target;

  @UiThread
  public Tab1RankFragment_ViewBinding(Tab1RankFragment target, View source) {
    this.target = target;

    target.mMainTitleBar = Utils.findRequiredViewAsType(source, R.id.MainTitleBar, "field 'mMainTitleBar'", MainTitleBarWithSearchBox.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.ll_neterror, "field 'networkErrorLayout'", NetworkErrorLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'loadingLayout'", InsideLoadLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.mMagicIndicator = Utils.findRequiredViewAsType(source, R.id.MagicIndicator, "field 'mMagicIndicator'", MagicIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Tab1RankFragment target = this.target;
    // A second unbind finds target already null, because the line below clears it, and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainTitleBar = null;
    target.networkErrorLayout = null;
    target.loadingLayout = null;
    target.viewPager = null;
    target.mMagicIndicator = null;
  }
}
