/*
 * Hosts the app's four-tab main screen, where four text tabs drive a ViewPager of fragments, and
 * launch intents can carry a "pos" tab index and a "subPos" sub-page for the store tab. On
 * creation it builds the pages, then either shows a privacy guide or asks for the key permissions.
 * Once those are held or granted, doInit starts background initialization, loads the SKU config
 * and opens any URI carried in the push-data extra. EventBus Message objects, dispatched on their
 * what code, connect tab jumps, a weekly reading-time reset, upgrade prompts, push notifications
 * and reward-ad tips. Interstitial and reward ads follow the activity lifecycle, and public
 * helpers forward download requests and run the diamond-for-VIP exchange.
 */
package com.milevia;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.BaseActivity;
import com.app.base.LazyFragment;
import com.app.base.PApp;
import com.app.base.TipDialogUtil;
import com.app.base.dialog.ConfirmDialog;
import com.app.base.exception.AWSInitException;
import com.app.base.js.UriHelper;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.net.NetWorkUtil;
import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.TimeUtil;
import com.app.base.vo.SkuConfig;
import com.app.base.vo.SkuItem;
import com.aws.dao.AppUserDao;
import com.aws.dao.xdata.AppInfoDao;
import com.aws.dao.xdata.PushDataDao;
import com.aws.ddb.DDBUtil;
import com.aws.lamda.v1.LamdaHelper;
import com.aws.lamda.v1.LamdaReqMessage;
import com.aws.lamda.v1.LamdaWithUserDataAndPayloadRespMessage;
import com.download.LocalDownloadManagerService;
import com.download.RemoteDownloadState;
import com.milevia.ad.AdHelper;
import com.milevia.db.PushDetailData;
import com.milevia.firebase.AccountSyncService;
import com.milevia.firebase.PushData;
import com.milevia.firebase.PushNoti;
import com.milevia.reader.BuildConfig;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.store.Tab1MineFragment;
import com.milevia.store.Tab1RankFragment;
import com.milevia.store.Tab1ShelfFragment;
import com.milevia.store.Tab1StoreFragment;
import com.milevia.ui.XApp;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mx.ad.v2.InterAdCallBack;
import org.mx.ad.v2.RewardAdCallback;
import org.mx.ad.v2.XFInterAdV2;
import org.mx.ad.v2.XRewardAdV2;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own permission, reward-ad and interstitial-ad listener, and is an EventBus
 * subscriber from onCreate until onDestroy.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, RewardAdCallback, InterAdCallBack {

    /**
     * The four tab views work as indicators: the check methods only toggle their selected state,
     * and exactly one is selected after any of them runs.
     */
    @BindView(R.id.RadioButtonShelf)
    TextView rbShelf;
    @BindView(R.id.RadioButtonStore)
    TextView rbJingPin;
    @BindView(R.id.RadioButtonMine)
    TextView rbMine;
    @BindView(R.id.RadioButtonFind)
    TextView rbFind;
    @BindView(R.id.ViewPager)
    ViewPager mViewPager;
    /**
     * Page order gives the index mapping: 0 shelf, 1 store, 2 rank, 3 mine. checkJingPin casts
     * index 1 to Tab1StoreFragment, so this order must be kept.
     */
    private List<LazyFragment> fragments = new ArrayList<>();
    /**
     * True between onResume and onPause; gates the upgrade prompt, the reward tip dialog and
     * onRewardReady.
     */
    private boolean isFrontUI = false;

    /**
     * Indexed by pager position in the check methods, so it needs one entry per page. It is filled
     * when the class loads through XApp.getInstance(), so the application instance must exist
     * before this class is first touched.
     */
    @ColorInt
    static final int[] tabStatusColors = {
            XApp.getInstance().getResources().getColor(R.color.colorPrimaryDark),
            XApp.getInstance().getResources().getColor(R.color.colorPrimaryDark),
            XApp.getInstance().getResources().getColor(R.color.colorPrimaryDark),
            0xFF333F48
    };

    /**
     * The "pos" extra is read in onCreate or onNewIntent and handed to selectTab; NEW_TASK lets
     * callers that are not activities start this screen.
     */
    public static Intent InstanceWithPos(Context context, int pos) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("pos", pos);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Position 2 reaches checkRank through selectTab.
     */
    public static Intent InstanceForRank(Context context) {
        return InstanceWithPos(context, 2);
    }

    public static Intent InstanceForMine(Context context) {
        return InstanceWithPos(context, 3);
    }

    public static Intent InstanceForShelf(Context context) {
        return InstanceWithPos(context, 0);
    }

    public static Intent InstanceForStore(Context context) {
        return InstanceWithPos(context, 1);
    }

    /**
     * Opens the store tab and passes sub-position 1, which checkJingPin forwards once to the store
     * fragment's showPos.
     */
    public static Intent InstanceForCate(Context context) {
        return InstanceWithPos2(context, 1, 1);
    }

    public static Intent InstanceWithPos2(Context context, int pos, int pos1) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("subPos", pos1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Without a "pos" extra startTab falls back to 0, the shelf, unless the first-store-show
     * setting overrides it in initData.
     */
    public static Intent Instance(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * parseIntent looks for a string under the same "push_data" key inside this bundle and opens
     * it as a URI.
     */
    public static Intent InstanceWithPushData(Context context, @Nullable Bundle pushData) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (pushData != null) {
            intent.putExtra("push_data", pushData);
        }
        return intent;
    }

    /**
     * Tab to show after creation or a new intent; initData may change it to 1 before it is used.
     */
    int startTab;
    /**
     * -1 means there is no sub-page; checkJingPin consumes the value and resets it.
     */
    int pendingSubPos = -1;

    /**
     * Created in onCreate and cleaned and nulled in onDestroy; doInit uses it for the SKU request.
     */
    AppRepo appRepo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appRepo = new AppRepo();
        setContentView(R.layout.act_main);
        // Views must be bound before initData, because initData configures mViewPager and
        // selectTab touches the tab views.
        ButterKnife.bind(this);
        // The handler is sticky, so registering here immediately delivers the most recent sticky
        // Message posted before the activity existed.
        EventBus.getDefault().register(this);
        NetWorkUtil.registerNetStateChangeReceiver(PApp.getApp());
        // Reset so that the push data of this launch intent is opened once doInit reaches
        // parseIntent.
        dataProcessed = false;
        // Extras are read before initData, because initData ends with selectTab(startTab).
        startTab = getIntent().getIntExtra("pos", 0);
        pendingSubPos = getIntent().getIntExtra("subPos", -1);
        initData();
        initAd();
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: it cleans the repository, unregisters the network receiver
        // and EventBus, then stops the download service started in doInit and releases both ads.
        super.onDestroy();
        if (appRepo != null) {
            appRepo.clean();
        }
        appRepo = null;
        NetWorkUtil.unRegisterNetStateChangeReceiver(PApp.getApp());
        EventBus.getDefault().unregister(this);
        LocalDownloadManagerService.Destroy();
        destroyAd();
    }

    /**
     * Single main-thread entry point for app-wide Messages, dispatched on message.what. Codes not
     * listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventBus(Message message) {
        // 1793 switches to the Mine tab.
        if (message.what == 1793) {
            checkMine();
        } else if (message.what == 279) {
            // 279 resets the stored reading minutes, but only on a Sunday and only once per
            // calendar day. Today's yyyyMMdd stamp is compared with the saved one, so a second 279
            // on the same Sunday finds equal stamps and changes nothing.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                Date date = calendar.getTime();
                String pattern = "yyyyMMdd";
                // Formats with the device's default locale and time zone, so the stamp follows
                // local time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String timeStamp = simpleDateFormat.format(date);
                String oldTimeStamp = AppSettings.getInstance().readTimeStamp();
                if (!timeStamp.equals(oldTimeStamp)) {
                    AppSettings.getInstance().saveReadTimeMin(0);
                    AppSettings.getInstance().saveReadTimeStamp(timeStamp);
                }
            }
        } else if (message.what == 282) {
            // 282 shows the upgrade dialog only while in the foreground and when no other dialog
            // is showing.
            if (isFrontUI && !isShowingDialog()) {
                checkUpgrade();
            }
        } else if (message.what == 2306) {
            // 2306 carries a PushNoti in obj; a null obj or an already visible dialog drops the
            // notice.
            PushNoti data = (PushNoti) message.obj;
            if (data != null && !isShowingDialog()) {
                showPushDialog(data);
            }
        } else if (message.what == 2305) {
            // 2305 carries a PushData in obj; doProcessPushData ignores null.
            PushData data = (PushData) message.obj;
            doProcessPushData(data);
        } else if (message.what == 2307) {
            // 2307 passes a position id in arg1. On an IO thread the stored push details for that
            // id are loaded, rows that are no longer available are deleted, and the available rows
            // whose start/end window contains now are kept.
            final int pos = message.arg1;
            RxUtil.IO2Main(emitter -> {
                List<PushDetailData> list = XApp.getInstance().getDBHelper().pushDetailDao().getDataByPos(pos);
                List<PushDetailData> needDel = new ArrayList<>();
                List<PushDetailData> result = new ArrayList<>();
                long now = TimeUtil.getTimeInSeconds();
                for (PushDetailData data : list) {
                    boolean avaliable = data.isAvaliable();
                    if (!avaliable) {
                        needDel.add(data);
                    } else {
                        long endDate = data.endDate;
                        // An endDate of zero or less means open-ended. For example, startDate 100,
                        // endDate 0 and now 150 give endDate Long.MAX_VALUE, so the row is kept;
                        // with endDate 120 it would be dropped but not deleted.
                        if (endDate <= 0) endDate = Long.MAX_VALUE;
                        if (data.startDate <= now && endDate >= now) {
                            result.add(data);
                        }
                    }
                }
                if (!needDel.isEmpty()) {
                    // Only rows reported as not available are removed; expired or not-yet-started
                    // rows stay in the database.
                    XApp.getInstance().getDBHelper().pushDetailDao().deleteAll(needDel);
                }
                // The filtered list is emitted, but the subscriber below ignores both the result
                // and any error.
                emitter.onNext(result);
            }).subscribe(pushDetailData -> {
            }, throwable -> {
            });
        } else if (message.what == 1794) {
            // 1794 asks for the reward tip dialog. It shows only in the foreground, with no dialog
            // up, with the reward allowed by config, with a loaded ad, and more than 1000*60*5 =
            // 300000 ms (five minutes) after the last tip.
            XRewardAdV2 xRewardAd = mainRewardAD;
            if (isFrontUI && !isShowingDialog() && AdHelper.Instance().isShowMainReward() && xRewardAd != null && xRewardAd.isLoaded() && System.currentTimeMillis() - lastRewardDialogTime > 1000 * 60 * 5) {
                // The time is stamped before the dialog opens, so further 1794 messages within
                // five minutes are dropped even if the user cancels.
                lastRewardDialogTime = System.currentTimeMillis();
                TipDialogUtil.showRewardTipDialog(this, xRewardAd, new TipDialogUtil.AlertDialogListener() {
                    @Override
                    public void onOk() {
                        showReward();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else if (message.what == 2310) {
            // 2310 releases both ads; onRewardSuccess posts it. 2311 rebuilds and reloads them
            // through initAd.
            destroyAd();
        } else if (message.what == 2311) {
            initAd();
        }
    }

    /**
     * Starts at 0, so the first five-minute check always passes.
     */
    private long lastRewardDialogTime = 0;

    /**
     * Both ads are created by initAd and released and nulled by destroyAd; lifecycle callbacks
     * check them for null.
     */
    private XRewardAdV2 mainRewardAD;
    private XFInterAdV2 mainInterAD;

    /**
     * Each ad is released in its own try block, so a failure on the interstitial still lets the
     * reward ad be released. The finally blocks null the fields so that initAd can build fresh
     * instances.
     */
    private void destroyAd() {
        try {
            if (mainInterAD != null) {
                mainInterAD.onDestroy();
            }
        } catch (Exception e) {

        } finally {
            mainInterAD = null;
        }
        try {
            if (mainRewardAD != null) {
                // Detaches this activity so the released reward ad no longer calls onRewardReady
                // or onRewardSuccess.
                mainRewardAD.removeCallBack(this);
            }
            mainRewardAD.onDestroy();
        } catch (Exception e) {

        } finally {
            mainRewardAD = null;
        }
    }

    /**
     * Returns true only when config allows the reward and the ad actually starts. Every other case
     * shows an expired-video toast and returns false.
     */
    private boolean showReward() {
        if (AdHelper.Instance().isShowMainReward() && mainRewardAD != null) {
            if (mainRewardAD.showReward()) {
                return true;
            }
        }
        ToastUtil.showToast("抱歉，视频已过期");
        return false;
    }

    /**
     * Returns false when there is no interstitial or it is not ready; otherwise it returns what
     * doShowAd reports.
     */
    public boolean showInterAD() {
        if (mainInterAD != null && mainInterAD.isReady()) {
            return mainInterAD.doShowAd();
        }
        return false;
    }

    /**
     * Creates each ad only when config allows it and no instance exists, then loads any instance
     * that exists, so calling it again reloads without creating a duplicate. An interstitial built
     * earlier is still reloaded even if the config later turns it off.
     */
    private void initAd() {
        if (AdHelper.Instance().isShowMainInterAdWithConfig() && mainInterAD == null) {
            mainInterAD = new XFInterAdV2(this, XApp.getInstance().getResources().getString(R.string.inter_main_v2));
            mainInterAD.addInterAdCallBack(this);
        }
        if (mainInterAD != null) {
            mainInterAD.loadAdData();
        }
        if (AdHelper.Instance().isShowMainReward() && mainRewardAD == null) {
            mainRewardAD = XRewardAdV2.create(this, XApp.getInstance().getResources().getString(R.string.reward_main_v2));
            mainRewardAD.addCallBack(this);
        }
        if (mainRewardAD != null) {
            mainRewardAD.loadAd();
        }
    }

    /**
     * Shows the update dialog only when the app-level show flag is set and the server version code
     * is higher than BuildConfig.VERSION_CODE. Clearing the flag stops later resumes from asking
     * again. The true result lets onResume skip its ad for that resume.
     */
    private boolean checkUpgrade() {
        AppInfoDao appInfoDao = XApp.getInstance().getAppServerInfo();
        if (XApp.getInstance().isShowAppDialog() && appInfoDao != null && appInfoDao.getVerCode() > BuildConfig.VERSION_CODE) {
            TipDialogUtil.showUpdateDialog(this, appInfoDao);
            XApp.getInstance().setShowAppDialog(false);
            return true;
        }
        return false;
    }

    /**
     * EasyPermissions calls this method again after every permission for RC_ALL_KEY_PERMS is
     * granted; initData also calls it directly.
     */
    @AfterPermissionGranted(RC_ALL_KEY_PERMS)
    public void requireAllKeyPermissions() {
        String[] perms = requiredPermissions;
        if (EasyPermissions.hasPermissions(this, perms)) {
            doInit();
        } else {
            // Asks for all permissions together with the storage rationale text; the answer
            // arrives through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.ft_tip_rationale_sdcard), RC_ALL_KEY_PERMS, perms);
        }
    }

    /**
     * Makes doInit run once, even though it can be reached from onPermissionsGranted and from the
     * annotated retry.
     */
    private boolean initDone = false;

    /**
     * Ads are set up first on the main thread. Base initialization and the download service then
     * start on an IO thread, followed by a 281 post on the main thread. The SKU config request
     * runs alongside, and a null config is ignored. Any push URI is opened last.
     */
    private void doInit() {
        if (initDone) return;
        initDone = true;
        XApp.getInstance().initAds(this);
        RxUtil.<Boolean>IO2Main(emitter -> {
            XApp.getInstance().doInitBase("main", null);
            XApp.getInstance().doInitAfterPermissonsGranted();
            LocalDownloadManagerService.Init();
            emitter.onNext(true);
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // Posts a plain, non-sticky 281 Message with no target handler; this class has no
                // branch for 281, so other subscribers handle it.
                EventBus.getDefault().post(Message.obtain(null, 281));
            }
        });
        appRepo.skuList(new BaseRepository.CommonCallback<SkuConfig>() {
            @Override
            public void onError(ThrowableWithReqId e) {
                e.printStackTrace();
            }

            @Override
            public void onLoaded(SkuConfig config) {
                if (config != null) {
                    XApp.getInstance().setSkuConfig(config);
                }
            }
        });
        parseIntent();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // 有权限被授予
        doInit();
    }

    /**
     * Only a permanent denial of one of the required permissions opens the app-settings dialog
     * under the same request code. Any other denial does nothing, and init stays pending.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(requiredPermissions))) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(getResources().getString(R.string.rationale_ask_again))
                    .setTitle(getResources().getString(R.string.title_settings_dialog))
                    .setPositiveButton(getResources().getString(R.string.setting))
                    .setNegativeButton(getResources().getString(R.string.ft_hint_title_cancel))
                    .setRequestCode(RC_ALL_KEY_PERMS)
                    .build()
                    .show();
        }
    }

    /**
     * Makes sure push data in the current intent is opened only once; onCreate and onNewIntent
     * reset it.
     */
    private boolean dataProcessed = false;

    /**
     * Reads a string stored under "push_data" inside the bundle extra of the same name and opens
     * it as a URI tagged "push_noti". A parse or open failure is only logged, and the intent
     * counts as processed even when it carried nothing.
     */
    private void parseIntent() {
        if (dataProcessed)
            return;
        Intent intent = getIntent();
        Bundle pushData = intent.getBundleExtra("push_data");
        if (pushData != null) {
            String data = pushData.getString("push_data");
            if (!TextUtils.isEmpty(data)) {
                try {
                    Uri uri = Uri.parse(data);
                    UriHelper.openUri(this, uri, "push_noti");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        dataProcessed = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because the subPos read below and parseIntent both use
        // getIntent and need the new extras.
        setIntent(intent);
        startTab = intent.getIntExtra("pos", 0);
        pendingSubPos = getIntent().getIntExtra("subPos", -1);
        // The tab switches before the push URI opens. parseIntent runs here whether or not doInit
        // has finished.
        selectTab(startTab);
        dataProcessed = false;
        parseIntent();
    }

    /**
     * Any position outside 0 to 3 leaves the current tab unchanged.
     */
    void selectTab(int pos) {
        switch (pos) {
            case 0:
                checkShelf();
                break;
            case 1:
                checkJingPin();
                break;
            case 2:
                checkRank();
                break;
            case 3:
                checkMine();
                break;
        }
    }

    private void initData() {
        // Pages are added in the index order that selectTab, the check methods and tabStatusColors
        // all rely on.
        fragments.add(new Tab1ShelfFragment());
        fragments.add(new Tab1StoreFragment());
        fragments.add(new Tab1RankFragment());
        fragments.add(new Tab1MineFragment());
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        // The adapter returns the held instances, so each page stays the same fragment object for
        // the activity's lifetime.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public LazyFragment getItem(int position) {
                return fragments.get(position);
            }
        });

        // On the very first launch the store tab opens regardless of the intent, and the flag is
        // cleared so later launches keep their requested tab.
        if (AppSettings.getInstance().isFirstShowStore()) {
            AppSettings.getInstance().setFirstShowStore(false);
            startTab = 1;
        }

        // While the privacy guide is due, this method does not request permissions, and the flag
        // is cleared so the next launch requests them.
        if (AppSettings.getInstance().isShowUserPrivacyDialog()) {
            TipDialogUtil.showAppPrivacyGuideDialog(this);
            AppSettings.getInstance().hideShowUserPrivacyDialog();
        } else {
            requireAllKeyPermissions();
        }

        // Runs after the adapter is set, so setCurrentItem has pages to select.
        selectTab(startTab);
    }

    /**
     * Skips the resume-time ad on the first onResume after creation; cleared at the end of every
     * onResume.
     */
    public boolean isFirstShow = true;

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first, so the handler and onRewardReady stop showing tips while the activity is
        // paused.
        isFrontUI = false;
        XRewardAdV2 xRewardAd = mainRewardAD;
        if (xRewardAd != null) {
            xRewardAd.onPause(this);
            if (AdHelper.Instance().isShowMainReward()) {
                // Reloads the reward ad while paused so a fresh one may be loaded by the time the
                // user returns.
                mainRewardAD.loadAd();
            }
        }
        if (mainInterAD != null) mainInterAD.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XRewardAdV2 xRewardAd = mainRewardAD;
        if (xRewardAd != null) {
            xRewardAd.onResume(this);
        }
        if (mainInterAD != null) mainInterAD.onResume(this);
        // Set before checkUpgrade and the 1794 post, because both require the foreground flag.
        isFrontUI = true;
        if (!isShowingDialog()) {
            boolean handled = checkUpgrade();
            // When no upgrade dialog was shown and this is not the first resume, the reward tip is
            // preferred, with the 1794 handler applying its own checks; otherwise the interstitial
            // is used when config allows.
            if (!handled && !isFirstShow) {
                if (AdHelper.Instance().isShowMainReward()) {
                    Message message = Message.obtain();
                    message.what = 1794;
                    EventBus.getDefault().post(message);
                } else if (AdHelper.Instance().isShowMainInterAd()) {
                    AdHelper.Instance().showMainInterAd(this);
                }
            }
        }
        isFirstShow = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted,
        // onPermissionsDenied and the annotated requireAllKeyPermissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Each check method selects one tab view, moves the pager without animation, and colors the
     * status bar from tabStatusColors at the same index.
     */
    @OnClick(R.id.RadioButtonShelf)
    public void checkShelf() {
        rbShelf.setSelected(true);
        rbJingPin.setSelected(false);
        rbFind.setSelected(false);
        rbMine.setSelected(false);
        mViewPager.setCurrentItem(0, false);
        QMUIStatusBarHelper.translucent(this, tabStatusColors[0]);
    }

    @OnClick(R.id.RadioButtonStore)
    public void checkJingPin() {
        rbShelf.setSelected(false);
        rbJingPin.setSelected(true);
        rbFind.setSelected(false);
        rbMine.setSelected(false);
        mViewPager.setCurrentItem(1, false);
        // A pending sub-page is applied once and then cleared, so a later tap on the store tab
        // keeps the fragment's current sub-page.
        if (pendingSubPos > -1) {
            ((Tab1StoreFragment) fragments.get(1)).showPos(pendingSubPos);
            pendingSubPos = -1;
        }
        QMUIStatusBarHelper.translucent(this, tabStatusColors[1]);
    }

    /**
     * Selects the Find view and page 2, which is the rank fragment.
     */
    @OnClick(R.id.RadioButtonFind)
    public void checkFind() {
        rbShelf.setSelected(false);
        rbJingPin.setSelected(false);
        rbFind.setSelected(true);
        rbMine.setSelected(false);
        mViewPager.setCurrentItem(2, false);
        QMUIStatusBarHelper.translucent(this, tabStatusColors[2]);
    }

    /**
     * Has the same effect as checkFind; selectTab(2) uses it.
     */
    @OnClick(R.id.RadioButtonFind)
    public void checkRank() {
        rbShelf.setSelected(false);
        rbJingPin.setSelected(false);
        rbFind.setSelected(true);
        rbMine.setSelected(false);
        mViewPager.setCurrentItem(2, false);
        QMUIStatusBarHelper.translucent(this, tabStatusColors[2]);
    }

    @OnClick(R.id.RadioButtonMine)
    public void checkMine() {
        rbShelf.setSelected(false);
        rbJingPin.setSelected(false);
        rbFind.setSelected(false);
        rbMine.setSelected(true);
        mViewPager.setCurrentItem(3, false);
        QMUIStatusBarHelper.translucent(this, tabStatusColors[3]);
    }

    /**
     * Shows the low-space dialog when the free size reported by getSdcardFreeSize for the root
     * path is below 2*1024*1024 = 2097152.
     */
    private void checkCacheState() {
        long ava = PathUtil.getSdcardFreeSize(PathUtil.getRootPath());
        if (ava < 2 * 1024 * 1024) {
            showDiskNotEnoughTipDialog();
        }
    }

    private void showDiskNotEnoughTipDialog() {
        // One-button notice with the right button highlighted; the listener takes no action for
        // any button.
        final ConfirmDialog confirmMsgDialog = ConfirmDialog.newInstance("disk_tip_dialog", this, new ConfirmDialog.ConfirmDialogClickListener() {
            @Override
            public void onClicked(ConfirmDialog.ConfirmDialogClickedBtn btn) {
                switch (btn) {
                    case RIGHT:
                        break;
                    default:
                        break;
                }
            }
        }, 1, null, null, getResources().getString(R.string.ss_hint_i_known), getResources().getString(R.string.ss_hint_cache_not_enought), ConfirmDialog.HightLightingButtonType.RIGHT);
        // The current time is passed as the show argument alongside the fragment manager.
        confirmMsgDialog.show(getFragmentManager(), System.currentTimeMillis());
    }

    /**
     * Builds a push notice dialog. The OK label falls back to a default when okTitle is empty; OK
     * dismisses the dialog and then opens uriData if present, logging any failure. The body is
     * rendered as HTML.
     */
    private void showPushDialog(PushNoti pushNoti) {
        if (pushNoti == null) return;
        final Dialog dialog = new Dialog(this, R.style.dialog_noboder);
        View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.preader_push_tip_dialog, null);
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView txtOk = inflate.findViewById(R.id.txt_ok);
        XMViewUtil.setText(txtOk, !TextUtils.isEmpty(pushNoti.okTitle) ? pushNoti.okTitle : "去看看");
        txtOk.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                if (!TextUtils.isEmpty(pushNoti.uriData)) {
                    UriHelper.openUri(this, Uri.parse(pushNoti.uriData), "push_noti_1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        TextView txtContent = inflate.findViewById(R.id.txt_tip);
        txtContent.setText(AndroidP.fromHtml(pushNoti.body));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.CENTER);
        float scaleW = 0.9f;
        // Width is 90% of the screen, truncated: a 1080-pixel screen gives 972.
        lp.width = (int) (XApp.getInstance().getScreenWidth() * scaleW);
        dialogWindow.setAttributes(lp);
        // Skips showing once the activity is destroyed, because a dialog cannot attach to a dead
        // window.
        if (!AndroidP.isActivityDestroyed(this)) {
            dialog.show();
        }
    }

    /**
     * For AD-type data, the detail record is fetched remotely on an IO thread, saved locally, and
     * then a 2307 carrying its posId is posted so the handler re-filters that position. If nothing
     * is found, only completion is emitted and nothing is posted.
     */
    private void doProcessPushData(PushData pushData) {
        if (pushData == null) {
            return;
        }
        if (AndroidP.isActivityDestroyed(this)) {
            return;
        }
        if (pushData.isADType()) {
            RxUtil.<PushDetailData>IO2Main(emitter -> {
                PushDataDao pushDataDao = DDBUtil.loadPushData(pushData.data);
                if (pushDataDao != null) {
                    PushDetailData data = PushDataDao.toData(pushDataDao);
                    XApp.getInstance().getDBHelper().createOrUpdatePushData(data);
                    emitter.onNext(data);
                }
                emitter.onComplete();
            }).subscribe(pushDetailData -> {
                if (pushDetailData != null) {
                    Message message = Message.obtain();
                    message.what = 2307;
                    message.arg1 = pushDetailData.posId;
                    EventBus.getDefault().post(message);
                }
            }, throwable -> {
                if (throwable instanceof AWSInitException) {
                    // An AWSInitException retries the whole call after 15 * 1000 = 15000 ms on the
                    // main looper; each retry that hits the same error schedules another one.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        doProcessPushData(pushData);
                    }, 15 * 1000);
                }
            });
        } else {
            // Non-AD data is treated as a URI string and opened directly on the calling thread
            // when it is not empty.
            if (!TextUtils.isEmpty(pushData.data))
                UriHelper.openUri(this, Uri.parse(pushData.data), "push_data");
        }
    }

    private boolean hasCheckSdCard = false;

    /**
     * Returns null while the download service has no instance, for example before doInit has run
     * LocalDownloadManagerService.Init.
     */
    public RemoteDownloadState getDownloadState(String bookID) {
        RemoteDownloadState state = null;
        LocalDownloadManagerService downloadManagerService = LocalDownloadManagerService.Instance();
        if (downloadManagerService != null) {
            state = downloadManagerService.getDownloadState(bookID);
        }
        return state;
    }

    /**
     * Silently does nothing while the download service has no instance; deleteDownloadTask below
     * behaves the same way.
     */
    public void startDownloadBook(String bookid, String tag) {
        LocalDownloadManagerService downloadManagerService = LocalDownloadManagerService.Instance();
        if (downloadManagerService != null) {
            downloadManagerService.startDownloadBook(bookid, tag);
        }
    }

    public void deleteDownloadTask(String bookid) {
        LocalDownloadManagerService downloadManagerService = LocalDownloadManagerService.Instance();
        if (downloadManagerService != null)
            downloadManagerService.deleteDownloadTask(bookid);
    }

    /**
     * Does nothing without a signed-in user. The confirm dialog opens when diamonds are at least
     * the price, so equal amounts pass: 100 diamonds against a price of 100 opens it, while 99
     * shows the not-enough toast.
     */
    public void doExchangeVIP(SkuItem skuItem) {
        AppUserDao currentUser = AccountSyncService.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        if (currentUser.getUserDiamonds() >= skuItem.getPrice()) {
            showExchangeVIPConfigDialog(skuItem);
        } else {
            ToastUtil.showToast(this, AndroidP.fromHtml(String.format(XApp.getInstance().getResources().getString(R.string.xw_diamond_not_enough), skuItem.getPrice())));
        }
    }

    /**
     * The confirm button dismisses the dialog and runs the exchange on an IO thread behind a
     * loading indicator. On success the local user data is updated, and every reply is logged as
     * an analytics event marked ok or failed. The toast shown depends on the reply.
     */
    private void showExchangeVIPConfigDialog(SkuItem skuItem) {
        AppUserDao userDao = AccountSyncService.getCurrentUser();
        if (userDao == null) return;
        final Dialog dialog = new Dialog(this, R.style.dialog_noboder);
        View inflate = LayoutInflater.from(XApp.getInstance().getApplicationContext()).inflate(R.layout.wm_exchange_vip_confirm_dialog, null);
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate.findViewById(R.id.txt_vip).setOnClickListener(v -> {
            dialog.dismiss();
            String hint_tip = "正在兑换中...";
            showLoading(hint_tip, RxUtil.<LamdaWithUserDataAndPayloadRespMessage>IO2Main(emitter -> {
                try {
                    // Builds an exchange order from the SKU id and sends it synchronously, which
                    // is why it runs on the IO side.
                    LamdaWithUserDataAndPayloadRespMessage ret = LamdaHelper.createLamda(getApplicationContext()).payExchange(LamdaReqMessage.buildExchangeVIPOrder(skuItem.getId()));
                    if (ret != null && ret.isSuccess()) {
                        AccountSyncService.updateUserData(ret.userdata);
                        Map<String, Object> data = new HashMap<>();
                        data.put("sku", skuItem.getId());
                        data.put("server", "ok");
                        UMEvt.logEvent("evt_user_exchange_sku", data);
                    } else {
                        Map<String, Object> data = new HashMap<>();
                        data.put("sku", skuItem.getId());
                        data.put("server", "failed");
                        UMEvt.logEvent("evt_user_exchange_sku", data);
                    }
                    emitter.onNext(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
                emitter.onComplete();
            }).subscribe(msg -> {
                dismissLoading();
                if (msg != null) {
                    if (msg.isSuccess()) {
                        ToastUtil.showToast(this, AndroidP.fromHtml(String.format(XApp.getInstance().getResources().getString(R.string.xw_hint_exchange_vip_success_tip), msg.price)));
                    } else {
                        if (msg.isDiamondNotEnough()) {
                            ToastUtil.showToast("钻石数量不足！");
                        } else if (msg.skuNotExist()) {
                            ToastUtil.showToast("商品信息不正确！");
                        } else {
                            ToastUtil.showToast("兑换失败，稍后重试");
                        }
                    }
                } else {
                    ToastUtil.showToast("兑换失败，稍后重试");
                }
            }, throwable -> {
                // The loading indicator is dismissed on the UI thread first;
                // CommonExceptionHandler may consume the error, and only otherwise is the generic
                // failure toast shown.
                runOnUiThread(() -> {
                    dismissLoading();
                });
                if (CommonExceptionHandler.handle(throwable)) {
                    return;
                }
                ToastUtil.showToast("兑换失败，稍后重试");
            }));
        });
        inflate.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView txtTip = inflate.findViewById(R.id.txt_tip);
        String text = String.format(XApp.getInstance().getResources().getString(R.string.mx_exchange_vip_config), userDao.getUserDiamonds(), skuItem.getPrice());
        txtTip.setText(AndroidP.fromHtml(text));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.CENTER);
        // Width is the screen width minus 100 pixels: a 1080-pixel screen gives 980.
        lp.width = XApp.getInstance().getScreenWidth() - 100;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Only a foreground activity asks for the tip; the 1794 handler still checks config, dialogs,
     * load state and the five-minute gap.
     */
    @Override
    public void onRewardReady() {
        if (isFrontUI) {
            Message message = Message.obtain();
            message.what = 1794;
            EventBus.getDefault().post(message);
        }
    }

    @Override
    public void onRewardLoadFailed(int error) {

    }

    /**
     * Shows the reward count and passes it to startHideAd, then posts 2310, which releases both
     * ads through the handler.
     */
    @Override
    public void onRewardSuccess(String unitId, int count) {
        ToastUtil.showToast(this, AndroidP.fromHtml(String.format(PApp.getApp().getString(R.string.view_reward_success_tip), count)));
        AdHelper.Instance().startHideAd(count);
        Message message = Message.obtain();
        message.what = 2310;
        EventBus.getDefault().post(message);
    }

    /**
     * Both permissions are asked for together; init waits until requireAllKeyPermissions sees them
     * held or onPermissionsGranted fires.
     */
    static final String[] requiredPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private static final int RC_ALL_KEY_PERMS = 123;

    /**
     * ad callback
     */

    @Override
    public void onInterAdReady() {

    }

    @Override
    public void onInterAdShow() {

    }

    @Override
    public void onInterAdClose() {

    }
}
