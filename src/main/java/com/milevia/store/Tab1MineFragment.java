/*
 * Shows the user's profile tab: name, title, diamond count, VIP state, weekly reading minutes and
 * the last chapter read, plus toggles for night mode and a language mode. ButterKnife binds the
 * views in onCreateView, and initData fills them from XApp, AppSettings and AccountSyncService.
 * initUser is the shared refresh path after that. Pull-to-refresh sync, logout, the language
 * toggle and several EventBus message codes all call it again. The fragment is registered on
 * EventBus from onCreate to onDestroy, and the message handler returns early unless the host
 * activity is still alive.
 */
package com.milevia.store;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.LazyFragment;
import com.app.base.PApp;
import com.app.base.TipDialogUtil;
import com.app.base.image.GlideUtil;
import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.DateHelper;
import com.app.base.vo.SkuConfig;
import com.app.base.vo.SkuItem;
import com.aws.dao.AppUserDao;
import com.aws.dao.xdata.AppMetaDao;
import com.milevia.MainActivity;
import com.milevia.db.NovelReadRecord;
import com.milevia.firebase.AccountSyncService;
import com.milevia.firebase.AuthUiActivity;
import com.milevia.reader.R;
import com.milevia.ui.HistoryActivity;
import com.milevia.ui.SettingsActivity;
import com.milevia.ui.XApp;
import com.milevia.ui.XPayActivity;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;
import com.milevia.xw.ui.view.readmenu.ReadThemeName;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tab1MineFragment extends LazyFragment {

    /**
     * Weekly reading minutes. initReadTime resets the count when the stored week tag changes, and
     * message 280 redisplays it.
     */
    @BindView(R.id.tv_read_time)
    TextView txtReadTime;
    @BindView(R.id.tv_user_name)
    TextView txtNickName;
    @BindView(R.id.tv_level)
    TextView txtLevel;
    @BindView(R.id.tv_book_coin_count)
    TextView txtWealth;
    @BindView(R.id.txt_vip_status)
    TextView txtVipStatus;
    @BindView(R.id.iv_noad)
    ImageView ivNoAd;
    @BindView(R.id.iv_king)
    ImageView ivLevel;

    /**
     * Its selected state mirrors night mode, and its text names the mode that a tap switches to:
     * the day label shows while night mode is on.
     */
    @BindView(R.id.txt_show_mode)
    TextView txtShowMode;
    @BindView(R.id.tv_read_record)
    TextView txtLastRead;
    @BindView(R.id.txt_lanmode)
    TextView txtLanMode;
    /**
     * Title bar whose height and top padding fitsImmersion grows by the status bar height.
     */
    @BindView(R.id.MainTitleBar)
    View mMainTitleBar;

    @BindView(R.id.txt_vip)
    TextView txtVIP;

    @BindView(R.id.r_user_info)
    RelativeLayout userInfo;
    @BindView(R.id.img_head)
    ImageView ivHeader;

    /**
     * Logout row. initUser shows it only for a signed-in non-visitor, and message 1283 shows it
     * when the meta login state is 0.
     */
    @BindView(R.id.rl_logout)
    View vLogout;
    @BindView(R.id.v_login)
    TextView tvLogin;
    @BindView(R.id.tv_guide_name)
    TextView tvGuideName;

    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout refreshLayout;


    @Override
    public View onCreateView() {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.tab1_mine_fragment, null);
        // Binding must come before initView, which reads refreshLayout.
        ButterKnife.bind(this, view);

        initView();

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册event bus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops events from reaching a fragment that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public boolean fitsImmersion() {
        // Each call adds the status bar height to the title bar again, so one call per inflated
        // view keeps the offset correct.
        int statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(PApp.getApp());
        ViewGroup.LayoutParams layoutParams = mMainTitleBar.getLayoutParams();
        // Growing the height and the top padding by the same amount pushes the bar's content below
        // the status bar while keeping its original content area.
        layoutParams.height += statusbarHeight;
        mMainTitleBar.setLayoutParams(layoutParams);
        mMainTitleBar.setPadding(mMainTitleBar.getPaddingLeft(),
                mMainTitleBar.getPaddingTop() + statusbarHeight,
                mMainTitleBar.getPaddingRight(),
                mMainTitleBar.getPaddingBottom());
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(final Message msg) {
        // Events can arrive after the host is gone; touching views then would act on a dead
        // screen.
        if (activity == null || AndroidP.isActivityDestroyed(activity)) {
            return;
        }
        switch (msg.what) {
            // Codes 1025, 1026 and 1027 share one action: rebuilding the user section.
            case 1025:
            case 1026:
            case 1027:
                initUser();
                break;
            case 272: {
                txtShowMode.setSelected(XApp.getInstance().isNightMode());
                // Same label rule as initData and showMode: the day string shows while night mode
                // is on.
                txtShowMode.setText(XApp.getInstance().isNightMode() ? R.string.xw_hint_me_tab_title_mode_day : R.string.xw_hint_me_tab_title_mode_night);
                break;
            }
            case 280:
                XMViewUtil.setText(txtReadTime, "" + AppSettings.getInstance().getReadTimeMin());
                initUser();
                break;
            case 1283:
                AppMetaDao appMetaDao = XApp.getInstance().getMetaDao();
                // A missing meta DAO hides the row, and so does any login state other than 0.
                if (appMetaDao != null && appMetaDao.getLoginState() == 0) {
                    vLogout.setVisibility(View.VISIBLE);
                } else {
                    vLogout.setVisibility(View.GONE);
                }
                break;
            case 276: {
                try {
                    // Unlike initData, a missing record leaves the previous text in place. Any
                    // exception from the database lookup is swallowed so the event handler keeps
                    // running.
                    NovelReadRecord novelReadRecord = XApp.getInstance().getDBHelper().getLastestRecord();
                    if (novelReadRecord != null) {
                        XMViewUtil.setText(txtLastRead, "上次阅读：" + novelReadRecord.getReadChapterName());
                    }
                } catch (Exception e) {
                    // ignored
                }

                break;
            }
        }
    }


    /**
     * Keeps reading minutes as a weekly counter. The week key is the week-start date from
     * DateHelper.getThisWeekMonday, formatted as yyyyMMdd. When that key differs from the saved
     * one, the count is zeroed and the new key is saved before display.
     */
    private void initReadTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        Date firstDayOfWeek = DateHelper.getThisWeekMonday(new Date());
        @SuppressLint("SimpleDateFormat")
        String weekTag = new SimpleDateFormat("yyyyMMdd").format(firstDayOfWeek);

        // On the first call in a new week the key differs, so the count restarts at 0. Later calls
        // that week find a match and keep the saved minutes.
        if (!weekTag.equals(AppSettings.getInstance().readTimeStamp())) {
            AppSettings.getInstance().saveReadTimeMin(0);
            AppSettings.getInstance().saveReadTimeStamp(weekTag);
        }
        XMViewUtil.setText(txtReadTime, "" + AppSettings.getInstance().getReadTimeMin());
    }

    private String getVipExpiredDescString(Date expiredDate) {
        // The date pattern comes from a string resource, so each locale controls how the expiry
        // date is written.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.hint_user_vip_status_expired_date_formatter));
        String preStr = getResources().getString(R.string.hint_user_vip_status_expired_date_formatter_preix);
        // The prefix resource is a format template, and the formatted date fills its placeholder.
        return String.format(preStr, simpleDateFormat.format(expiredDate));
    }


    @Override
    public void initData() {
        /* 显示夜间模式或白天模式 */
        txtShowMode.setSelected(XApp.getInstance().isNightMode());
        // The label names the opposite mode, matching the selected state set just above.
        txtShowMode.setText(XApp.getInstance().isNightMode() ? R.string.xw_hint_me_tab_title_mode_day : R.string.xw_hint_me_tab_title_mode_night);

        initUser();

        try {
            // A missing record clears the text, and any database exception is ignored so the rest
            // of initData still runs.
            NovelReadRecord novelReadRecord = XApp.getInstance().getDBHelper().getLastestRecord();
            if (novelReadRecord != null) {
                XMViewUtil.setText(txtLastRead, "上次阅读：" + novelReadRecord.getReadChapterName());
            } else {
                XMViewUtil.setText(txtLastRead, "");
            }
        } catch (Exception e) {
            // ignored
        }
        // Runs last, so the weekly reset happens before the minutes are shown.
        initReadTime();
    }


    @Override
    public void initView() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // The sync subscription is handed to addDisposable.
                addDisposable(AccountSyncService.doSyncAccount(new AccountSyncService.AccountSyncCallback() {
                    @Override
                    public void onSyncSuccess() {
                        // Both callbacks dismiss loading and call finishRefresh, so the pull
                        // spinner stops whether the sync works or fails. Only success rebuilds the
                        // user section.
                        dismissLoading();
                        layout.finishRefresh();
                        ToastUtil.showToast(R.string.xw_sync_account_ok);
                        initUser();
                    }

                    @Override
                    public void onSyncFailed() {
                        dismissLoading();
                        layout.finishRefresh();
                        ToastUtil.showToast(R.string.xw_sync_account_failed);
                    }
                }));
            }
        });
    }

    @SuppressLint("SetTextI18n")
    final void initUser() {
        AppUserDao appUserDao = AccountSyncService.getCurrentUser();
        if (appUserDao != null && !AccountSyncService.isVisitor()) {
            tvLogin.setVisibility(View.GONE);
            tvGuideName.setVisibility(View.GONE);

            String name = appUserDao.getName();
            userInfo.setVisibility(View.VISIBLE);

            XMViewUtil.setText(txtNickName, name);
            // The title is one of three labels: the first for a super VIP, the second for a VIP,
            // the third for everyone else.
            XMViewUtil.setText(txtLevel, "称号：" + (appUserDao.isUserSuperVIP() ? "状元" : (appUserDao.isUserVIP() ? "秀才" : "书虫")));
            txtWealth.setText(appUserDao.getUserDiamonds() + "");
            txtVIP.setVisibility(View.GONE);
            // The no-ad badge shows for users with ad removal or super VIP, and its image is
            // loaded only in that same case.
            ivNoAd.setVisibility(appUserDao.isUserRemoveAd() || appUserDao.isUserSuperVIP() ? View.VISIBLE : View.GONE);

            if (appUserDao.isUserRemoveAd() || appUserDao.isUserSuperVIP()) {
                GlideUtil.load(R.drawable.wx_ic_no_ad, ivNoAd);
            }

            // The crown shows for any VIP: the golden image for a super VIP, the other image
            // otherwise.
            ivLevel.setVisibility(appUserDao.isUserVIP() ? View.VISIBLE : View.GONE);
            if (appUserDao.isUserVIP())
                GlideUtil.load(appUserDao.isUserSuperVIP() ? R.drawable.xw_ic_golden_king : R.drawable.xw_ic_bo_king, ivLevel);

            /* avatar*/
            GlideUtil.load(getContext(), appUserDao.getAvatar(), R.drawable.xw_user_default_avatar1, ivHeader);

            /* Vip Expired*/
            boolean isVIP = AccountSyncService.isVIP();
            // The status text depends on AccountSyncService.isVIP, a separate check from the
            // appUserDao flags used for the badges above.
            if (isVIP) {
                long expired = appUserDao.getUserVipExpired();


                // A value of 0 or below has no expiry date, so the super status text is shown
                // instead.
                if(expired > 0){
                    // 时间戳
                    if(String.valueOf(expired).length()==10){
                        // The value's decimal digit count picks its unit. Ten digits are read as
                        // seconds, so 1700000000 becomes 1700000000000 milliseconds. Thirteen
                        // digits are already milliseconds and stay as they are.
                        expired = expired*1000;
                    }else if(String.valueOf(expired).length()==13){

                    }else{
                        // Any other length falls back to the current time, so the expiry date
                        // shown is now.
                        expired =  System.currentTimeMillis();
                    }
                    Date vipExpired = new Date(expired);
                    // The resource text holds markup, so it is rendered through fromHtml.
                    txtVipStatus.setText(AndroidP.fromHtml(getVipExpiredDescString(vipExpired)));
                }else {
                    txtVipStatus.setText(AndroidP.fromHtml(getResources().getString(R.string.hint_user_vip_status_super)));
                }
            } else {
                txtVipStatus.setText(AndroidP.fromHtml(getResources().getString(R.string.hint_user_vip_status_common)));
            }
            vLogout.setVisibility(View.VISIBLE);
        } else {
            // Covers both a null user and a visitor.
            userInfo.setVisibility(View.GONE);
            GlideUtil.load(R.drawable.xw_user_default_avatar1, ivHeader);
            txtVIP.setVisibility(View.GONE);
            tvLogin.setVisibility(View.VISIBLE);
            tvGuideName.setVisibility(View.VISIBLE);
            XMViewUtil.setText(tvGuideName, "游客");
            XMViewUtil.setText(tvLogin, "登录云帐户");
            vLogout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.rl_book_coin)
    public void exchangeVIP() {
        SkuConfig skuConfig = XApp.getInstance().getSkuConfig();
        // Each step is null-checked: a missing config or default diamond SKU ends the tap
        // silently.
        SkuItem sku = skuConfig == null ? null : skuConfig.getDefaultDiamondSku();
        // The exchange is delegated to MainActivity, so other hosts or a destroyed activity do
        // nothing.
        if (sku != null && activity instanceof MainActivity && !AndroidP.isActivityDestroyed(activity)) {
            ((MainActivity) activity).doExchangeVIP(sku);
        }
    }

    @OnClick(R.id.txt_vip)
    public void openVIP() {
        // Visitors are sent to sign-in instead of to the subscription screen.
        if(AccountSyncService.isVisitor()){
            startActivity(AuthUiActivity.createIntent(getContext()));
        }else {
            XApp.getInstance().startActivity(XPayActivity.InstanceForSub(XApp.getInstance()));
        }
    }

    @OnClick(R.id.rl_read_record)
    public void history() {
        XApp.getInstance().startActivity(HistoryActivity.Instance(XApp.getInstance()));
    }

    @OnClick(R.id.rl_lanmode_setting)
    public void lanMode() {
        // Reads the current value, then writes its negation, so each tap flips the setting once.
        boolean transMode = AppSettings.getInstance().isTransLanMode();
        AppSettings.getInstance().saveTransLanMode(!transMode);
        txtLanMode.setText(!transMode ? R.string.xw_title_lan_mode_si : R.string.xw_title_lan_mode_trans);

        initUser();

        // Message 270 tells other subscribers about the change; onEventBus here has no case for
        // it.
        EventBus.getDefault().post(Message.obtain(null, 270));
    }

    @OnClick(R.id.rl_nightmode_setting)
    public void showMode() {
        // The label, selected state and reader theme below all read the mode back after the flip,
        // so they follow the new value.
        XApp.getInstance().setNightMode(!XApp.getInstance().isNightMode());
        txtShowMode.setSelected(XApp.getInstance().isNightMode());
        txtShowMode.setText(XApp.getInstance().isNightMode() ? R.string.xw_hint_me_tab_title_mode_day : R.string.xw_hint_me_tab_title_mode_night);
        /* 阅读模式 */
        if (XApp.getInstance().isNightMode()) {
            // The reader theme follows the app mode: NIGHT while night mode is on, CLASSIC
            // otherwise.
            XApp.getInstance().getAppSetting().setReadStyle(ReadThemeName.NIGHT);
        } else {
            XApp.getInstance().getAppSetting().setReadStyle(ReadThemeName.CLASSIC);
        }
        // flush is called after the read style is set.
        XApp.getInstance().getAppSetting().flush();
        // activity can be null when the fragment is not attached, and then only this tab's views
        // change.
        if (activity != null) {
            activity.applyShowMode();
        }
    }

    @OnClick(R.id.rl_more_setting)
    public void moreSettings() {
        XApp.getInstance().startActivity(SettingsActivity.Instance(XApp.getInstance()));
    }

    @OnClick(R.id.rl_feedback)
    public void feedback() {
        // This local hides the inherited activity field and reads the current host from
        // getActivity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity && !AndroidP.isActivityDestroyed(activity)) {
                TipDialogUtil.showFeedFackDialog((MainActivity) activity);
            }
        }
    }

    @OnClick(R.id.v_login)
    public void doLogin() {
        startActivity(AuthUiActivity.createIntent(getContext()));
    }

    @OnClick(R.id.rl_logout)
    public void logOut() {
        // userInfo is null once the bindings are cleared, and then the tap is ignored.
        if (userInfo != null) {
            RxUtil
                    .IO2Main(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                            // Emits true only after doLoginOut returns. An exception thrown here
                            // reaches onError instead.
                            AccountSyncService.doLoginOut();
                            emitter.onNext(true);
                        }
                    })
                    .subscribe(new EmptyObserver<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            // Failure also rebuilds the user section, so the screen shows whatever
                            // login state remains.
                            dismissLoading();
                            initUser();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // The loading dialog is given the subscription's Disposable.
                            showLoading("正在退出登录...", d);
                        }

                        @Override
                        public void onNext(Boolean result) {
                            dismissLoading();
                            initUser();
                        }
                    });
        }
    }
}
