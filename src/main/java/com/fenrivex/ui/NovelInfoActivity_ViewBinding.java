/*
 * Binds the novel detail screen's views, by resource id, into fields of NovelInfoActivity and
 * routes clicks on six views to its handler methods. The one-argument constructor uses the
 * activity's decor view as the root; the two-argument form can bind against any root. Each lookup
 * passes a description string that Butter Knife puts in the exception it throws when a view is
 * missing or has the wrong type. The six clickable views are kept in private fields, so unbind()
 * can detach their listeners after it has cleared the activity's view fields; unbind() may run
 * only once.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;
import com.library.radiusview.RadiusTextView;
import com.nex3z.flowlayout.FlowLayout;

import lib.common.widget.NetworkErrorLayout;

/**
 * Holds the activity until unbind() runs; a null target is how a second unbind() is detected.
 */
public class NovelInfoActivity_ViewBinding implements Unbinder {
  private NovelInfoActivity target;

  /**
   * Each of the six View fields keeps one clickable view so that unbind() can remove its listener.
   */
  private View favButtonView;

  private View briefMoreView;

  private View homeButtonView;

  private View reportErrorView;

  private View readButtonView;

  private View dirView;

  @UiThread
  public NovelInfoActivity_ViewBinding(NovelInfoActivity target) {
    // The decor view is the window's root, so every id in the activity's layout can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NovelInfoActivity_ViewBinding(final NovelInfoActivity target, View source) {
    this.target = target;

    View view;
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.pb_error, "field 'networkErrorLayout'", NetworkErrorLayout.class);
    target.loadingView = Utils.findRequiredView(source, R.id.pb_loading, "field 'loadingView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'contentView'", NestedScrollView.class);
    // This view fills a field and also gets a click handler, so it is found once as a plain View,
    // cast for the field and then reused for the listener.
    view = Utils.findRequiredView(source, R.id.btn_add_fav, "field 'txtFavView' and method 'triggleFav'");
    target.txtFavView = Utils.castView(view, R.id.btn_add_fav, "field 'txtFavView'", RadiusTextView.class);
    favButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.triggleFav();
      }
    });
    target.recommendLoading = Utils.findRequiredView(source, R.id.recommend_loading, "field 'recommendLoading'");
    target.recommendView = Utils.findRequiredViewAsType(source, R.id.recommend_1, "field 'recommendView'", RecyclerView.class);
    target.txtAuthor = Utils.findRequiredViewAsType(source, R.id.txt_author, "field 'txtAuthor'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    target.txtCategory = Utils.findRequiredViewAsType(source, R.id.txt_category, "field 'txtCategory'", TextView.class);
    target.txtBrief = Utils.findRequiredViewAsType(source, R.id.txt_brief, "field 'txtBrief'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_brief_more, "field 'txtMoreBrief' and method 'onTriggleBrief'");
    target.txtMoreBrief = Utils.castView(view, R.id.txt_brief_more, "field 'txtMoreBrief'", TextView.class);
    briefMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTriggleBrief();
      }
    });
    target.txtUpateDate = Utils.findRequiredViewAsType(source, R.id.txt_update_time, "field 'txtUpateDate'", TextView.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'txtStatus'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tagList = Utils.findRequiredViewAsType(source, R.id.tag_list, "field 'tagList'", FlowLayout.class);
    target.txtToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'txtToolbarTitle'", TextView.class);
    // The right_btn view has no field on the activity; homeButtonView is the only reference to it.
    view = Utils.findRequiredView(source, R.id.right_btn, "method 'onGotoHome'");
    homeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotoHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_report_error, "method 'onReportError'");
    reportErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportError();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_read, "method 'startRead'");
    readButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startRead();
      }
    });
    // This is the last of the six listeners; every view that gets a listener in this constructor
    // is detached again in unbind().
    view = Utils.findRequiredView(source, R.id.v_dir, "method 'onDir'");
    dirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDir();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NovelInfoActivity target = this.target;
    // A second call throws instead of failing silently on the already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that the binding no longer holds the activity.
    this.target = null;

    target.networkErrorLayout = null;
    target.loadingView = null;
    target.toolbar = null;
    target.contentView = null;
    target.txtFavView = null;
    target.recommendLoading = null;
    target.recommendView = null;
    target.txtAuthor = null;
    target.txtName = null;
    target.txtCategory = null;
    target.txtBrief = null;
    target.txtMoreBrief = null;
    target.txtUpateDate = null;
    target.txtStatus = null;
    target.ivCover = null;
    target.tagList = null;
    target.txtToolbarTitle = null;

    // Removing each anonymous listener drops its captured reference to the activity, and then the
    // view reference itself is dropped.
    favButtonView.setOnClickListener(null);
    favButtonView = null;
    briefMoreView.setOnClickListener(null);
    briefMoreView = null;
    homeButtonView.setOnClickListener(null);
    homeButtonView = null;
    reportErrorView.setOnClickListener(null);
    reportErrorView = null;
    readButtonView.setOnClickListener(null);
    readButtonView = null;
    dirView.setOnClickListener(null);
    dirView = null;
  }
}
