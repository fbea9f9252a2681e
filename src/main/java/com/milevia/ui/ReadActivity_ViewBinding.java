/*
 * Wires ReadActivity's views to its fields and click handlers by looking them up by id under a
 * root view, and undoes that wiring in unbind. Every lookup is required and throws when the id is
 * absent, so construction must happen after the activity's layout is in place. unbind may run only
 * once; it clears both the activity's fields and the click listeners on the stored views.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevia.reader.R;
import com.milevia.xw.ui.view.readmenu.ReadContextMenu;

import org.mx.ad.v2.XFBannerV2;

public class ReadActivity_ViewBinding implements Unbinder {
  private ReadActivity target;

  private View readMidPageView;

  private View rewardTipView;

  @UiThread
  public ReadActivity_ViewBinding(ReadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadActivity_ViewBinding(final ReadActivity target, View source) {
    this.target = target;

    View view;
    target.readMenuWidget = Utils.findRequiredViewAsType(source, R.id.ft_read_main_menu, "field 'readMenuWidget'", ReadContextMenu.class);
    view = Utils.findRequiredView(source, R.id.read_mid_page, "field 'readMidPage' and method 'midPageOnClick'");
    target.readMidPage = Utils.castView(view, R.id.read_mid_page, "field 'readMidPage'", ReadMidPage.class);
    readMidPageView = view;
    // A debounced listener ignores further clicks on any debounced view until the main thread has
    // handled the first one, so a fast double tap calls midPageOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.midPageOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ad, "field 'rewardTip' and method 'onShowReward'");
    target.rewardTip = view;
    rewardTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowReward();
      }
    });
    target.bannerV2 = Utils.findRequiredViewAsType(source, R.id.adView, "field 'bannerV2'", XFBannerV2.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadActivity target = this.target;
    // A second unbind throws here instead of silently clearing references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.readMenuWidget = null;
    target.readMidPage = null;
    target.rewardTip = null;
    target.bannerV2 = null;

    // The listeners are cleared because their anonymous classes capture the activity; leaving them
    // would keep it reachable from the views.
    readMidPageView.setOnClickListener(null);
    readMidPageView = null;
    rewardTipView.setOnClickListener(null);
    rewardTipView = null;
  }
}
