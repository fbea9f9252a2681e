/*
 * Hosts the app's main bookshelf screen: a grid of saved books, a side navigation drawer, a
 * toolbar with night-mode and book-city buttons, and banner, interstitial and reward ads. initView
 * wires the views, builds the shelf adapter, registers for EventBus messages and, after a
 * one-second delay, for local download callbacks. The shelf is filled by an asynchronous database
 * load and is then kept current in two ways: XMessage events add, update or remove books, and
 * download callbacks push progress into the adapter on the UI thread. The interstitial and reward
 * ads are held in static fields, so static helpers can reach them from other activities. onDestroy
 * releases all of these in turn.
 */
package com.fenrivex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.download.LocalDownloadManagerService;
import com.download.RemoteDownloadState;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.shelf.BookShelfAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ss.base.AppManager;
import com.ss.base.mvp.BaseActivity;

import braletro.app.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import com.milevia.PathUtil;
import lib.common.activity.StatusBarCompat;
import lib.common.bean.DownloadBook;
import lib.common.bean.FavBook;
import lib.common.dialog.ConfirmDialog;
import lib.common.dialog.FavReadsManageDialog;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.flyer.reader.ReadThemeName;
import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;
import lib.common.net.NetWorkUtil;
import lib.common.utils.AppSettings;
import lib.common.utils.ToastUtil;
import lib.common.widget.XMViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mx.ad.InterAdCallBack;
import org.mx.ad.XFBanner;
import org.mx.ad.XFInterAd;
import org.mx.ad.XRewardAd;

/**
 * Receives drawer menu selections and local download progress, finish and delete callbacks from
 * the download service.
 */
public class AppFrameActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener  ,
        LocalDownloadManagerService.LoalDownloadCallBack
{

    /**
     * Request code handed to the Play services error dialog, so the dialog's result can be told
     * apart from other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * NEW_TASK lets callers start this screen from a non-Activity context. CLEAR_TOP reuses a
     * running instance and drops any activities stacked above it.
     */
    public static Intent Instance(Context c)
    {
        Intent i = new Intent(c, AppFrameActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Stays null until initView creates it, which is why the download callbacks check for null
     * before touching it.
     */
    private BookShelfAdapter mShelfBookAdapter;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    /**
     * Not bound by BindView. initView assigns it with findViewById, and updateLeftDrawerView and
     * the language-mode menu case both rely on that having happened first.
     */
    NavigationView navigationView;

    @BindView(R.id.btn_app_night_mode)
    View btnMode;

    @BindView(R.id.btn_app_city)
    TextView btnCity;

    @BindView(R.id.shelf_content_recylerview)
    RecyclerView shelfContentView;
    /**
     * Set only when the banner is enabled by config. Otherwise it stays null, and onResume,
     * onPause and onDestroy skip it.
     */
    private XFBanner mAdView;
    private boolean bShowBannerAD;
    private View vAdRoot;

    View accountView;
    /**
     * True between onResume and onPause.
     */
    boolean isResumed = false;

    /**
     * Delivered on the main thread by EventBus while this activity is registered, from the end of
     * initView until onDestroy. Each case reads message.obj as the type that case expects, so a
     * sender that posts the wrong type causes a ClassCastException here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(XMessage message)
    {
        if( isFinishing() )
            return;

        switch (message.what)
        {

            case MessageManager.MSG_FT_UI_SHELF_SYNC_SUCCESS:
            {
                if( isFinishing() )
                    return;
                loadAndRefreshShelf();
                break;
            }

            case MessageManager.MSG_FT_UI_SHELF_ADD_OR_UPADATE: {
                if( isFinishing() )
                    return;
                // A null obj is ignored. Otherwise the adapter inserts the book or updates its
                // existing entry.
                FavBook favBook = (FavBook) message.obj;
                if (favBook != null) {
                    mShelfBookAdapter.createOrUpdateFavBook(favBook);
                }
                break;
            }

            /*
             * 删除FavBook数据
             */
            case MessageManager.MSG_FT_UI_SHELF_DELETE_BOOK:
            {
                if( isFinishing() )
                    return;
                // The obj is the id of the book to remove. A null or empty id is skipped.
                String id = (String) message.obj;
                if (!TextUtils.isEmpty(id)) {
                    mShelfBookAdapter.removeFavBook(id);
                }

                break;
            }

            // Posted by changeLanMode after the language setting flips. This handler does nothing
            // beyond the finishing check.
            case MessageManager.MSG_FT_UI_REFRSH:
            {
                if( isFinishing() )
                    return;
                break;
            }
            case MessageManager.MSG_UI_USER_INFO_SYNC:
            {

                if( isFinishing() )
                    return;
                updateLeftDrawerView();
                break;
            }

            case MessageManager.MSG_UI_BOOK_UPDATE_STATE_UPDATE:
            {

                if( isFinishing() )
                    return;
                String bid = (String) message.obj;
                // A negative arg1 ends handling at once.
                if (message.arg1 < 0) {
                    return;
                }

                FavBook book = new FavBook();
                book.setBookId(bid);

                break;
            }

            case MessageManager.MSG_BOOK_OFFLINE:
               {
                   if( isFinishing() )
                       return;
                   // The obj must be a String array with at least two entries, or the index reads
                   // throw.
                   String[] arr = (String[]) message.obj;
                   String bid    = arr[0];
                   String rid    = arr[1];

                   break;
               }

            default:
                break;
        }
    }

    @Override
    public void onDownloadStateChanged(final  String downloadId,final  int progress,final  int max) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if( isFinishing() )
                    return;

                if (mShelfBookAdapter != null) {
                    BookShelfAdapter.DownloadState state = new BookShelfAdapter.DownloadState();
                    state.progress = progress;
                    state.max = max < 1 ? 100 : max;
                    if (mShelfBookAdapter.putState(downloadId, state)) {
                        mShelfBookAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadStateFinished(final  String downloadId,final boolean succ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if( isFinishing() )
                    return;

                if (mShelfBookAdapter != null) {
                    BookShelfAdapter.DownloadState state = mShelfBookAdapter.removeState(downloadId);

                    FavBook favBook = mShelfBookAdapter.getItemById(downloadId);
                    if (favBook == null    || null == state) {
                        return;
                    }
                    if (succ) {
                        ToastUtil.showToast("<<" + favBook.getBookName() + ">>离线缓存完成！");
                    } else {
                        ToastUtil.showToast("<<" + favBook.getBookName() + ">>下载出错，稍后重试!");
                    }

                    mShelfBookAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDownloadDeleted(final  String  downloadId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if( isFinishing() )
                    return;

                if (mShelfBookAdapter != null) {
                    mShelfBookAdapter.removeState(downloadId);
                    mShelfBookAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.nav_read_history:
            {
                Intent hist = HistoryActivity.Instance( this.getApplicationContext());
                startActivity(hist);
                break;
            }

            case R.id.nav_rate:
            {
                Uri uri = Uri.parse("market://details?id=" + XApp.getInstance().getAppPackName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(intent);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    ToastUtil.showToast(getResources().getString(R.string.ss_hint_not_support_rate_us));
                }

                XApp.getInstance().setUserRateState(true);
                AppSettings.getInstance().saveRateCount(5);

                break;
            }

            case R.id.nav_feedback:
            {
                Intent hist = FeedBackActivity.Instance(this.getApplicationContext());
                startActivity(hist);
                break;
            }


            case R.id.nav_setting:
            {
                // 设置
                break;
            }

            case R.id.nav_chang_lan_mode:
            {
                // changeLanMode flips the stored flag first, so isTrans holds the new mode. The
                // menu title then names the other mode: if traditional mode is now on, the title
                // offers the lan_mode_si option.
                changeLanMode();
                boolean isTrans = AppSettings.getInstance().isTransLanMode();
                navigationView.getMenu().findItem(R.id.nav_chang_lan_mode).setTitle( isTrans ? R.string.xw_title_lan_mode_si : R.string.xw_title_lan_mode_trans );
                break;
            }
            default:
                break;
        }

        drawer.closeDrawer(Gravity.START);
        return true;
    }


    /**
     * The app config decides whether the banner is shown. When it is off, the container is hidden
     * and mAdView is never looked up.
     */
    private void initAdmobAD()
    {
        vAdRoot = findViewById(R.id.ad_container);
        bShowBannerAD = XApp.getInstance().getAppConfig().isShelfBannerAd();

        if( !bShowBannerAD )
        {
            vAdRoot.setVisibility(View.GONE);
        }
        else
        {
            vAdRoot.setVisibility(View.VISIBLE);
            mAdView = (XFBanner) findViewById(R.id.adView);
        }

    }

    /**
     * Flips the persisted language flag, then posts MSG_FT_UI_REFRSH so that subscribers (this
     * activity included) can refresh.
     */
    private void changeLanMode()
    {
        boolean bIsTrans = AppSettings.getInstance().isTransLanMode();
        bIsTrans = !bIsTrans;
        AppSettings.getInstance().saveTransLanMode(bIsTrans);
        EventBus.getDefault().post( XMessage.obtain(MessageManager.MSG_FT_UI_REFRSH));
    }

    /**
     * Static so that showInterAD, showReward and the dialog helpers can reach the ads without an
     * instance. Each initView replaces interAd with one bound to the new activity. xRewardAd is
     * reset to null here and is not created in this class.
     */
    public static XFInterAd interAd = null;
    public static XRewardAd xRewardAd = null;

    /**
     * Main-looper handler used only for the delayed download-service setup. onDestroy clears its
     * queue so the setup cannot run after the activity is gone.
     */
    private final Handler mInitHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initView()
    {
        interAd = null;
        interAd = new XFInterAd( this );

        xRewardAd = null;

        NetWorkUtil.registerNetStateChangeReceiver( getApplicationContext() );
        StatusBarCompat.compat(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        btnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Flips the app-wide night flag and makes the button's selected state match. It
                // then picks the NIGHT or CLASSIC read style to suit, and flush persists the
                // setting.
                XApp.getInstance().setNightMode( !XApp.getInstance().isNightMode() );
                v.setSelected( XApp.getInstance().isNightMode() );
                if( XApp.getInstance().isNightMode() )
                {
                    XApp.getInstance().getAppSetting().setReadStyle( ReadThemeName.NIGHT );
                }
                else
                {
                    XApp.getInstance().getAppSetting().setReadStyle( ReadThemeName.CLASSIC );
                }

                XApp.getInstance().getAppSetting().flush();

            }
        });


        btnCity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The book-store counter is bumped before the fast-click check, so a rejected
                // rapid second tap still counts.
                int ht = AppSettings.getInstance().getBookStoreCnt() + 1;
                AppSettings.getInstance().updateBookStoreCount(ht);

                if (Utils.isFastClick())
                    return;

                startActivity(BookCityActivity.Instance(AppFrameActivity.this.getApplicationContext()));
            }
        });


        btnMode.setSelected(XApp.getInstance().isNightMode()  );

        //左侧滑动按钮
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Menu item text colors come from a state list, so checked and unchecked items are drawn
        // differently.
        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.navigation_menu_item_color);
        navigationView.setItemTextColor(csl);
        navigationView.setNavigationItemSelectedListener(this);

        // The account row lives in the first header view (index 0). Its click handler is empty.
        accountView = navigationView.getHeaderView(0).findViewById(R.id.v_account);
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });

        // The toggle ties the toolbar's drawer icon to the drawer. syncState draws the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        updateLeftDrawerView();
        //书架上的书
        mShelfBookAdapter = new BookShelfAdapter(this, new ArrayList<FavBook>());
        shelfContentView.setAdapter(mShelfBookAdapter);
        shelfContentView.setNestedScrollingEnabled(false);
        // The shelf is laid out as three columns.
        shelfContentView.setLayoutManager(new GridLayoutManager(AppFrameActivity.this, 3));
        mShelfBookAdapter.setOnItemLongClickListener(new BookShelfAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int pos) {
                // A null item ends handling. The string handed to the manage dialog as its id is
                // the book's name, so books with an empty name get no dialog.
                FavBook book = mShelfBookAdapter.getItem(pos);
                if( book == null )
                    return ;
                final String bookid = book.getBookName();
                if (book == null || TextUtils.isEmpty(bookid))
                    return;

                FavReadsManageDialog dialog = FavReadsManageDialog.newInstance( getBaseContext(),bookid,false,book );
                dialog.setFrameActivity(AppFrameActivity.this).show(AppFrameActivity.this );

            }
        });

        mShelfBookAdapter.notifyDataSetChanged();


        // When Play services is available, the disk check runs. Otherwise a resolvable error shows
        // the system dialog, and an unresolvable one shows nothing. So checkCacheState runs only
        // when services report SUCCESS.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        if(result == ConnectionResult.SUCCESS)
        {
            checkCacheState();
        }
        else
        {
            try
            {
                if(googleAPI.isUserResolvableError(result))
                {
                    googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }


        }

        // The download service is set up and this activity registered about 1000 ms after
        // initView. Download callbacks fired before then do not reach this screen.
        mInitHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                LocalDownloadManagerService.Init();
                LocalDownloadManagerService.register(AppFrameActivity.this);
            }
        },1000);

        initAdmobAD();

        // Registration comes after the adapter exists, because a message delivered early would
        // otherwise hit a null adapter.
        EventBus.getDefault().register(this);

        loadAndRefreshShelf();
    }

    /**
     * Builds the date pattern from a resource string and prefixes the formatted date with another
     * resource string. A new SimpleDateFormat is made per call, using the default locale.
     */
    private String getVipExpiredDescString(Date expiredDate)
    {
        SimpleDateFormat sdf=new SimpleDateFormat(getResources().getString(R.string.hint_user_vip_status_expired_date_formatter));
        return getResources().getString(R.string.hint_user_vip_status_expired_date_formatter_preix) + sdf.format(expiredDate);
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void initListener()
    {

    }

    /**
     * Fills the drawer header with fixed content: a set nickname, a wealth line formatted with 0,
     * the VIP status text visible and the no-ad badge hidden. It also updates the feedback menu
     * title. It is called from initView and again on MSG_UI_USER_INFO_SYNC.
     */
    private void updateLeftDrawerView()
    {
        ImageView avatar    = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_avatar);
        TextView nickName   = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_nickName);
        TextView wealth     = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_wealth);
        TextView vipStatus  = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_vip_status);


        ImageView vipNoad   = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_noad);
        ImageView kingBadge = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_king);


        navigationView.getMenu().findItem(R.id.nav_feedback).setTitle( getResources().getString(R.string.ss_title_left_item_feedback));



        XMViewUtil.setText(nickName, "书虫");
        Drawable drawable = getResources().getDrawable(R.drawable.ss_ic_diamond);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first. Each
        // side is shrunk by 5 px: a 48x48 icon is drawn at 43x43.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 5, drawable.getIntrinsicHeight() - 5);
        wealth.setCompoundDrawables(null, null, drawable, null);
        // The resource holds HTML markup and a format slot. Html.fromHtml turns the formatted
        // result into styled text.
        wealth.setText(Html.fromHtml(String.format(getResources().getString(R.string.ss_wealth_tip),0)));
        vipStatus.setVisibility(View.VISIBLE);
        vipNoad.setVisibility(View.GONE);

        vipStatus.setText(  Html.fromHtml( getResources().getString(R.string.hint_user_vip_status_common)) );

        {

            // Clears any click listener, so tapping the nickname does nothing.
            nickName.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mInitHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);

        try
        {
            NetWorkUtil.unRegisterNetStateChangeReceiver( getApplicationContext() );
        }catch (Exception ex)
        {

        }

        // Detaches this activity from the download callbacks before the service is torn down.
        LocalDownloadManagerService.unregister( AppFrameActivity.this );
        LocalDownloadManagerService.Destroy();

        try
        {
            if( xRewardAd != null )
            {
                xRewardAd.removeCallBack( rewardCallBack );
            }
            xRewardAd.onDestroy();
        }
        catch (Exception e)
        {

        }
        finally {
            // Runs whether or not the reward-ad cleanup threw, so the static ad and the callback
            // are always dropped.
            xRewardAd =null;
            rewardCallBack = null;
        }

        // mAdView is null when the banner was disabled by config.
        if( mAdView != null )
            mAdView.onDestroy();

        try
        {
            if( interAd != null )
            {
                interAd.onDestroy();
                interAd = null;
            }
        }catch (Exception ex)
        {

        }

    }



    /**
     * A one-button notice, created with the tag disk_tip_dialog and shown with the current time.
     * Both button cases take no action of their own.
     */
    private void showDiskNotEnoughTipDialog()
    {
        ConfirmDialog.newInstance("disk_tip_dialog", this, new ConfirmDialog.ConfirmDialogClickListener() {
            @Override
            public void onClicked(ConfirmDialog.ConfirmDialogClickedBtn btnID) {
                switch (btnID)
                {
                    case RIGHT:
                    {

                        break;
                    }
                    case LEFT: {
                        break;
                    }
                }
            }
        }, 1, null,  null,
                getResources().getString(R.string.ss_hint_i_known),
                getResources().getString(R.string.ss_hint_cache_not_enought),
                ConfirmDialog.HightLightingButtonType.RIGHT).show  ( getFragmentManager(), System.currentTimeMillis() );
    }


    private final void checkCacheState()
    {
        // check sdcard size
        if (PathUtil.getSdcardFreeSize(PathUtil.getRootPath()) < (1024 * 512)) {
            showDiskNotEnoughTipDialog();
        }

    }


    private boolean isSyncingShelf = false;
    private boolean hasCheckSdCard = false;

    @Override
    public void onResume()
    {
        super.onResume();

        if(interAd != null  )
        {
            interAd.onResume();;
        }


        if(xRewardAd != null )
        {
            xRewardAd.onResume(this);
        }

        if( mAdView != null )
            mAdView.onResume();

        isResumed = true;


        findViewById(R.id.btn_app_night_mode).setSelected( XApp.getInstance().isNightMode() );

    }

    /**
     * Shown only while XApp allows the rate prompt. The right button opens the store page and adds
     * one to the rate count, even if the store cannot be opened. The left button only shows a
     * toast.
     */
    public void doAlertRateUs()
    {
        if( !XApp.getInstance().isShowRateUsTip() )
            return;

        ConfirmDialog.newInstance("ft_read_rate_us", this, new ConfirmDialog.ConfirmDialogClickListener() {
            @Override
            public void onClicked(ConfirmDialog.ConfirmDialogClickedBtn btnID) {
                switch (btnID)
                {
                    case RIGHT:
                    {
                        Uri uri = Uri.parse("market://details?id=" + XApp.getInstance().getAppPackName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try
                        {
                            startActivity(intent);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                            ToastUtil.showToast(getResources().getString(R.string.ss_hint_not_support_rate_us));
                        }

                        AppSettings.getInstance().saveRateCount(AppSettings.getInstance().getRateCount() + 1);
                        break;
                    }
                    case LEFT:
                    {
                        ToastUtil.showToast(getResources().getString(R.string.ss_hint_user_refuse_rate_us));
                        break;
                    }
                    default:
                        break;
                }
            }
        }, null,
                getResources().getString(R.string.ss_hint_rate_us_cancel),
                getResources().getString(R.string.ss_hint_rate_us_ok),
                getResources().getString(R.string.ss_hint_rate_us_tip),
                ConfirmDialog.HightLightingButtonType.RIGHT).show( this );
    }

    private boolean isFirst = true;

    public static void doExchangeVIP(final Activity context)
    {
    }

    public static void doShowUpgradeVIPDialog(final Activity context)
    {
        Dialog
                dialog = new Dialog( context ,
                R.style.dialog_noboder);
        View dialogView = LayoutInflater.from(XApp.getInstance().getApplicationContext()).inflate(R.layout.ss_upgrade_vip_dilaog, null);


        dialog.setContentView(dialogView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView rate = (TextView) dialogView.findViewById(R.id.txt_reward);
        rate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        View cancel = dialogView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        TextView txt_tip = (TextView) dialogView.findViewById( R.id.txt_tip );
        // String.format with no arguments still handles escapes: a %% in the resource becomes a
        // single %.
        txt_tip.setText(Html.fromHtml(  String.format(  XApp.getInstance().getResources().getString(  R.string.ss_title_upgrade_vip_tip ) )   ));
        Window dlgWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        dlgWindow.setWindowAnimations(R.style.dialog_noboder);  //添加动画
        dlgWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        final Display d     = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        // Display.getWidth gives the screen width in pixels, so the dialog spans the whole width.
        lp.width            = d.getWidth();
        dlgWindow.setAttributes(lp);

        if(!context.isFinishing() )
                                 dialog.show();

    }

    public static void showExchangeVIPConfigDialog(final Activity context)
    {


        Dialog
                dialog = new Dialog( context ,
                R.style.dialog_noboder);
        View dialogView = LayoutInflater.from(XApp.getInstance().getApplicationContext()).inflate(R.layout.ss_exchange_vip_confirm_dialog, null);


        dialog.setContentView(dialogView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View gotoVIP = dialogView.findViewById(R.id.txt_vip);
        gotoVIP.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        View cancel = dialogView.findViewById(R.id.txt_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        TextView txt_tip = (TextView) dialogView.findViewById( R.id.txt_tip );


        Window dlgWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        dlgWindow.setWindowAnimations(R.style.dialog_noboder);  //添加动画
        dlgWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        final Display d     = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        lp.width            = d.getWidth();
        dlgWindow.setAttributes(lp);

        if(!context.isFinishing() )
            dialog.show();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        isResumed = false;

        if(xRewardAd != null )
        {
            xRewardAd.onPause(this);
        }

        if(interAd != null  )
        {
            interAd.onPause();;
        }

        if( mAdView != null )
            mAdView.onPause();
    }

    @Override
    public int getContentView() {
        return R.layout.ss_frame_main;
    }

    /**
     * Returns null while no service instance exists, for example during the first second after
     * initView or after onDestroy.
     */
    public RemoteDownloadState getDownloadState(String bookid) {
        LocalDownloadManagerService svr = LocalDownloadManagerService.Instance();
        if (svr != null) {
            return svr.getDownloadState( bookid );
        }

        return null;
    }

    /**
     * Does nothing if the download service instance is not available.
     */
    public void startDownloadBook(DownloadBook book) {
        LocalDownloadManagerService svr = LocalDownloadManagerService.Instance();
        if (svr != null) {
            svr.startDownloadBook(book);
        }
    }

    /**
     * Like startDownloadBook, this is a no-op when the service instance is absent.
     */
    public void deleteDownloadTask(String bookid) {
        LocalDownloadManagerService svr = LocalDownloadManagerService.Instance();

        if (svr != null) {
            svr.deleteDownloadTask(bookid);
        }
    }


    public static void showInterAD()
    {
        if( interAd != null)
        {
            interAd.doShoawAd();
        }

    }

    public static void addInterAdCallback( InterAdCallBack callBack)
    {
        if( interAd != null)
        {
            interAd.addInterAdCallBack(callBack);
        }
    }
    public static void removeInterADCallback( InterAdCallBack callBack)
    {
        if( interAd != null)
        {
            interAd.removeInterAdCallBack(callBack);
        }
    }

    public static void doShowRateUpWithRewardTipDialog(final Activity context)
    {



        Dialog dialog = new Dialog( context ,
                R.style.dialog_noboder);
        View dialogView = LayoutInflater.from(XApp.getInstance().getApplicationContext()).inflate(R.layout.ss_upgrade_vip_dilaog, null);


        dialog.setContentView(dialogView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView rate = (TextView) dialogView.findViewById(R.id.txt_reward);
        rate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if( context == null || context.isFinishing() )
                {
                    return;
                }
                Uri uri = Uri.parse("market://details?id=" + XApp.getInstance().getAppPackName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    context.startActivity(intent);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    ToastUtil.showToast(context.getApplication().getResources().getString(R.string.ss_hint_not_support_rate_us));
                }

                AppSettings.getInstance().saveRateUs(true);
            }
        });

        View cancel = dialogView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        TextView txt_reward = (TextView) dialogView.findViewById( R.id.txt_reward );
        txt_reward.setText(R.string.ss_hint_rate_us);

        TextView txt_tip = (TextView) dialogView.findViewById( R.id.txt_tip );
        txt_tip.setText(Html.fromHtml(  String.format(  XApp.getInstance().getResources().getString(  R.string.ss_hint_reward_download_rateus ) )   ));
        Window dlgWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        dlgWindow.setWindowAnimations(R.style.dialog_noboder);  //添加动画
        dlgWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        final Display d     = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        lp.width            = d.getWidth();
        dlgWindow.setAttributes(lp);

        if(!context.isFinishing() )
             dialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 显示奖励提示框
    ///////////////////////////////////////////////////////////////////////////
    public static void showRewardTipDialog(final Activity context)
    {
        // A centered dialog 90% as wide as the screen: on a 1080 px screen, lp.width is 972. The
        // tip text is formatted with 10. The reward button plays the static reward ad and then
        // dismisses the dialog.
        Dialog dialog = new Dialog( context, R.style.dialog_noboder);
        View dialogView = LayoutInflater.from ( context.getApplicationContext() ).inflate( R.layout.ss_reward_tip_dialog, null);


        dialog.setContentView(dialogView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View txt_cancel = dialogView.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        View txt_reward = dialogView.findViewById(R.id.txt_reward);
        txt_reward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showReward();
                dialog.dismiss();
            }
        });


        TextView txtTip = (TextView) dialogView.findViewById( R.id.txt_tip );


        txtTip.setText(Html.fromHtml(  String.format(  XApp.getInstance().getResources().getString(  R.string.ss_earn_diamond_vip_tip ) ,10 ) )   );
        Window dlgWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        dlgWindow.setWindowAnimations(R.style.dialog_noboder);  //添加动画
        dlgWindow.setGravity(Gravity.CENTER);
        lp.width = (int)(XApp.getInstance().getScreenWidth() * 0.9f);
        dlgWindow.setAttributes(lp);

        if(!context.isFinishing() )
            dialog.show();

    }

    /**
     * Plays the reward ad only if the static instance exists.
     */
    private static void showReward()
    {
        if( xRewardAd != null )
        {
            xRewardAd.show();
        }
    }

    /**
     * Posts to the UI thread and shows the reward tip on whichever activity AppManager reports as
     * current, not necessarily this one. It does nothing if that activity is missing or finishing.
     */
    private XRewardAd.onRewardReady rewardCallBack = new XRewardAd.onRewardReady()
    {
        @Override
        public void onRewardReady()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Activity ac = AppManager.getAppManager().currentActivity();
                    if( ac == null || ac.isFinishing() )
                    {
                        return;
                    }
                    else
                    {
                        showRewardTipDialog(ac);
                    }
                }
            });

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if ((System.currentTimeMillis() - time) > 1000) {
                    ToastUtil.showToast(AppFrameActivity.this, "再按一次返回桌面");
                    time = System.currentTimeMillis();
                } else {
                    moveTaskToBack(true);
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last press that showed the back toast, in epoch milliseconds.
     */
    private long time = 0;

    long lastUpdateTime = -1;


    private void loadAndRefreshShelf() {
        // Loads all saved books on the app executor, off the calling thread. A non-empty result
        // replaces the adapter's data with a fresh copy. An empty result leaves the current shelf
        // unchanged, and failures are ignored. favlist is expected to be non-null, since addAll
        // throws on null.
        XApp.getInstance().getExecutor().async(new Callable<List<FavBook>>() {
            @Override
            public List<FavBook> call() throws Exception {

                return AppDBHelper.getHelper(XApp.getInstance()).loadAllFavBooks();
            }
        }, new AsyncCallback<List<FavBook>>() {
            @Override
            public void onStart(String message) {
            }

            @Override
            public void onSuccess(List<FavBook> favlist) {
                if( isFinishing() )
                    return;
                List<FavBook> newList = new ArrayList<FavBook>();
                newList.addAll(favlist);
                if (!newList.isEmpty()) {
                    mShelfBookAdapter.setDatas(newList);
                }
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }
}
