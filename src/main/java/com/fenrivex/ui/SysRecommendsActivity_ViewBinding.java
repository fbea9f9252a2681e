/*
 * Connects SysRecommendsActivity's view fields to its layout and clears them in unbind. Every
 * field is a required lookup, so the layout must contain each id, including the banner and ad
 * container even when ads are off.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;
import com.fenrivex.ui.store.BaseBookItemView;

import org.mx.ad.XFBanner;

public class SysRecommendsActivity_ViewBinding implements Unbinder {
  /**
   * Nulled in unbind; a null value makes a second unbind throw.
   */
  private SysRecommendsActivity target;

  @UiThread
  public SysRecommendsActivity_ViewBinding(SysRecommendsActivity target) {
    // Looks up views under the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SysRecommendsActivity_ViewBinding(SysRecommendsActivity target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, raises an exception naming the field.
    target.vRecommendContent = Utils.findRequiredView(source, R.id.l_recommend, "field 'vRecommendContent'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", XFBanner.class);
    target.vAdRoot = Utils.findRequiredView(source, R.id.ad_container, "field 'vAdRoot'");
    target.bookItemView1 = Utils.findRequiredViewAsType(source, R.id.v_base_book_1, "field 'bookItemView1'", BaseBookItemView.class);
    target.bookItemView2 = Utils.findRequiredViewAsType(source, R.id.v_base_book_2, "field 'bookItemView2'", BaseBookItemView.class);
    target.bookItemView3 = Utils.findRequiredViewAsType(source, R.id.v_base_book_3, "field 'bookItemView3'", BaseBookItemView.class);
    target.bookItemView4 = Utils.findRequiredViewAsType(source, R.id.v_base_book_4, "field 'bookItemView4'", BaseBookItemView.class);
    target.bookItemView5 = Utils.findRequiredViewAsType(source, R.id.v_base_book_5, "field 'bookItemView5'", BaseBookItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SysRecommendsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields are cleared here: this binding attaches no listeners, because the activity sets
    // the refresh and toolbar listeners itself.
    target.vRecommendContent = null;
    target.toolbar = null;
    target.txtTitle = null;
    target.mAdView = null;
    target.vAdRoot = null;
    target.bookItemView1 = null;
    target.bookItemView2 = null;
    target.bookItemView3 = null;
    target.bookItemView4 = null;
    target.bookItemView5 = null;
  }
}
