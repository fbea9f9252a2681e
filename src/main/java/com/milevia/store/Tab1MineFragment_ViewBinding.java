/*
 * Connects Tab1MineFragment to its inflated layout. The constructor finds each required view by
 * id, stores it in the matching fragment field, and attaches click listeners that call the
 * fragment's handlers. Clickable views are also kept in private fields so unbind can detach their
 * listeners. unbind nulls every field the constructor set and can run only once.
 */
package com.milevia.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevia.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class Tab1MineFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It is null after unbind, which is how a repeated unbind is caught.
   */
  private Tab1MineFragment target;

  /**
   * Views that carry click listeners, kept only so unbind can remove them.
   */
  private View vipView;
  private View logoutView;
  private View loginView;
  private View nightModeView;
  private View lanModeView;
  private View moreSettingsView;
  private View feedbackView;
  private View readRecordView;
  private View bookCoinView;

  @UiThread
  public Tab1MineFragment_ViewBinding(final Tab1MineFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the quoted description
    // names the field in the error.
    target.mMainTitleBar = Utils.findRequiredView(source, R.id.MainTitleBar, "field 'mMainTitleBar'");
    target.txtNickName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'txtNickName'", TextView.class);
    target.txtLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'txtLevel'", TextView.class);
    target.txtWealth = Utils.findRequiredViewAsType(source, R.id.tv_book_coin_count, "field 'txtWealth'", TextView.class);
    target.txtReadTime = Utils.findRequiredViewAsType(source, R.id.tv_read_time, "field 'txtReadTime'", TextView.class);
    target.txtVipStatus = Utils.findRequiredViewAsType(source, R.id.txt_vip_status, "field 'txtVipStatus'", TextView.class);
    target.ivNoAd = Utils.findRequiredViewAsType(source, R.id.iv_noad, "field 'ivNoAd'", ImageView.class);
    target.ivLevel = Utils.findRequiredViewAsType(source, R.id.iv_king, "field 'ivLevel'", ImageView.class);
    target.txtShowMode = Utils.findRequiredViewAsType(source, R.id.txt_show_mode, "field 'txtShowMode'", TextView.class);
    target.txtLastRead = Utils.findRequiredViewAsType(source, R.id.tv_read_record, "field 'txtLastRead'", TextView.class);
    target.txtLanMode = Utils.findRequiredViewAsType(source, R.id.txt_lanmode, "field 'txtLanMode'", TextView.class);
    // txt_vip is both a field and a click target. It is looked up once as a View, cast to TextView
    // for the field, and kept for listener removal.
    view = Utils.findRequiredView(source, R.id.txt_vip, "field 'txtVIP' and method 'openVIP'");
    target.txtVIP = Utils.castView(view, R.id.txt_vip, "field 'txtVIP'", TextView.class);
    vipView = view;
    // DebouncingOnClickListener ignores extra clicks fired in quick succession, so a double tap
    // calls openVIP once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVIP();
      }
    });
    target.userInfo = Utils.findRequiredViewAsType(source, R.id.r_user_info, "field 'userInfo'", RelativeLayout.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.img_head, "field 'ivHeader'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_logout, "field 'vLogout' and method 'logOut'");
    // vLogout is declared as a plain View, so no cast is needed.
    target.vLogout = view;
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.v_login, "field 'tvLogin' and method 'doLogin'");
    target.tvLogin = Utils.castView(view, R.id.v_login, "field 'tvLogin'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    target.tvGuideName = Utils.findRequiredViewAsType(source, R.id.tv_guide_name, "field 'tvGuideName'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.smartRefreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    // These rows are click targets only; the fragment has no field for them.
    view = Utils.findRequiredView(source, R.id.rl_nightmode_setting, "method 'showMode'");
    nightModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_lanmode_setting, "method 'lanMode'");
    lanModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lanMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_more_setting, "method 'moreSettings'");
    moreSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_feedback, "method 'feedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_read_record, "method 'history'");
    readRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.history();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_book_coin, "method 'exchangeVIP'");
    bookCoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exchangeVIP();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Tab1MineFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a failure later in unbind still blocks a second call.
    this.target = null;

    // Nulling the fragment's fields stops it from holding views after their layout is gone.
    target.mMainTitleBar = null;
    target.txtNickName = null;
    target.txtLevel = null;
    target.txtWealth = null;
    target.txtReadTime = null;
    target.txtVipStatus = null;
    target.ivNoAd = null;
    target.ivLevel = null;
    target.txtShowMode = null;
    target.txtLastRead = null;
    target.txtLanMode = null;
    target.txtVIP = null;
    target.userInfo = null;
    target.ivHeader = null;
    target.vLogout = null;
    target.tvLogin = null;
    target.tvGuideName = null;
    target.refreshLayout = null;

    // Removing each listener drops its reference to the fragment, so the views no longer keep it
    // reachable.
    vipView.setOnClickListener(null);
    vipView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    nightModeView.setOnClickListener(null);
    nightModeView = null;
    lanModeView.setOnClickListener(null);
    lanModeView = null;
    moreSettingsView.setOnClickListener(null);
    moreSettingsView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    readRecordView.setOnClickListener(null);
    readRecordView = null;
    bookCoinView.setOnClickListener(null);
    bookCoinView = null;
  }
}
