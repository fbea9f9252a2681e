/*
 * Android application object that acts as the process-wide singleton: onCreate stores the instance
 * for getInstance and sets up crash reporting, HTTP clients, display caching, storage root names
 * and saved settings. Startup continues through doInitBase, which restores cached app info, starts
 * the AWS mobile client and handles first-install or upgrade work while reporting progress. When
 * the AWS client reports success, its callback starts several refreshes that load search, remote,
 * app-info, home and notice configuration and place the results in fields set under the instance
 * lock, in ACache or in AppSettings. The loadCache methods read those caches synchronously and
 * fall back to a remote load and then to bundled asset files. Built-in books are imported from
 * assets on first install, and their chapter ids map to asset paths.
 */
package com.milevia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.app.base.BmobUTDIDUtil;
import com.app.base.PApp;
import com.app.base.XMessage;
import com.app.base.bb.HomeDataV3;
import com.app.base.content.BaseBookContentFetcher;
import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.Chapter;
import com.app.base.content.ShelfDataHelper;
import com.app.base.exception.AWSClientException;
import com.app.base.exception.AWSInitException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.js.AppParams;
import com.app.base.js.UriHelper;
import com.app.base.libs.net.OkHttpClientManager;
import com.app.base.libs.repo.RetrofitFactory;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.FileHelper;
import com.app.base.vo.SkuConfig;
import com.aws.dao.xdata.AppInfoDao;
import com.aws.dao.xdata.AppMetaDao;
import com.aws.dao.xdata.AppTopNoticeDao;
import com.aws.dao.xdata.CateConfigDao;
import com.aws.dao.xdata.MRConfigDao;
import com.aws.dao.xdata.RankConfigDao;
import com.aws.dao.xdata.SearchConfigDao;
import com.aws.ddb.DDBUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.milevia.PathUtil;
import com.milevia.ad.AdHelper;
import com.milevia.db.BookData;
import com.milevia.db.FavBook;
import com.milevia.db.XWorksDBHelper;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.BuildConfig;
import com.milevia.reader.R;
import com.milevia.reader.core.model.setting.SettingInfoV1;
import com.milevia.service.AppRepo;
import com.milevia.um.UMEvt;
import com.milevia.xw.ui.util.ACache;
import com.milevia.xw.ui.util.AppSettings;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class XApp extends PApp {

    /**
     * Set to true at the end of doInitBase. Together with a non-null appServerInfo and a saved
     * version equal to the build version, it makes later doInitBase calls return right after the
     * AWS client step.
     */
    private boolean initBase = false;
    /**
     * Null until loadAppConfig gets remote meta data; it is written under the instance lock but
     * read without it.
     */
    AppMetaDao metaDao;


    private boolean showAppDialog = true;
    private boolean isNightMode;//是否是夜间模式
    private SearchConfigDao searchConfig;

    public XApp setSkuConfig(SkuConfig skuConfig) {
        this.skuConfig = skuConfig;
        return this;
    }

    private SkuConfig skuConfig;

    public SkuConfig getSkuConfig() {
        return skuConfig;
    }

    public AppMetaDao getMetaDao() {
        return metaDao;
    }




    /**
     * Replaces the cached settings object; getAppSetting returns it without reloading unless it is
     * null.
     */
    public void setSettingInfo(SettingInfoV1 settingInfo) {
        this.mAppSetting = settingInfo;
    }





    /**
     * Written under the instance lock but read without it by getCacheFcmToken.
     */
    private String cacheFcmToken;
    private String pkgName;
    /**
     * Empty or null tokens are ignored completely: they are neither cached nor sent to
     * AccountSyncService.
     */
    public void notifyFCMTokenChanged(String fcm){
        if (!TextUtils.isEmpty(fcm)) {
            synchronized (this) {
                cacheFcmToken = fcm;
            }
            AccountSyncService.doUpdateUserFcmToken(fcm);
        }
    }

    public String getCacheFcmToken() {
        return cacheFcmToken;
    }

    /**
     * Filled with this object's hashCode in onCreate.
     */
    public int id;
    /**
     * Volatile so that the double-checked lazy creation in getBaseAppParams publishes a fully
     * built object to other threads.
     */
    private volatile AppParams baseParams = null;
    public String getAppPackName(){
        return pkgName;
    }
    /**
     * The constant fields come from BuildConfig and are set once, inside the lock. Device id and
     * user id are set again on every call, so the one shared object follows the current login.
     * Every caller gets the same instance, so any change one caller makes to it is seen by all the
     * others.
     */
    public AppParams getBaseAppParams() {
        if (baseParams == null) {
            synchronized (this) {
                if(baseParams == null){
                    baseParams = new AppParams();
                    baseParams.setUriapi(BuildConfig.uriapi);
                    baseParams.setApicode(BuildConfig.baseApi);
                    baseParams.setAppcode(BuildConfig.appcode);
                    baseParams.setFeedapi(BuildConfig.feedapi);
                    baseParams.setChannel("googleplay");
                    baseParams.setVerCode(BuildConfig.VERSION_CODE);
                    baseParams.setVerName("1.2.3");
                }
            }
        }
        baseParams.setDeviceId(BmobUTDIDUtil.DeviceID());
        baseParams.setUid(AccountSyncService.getCurrentUserID());
        return baseParams;
    }

    public SearchConfigDao getSearchConfig() {
        return searchConfig;
    }

    public synchronized void setSearchConfig(SearchConfigDao searchConfig) {
        this.searchConfig = searchConfig;
    }

    /**
     * Built by initBaseRoot in onCreate. The getters build it again if it is still empty.
     */
    private String mRootDirName;

    private String mHideRootDirName;


    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static XApp sContext;



    private AppInfoDao appServerInfo;

    private AppTopNoticeDao topNoticeDao;

    public AppInfoDao getAppServerInfo() {
        return appServerInfo;
    }

    public void setAppServerInfo(AppInfoDao appServerInfo) {
        this.appServerInfo = appServerInfo;
    }

    public AppTopNoticeDao getTopNoticeDao() {
        return topNoticeDao;
    }

    public void setTopNoticeDao(AppTopNoticeDao topNoticeDao) {
        this.topNoticeDao = topNoticeDao;
    }

    /**
     * Stays 0 until onCreate reads the rank cover dimension resources; the setters can override
     * the value later.
     */
    private int coverWidth = 0;
    private int coverHeight = 0;
    private SettingInfoV1 mAppSetting;


    /**
     * Moves from unkown to initing and then to inited_ok or initfailed. initAWSClient only starts
     * a new initialisation from unkown or initfailed, so a failed attempt can be retried.
     */
    private volatile AWSClientState awsClientInited = AWSClientState.unkown;
    /**
     * Read by the AWS success callback to decide whether it also syncs the account;
     * doInitAfterPermissonsGranted starts its own sync as well.
     */
    private volatile boolean hasPermisionGranted = false;
    /**
     * Receives percentages from doInitBase. They rise through fixed steps from 10 up to a random
     * final value between 80 and 97.
     */
    public interface LoadingWorkWithProgress {
        void onProgress(int percent);
    }

    /**
     * Reads only the bundled cate.conf asset through Gson; any read or parse exception is printed
     * and null is returned.
     */
    public CateConfigDao loadCacheCateConf() {
        CateConfigDao cateInfo = null;
        try {
            cateInfo = new Gson().fromJson(FileHelper.readAssetsData(PApp.getApp(), "cate.conf"), CateConfigDao.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cateInfo;
    }

    /**
     * Lookup order: the ACache key, then DDBUtil, whose non-null result is cached, then the
     * bundled catev2.conf asset. The remote step catches only the four listed network and AWS
     * exceptions, so any other exception leaves the method. The asset step catches everything and
     * returns null on failure.
     */
    public CateConfigDao loadCacheCateConfV2() {
        CateConfigDao cateInfo = (CateConfigDao) ACache.get(PApp.getApp()).getAsObject("cache_cate_config_v2");
        if (cateInfo == null) {
            try {
                cateInfo = DDBUtil.loadCateConfig();
                if (cateInfo != null) {
                    ACache.get(PApp.getApp()).put("cache_cate_config_v2", cateInfo);
                }
            }catch (NetErrorResourceNotFoundException e){
                e.printStackTrace();
            }catch (NetErrorTimeoutException e){
                e.printStackTrace();
            }catch (AWSInitException e){
                e.printStackTrace();
            }catch (AWSClientException e){
                e.printStackTrace();
            }
        }
        if (cateInfo == null) {
            try {
                cateInfo = new Gson().fromJson(FileHelper.readAssetsData(PApp.getApp(), "catev2.conf"), CateConfigDao.class);
                if (cateInfo != null) {
                    return cateInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
                cateInfo = null;
            }
        }
        return cateInfo;
    }

    /**
     * Same three-step cascade for home data: the ACache key homedatav3, then
     * AppRepo.homeDataV3Sync, whose exceptions are all swallowed and whose result is cached, then
     * the bundled homedatav2.json. updateHomeData refreshes the same cache key in the background,
     * and later calls here pick up that value.
     */
    public HomeDataV3 loadCacheHomeDataV3() {
        HomeDataV3 cateInfo = (HomeDataV3) ACache.get(PApp.getApp()).getAsObject("homedatav3");
        if (cateInfo == null) {
            try {
                AppRepo appRepo = new AppRepo();
                cateInfo = appRepo.homeDataV3Sync();
                if (cateInfo != null) {
                    ACache.get(PApp.getApp()).put("homedatav3", cateInfo);
                    return cateInfo;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (cateInfo == null) {
            try {
                cateInfo = new Gson().fromJson(FileHelper.readAssetsData(PApp.getApp(), "homedatav2.json"), HomeDataV3.class);
                if (cateInfo != null) {
                    return cateInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
                cateInfo = null;
            }
        }
        return cateInfo;
    }

    /**
     * Lookup order: ACache, then DDBUtil, whose result is cached on success, then the bundled
     * catev2.conf.
     */
    public RankConfigDao loadCacheRankConfV2() {
        RankConfigDao cateInfo = (RankConfigDao) ACache.get(PApp.getApp()).getAsObject("cache_rank_config_v2");
        if (cateInfo == null) {
            try {
                cateInfo = DDBUtil.loadRankConfig();
                if (cateInfo != null) {
                    ACache.get(PApp.getApp()).put("cache_rank_config_v2", cateInfo);
                }
            }catch (NetErrorResourceNotFoundException e){
                e.printStackTrace();
            }catch (NetErrorTimeoutException e){
                e.printStackTrace();
            }catch (AWSInitException e){
                e.printStackTrace();
            }catch (AWSClientException e){
                e.printStackTrace();
            }
        }
        if (cateInfo == null) {
            try {
                cateInfo = new Gson().fromJson(FileHelper.readAssetsData(PApp.getApp(), "catev2.conf"), RankConfigDao.class);
                if (cateInfo != null) {
                    return cateInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
                cateInfo = null;
            }
        }
        return cateInfo;
    }


    /**
     * Maps a book's database id to the chapter ids that have content bundled in assets. It is read
     * and written only in synchronized methods.
     */
    private final Map<String, List<String>> mBuiltBookInfos = new HashMap<>();

    /**
     * On a fresh install, isUpgrade is false: the first-run time is stamped and the bundled books
     * are imported. On an upgrade with no saved login uid, the account is logged out. In both
     * cases the current build version is saved, so isFirstRun and doInitBase treat later starts as
     * normal runs.
     */
    private void doFirstInstall(boolean isUpgrade, int oldVercode){
        if(!isUpgrade){
            AppSettings.getInstance().setAppFirstTimeStamp();
            XApp.getInstance().initBuiltInBooks();
        }else {
            String uid = AppSettings.getInstance().loginUID();
            if (TextUtils.isEmpty(uid)) {
                AccountSyncService.doLoginOut();
            }
        }
        AppSettings.getInstance().setSaveVersionCode(BuildConfig.VERSION_CODE);
    }


    /**
     * Ends the process at once without running any further cleanup.
     */
    public void exitAppWithException(){
        android.os.Process.killProcess(android.os.Process.myPid());//关闭程序
    }
    /**
     * loading may be null. Progress is reported as 10 and 15 around the account and AWS steps,
     * then 23, 34 and 45, then 65 only when first-install work ran, then a random value from 80 to
     * 97.
     */
    public void doInitBase(String pos, LoadingWorkWithProgress loading) {
        AccountSyncService.InitWithCache();
        if (loading != null) {
            loading.onProgress(10);
        }
        // Called before the early-return check, so every call to doInitBase may start the AWS
        // client, even when the rest of the setup is skipped.
        XApp.getInstance().initAWSClient(pos);
        if (loading != null) {
            loading.onProgress(15);
        }
        int versionCode = AppSettings.getInstance().getSaveVerCode();
        synchronized (this) {
            // Returning here skips every later step, including all remaining progress reports
            // after 15.
            if (initBase && appServerInfo != null && versionCode == BuildConfig.VERSION_CODE) {
                return;
            }
            // Restores the app info saved by updateAppInfoConfig on an earlier run, so the base
            // URL is set before any remote refresh finishes.
            if(appServerInfo == null){
                appServerInfo = AppSettings.getInstance().loadCacheAppInfo();
            }
            if(appServerInfo != null){
                UriHelper.updateBaseUrl(appServerInfo.getBaseUrl());
            }
        }

        try {
            // If the cache lookup throws, the defaults are used. If it returns null without
            // throwing, searchConfig becomes null, and loadAppConfig later loads it remotely.
            searchConfig = (SearchConfigDao) ACache.get(this).getAsObject("search_config_v1");
        }catch (Exception e){
            searchConfig = SearchConfigDao.defaults();
            e.printStackTrace();
        }

        if (loading != null) {
            loading.onProgress(23);
        }
        if (loading != null) {
            loading.onProgress(34);
        }
        BookContentFetcherCollection.Init();
        if (loading != null) {
            loading.onProgress(45);
        }
        // A saved code of 0 or less means nothing was saved yet, so doFirstInstall(false) runs.
        // For example, a saved 41 against a build of 42 gives doFirstInstall(true, 41), which is
        // the upgrade path.
        if (versionCode != BuildConfig.VERSION_CODE || versionCode <=0) {
            doFirstInstall(versionCode > 0, versionCode);
            if (loading != null) {
                loading.onProgress(65);
            }
        }

        if (loading != null) {
            // nextInt(18) returns 0 to 17, so the final report is between 80 and 97.
            Random random = new Random(System.currentTimeMillis());
            loading.onProgress(80 + random.nextInt(18));
        }
        synchronized (this) {
            initBase = true;
        }
        return;
    }


    /**
     * The flag is set before MobileAds.initialize, so later calls see it and skip initialisation.
     */
    public void initAds(Activity activity) {
        if (!isAdsInited()) {
            XApp.getInstance().setAdsInited(true);
            MobileAds.initialize(activity);
        }
    }



    private boolean AdsInited = false;

    public boolean isAdsInited() {
        synchronized (this) {
            return AdsInited;
        }
    }

    public void setAdsInited(boolean adsInited) {
        synchronized (this) {
            AdsInited = adsInited;
        }
    }

    /**
     * True whenever the saved version code differs from the build, which covers upgrades as well
     * as fresh installs. It becomes false once doFirstInstall has saved the current version.
     */
    public boolean isFirstRun() {
        int saveVersionCode = AppSettings.getInstance().getSaveVerCode();
        return BuildConfig.VERSION_CODE != saveVersionCode;
    }

    public XApp setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
        return this;
    }

    public XApp setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
        return this;
    }
    public int getCoverWidth() {
        return coverWidth;
    }
    public int getCoverHeight() {
        return coverHeight;
    }

    /**
     * Always returns null, so callers never get a custom font from here.
     */
    public Typeface getWebFont() {
        return null;
    }

    enum AWSClientState {
        unkown,
        initing,
        inited_ok,
        initfailed;
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    public boolean isShowAppDialog() {
        return showAppDialog;
    }

    public void setShowAppDialog(boolean showAppDialog) {
        this.showAppDialog = showAppDialog;
    }

    /**
     * Saves the value in AppSettings as well, which is where onCreate reads it back on the next
     * start.
     */
    public void setNightMode(boolean nightMode) {
        isNightMode = nightMode;
        AppSettings.getInstance().setNightMode(isNightMode);
    }

    /**
     * sContext is set first so that the helper calls later in onCreate that use XApp.getInstance()
     * see this object.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        initSmartRefreshLayout();
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // RxJava sends errors that cannot be delivered to this handler; here they are printed and
        // recorded in Crashlytics rather than passed to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        });
        OkHttpClientManager.init(this);
        RetrofitFactory.init(this);
        id = hashCode();
        // Seeds the weak display reference; getCachedDisplay fetches the display again if it has
        // been collected.
        displayRef = new WeakReference<>(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        coverWidth = getResources().getDimensionPixelOffset(R.dimen.rank_item_cover_width);
        coverHeight = getResources().getDimensionPixelOffset(R.dimen.rank_item_cover_height);
        mAppSetting = AppSettings.getInstance().getAppSettingInfo();
        isNightMode = AppSettings.getInstance().isNightMode();
        initBaseRoot();
        AdHelper.Instance().reset();
        pkgName = getPackageName();
    }



    /**
     * Overwrites static label fields of the refresh library with localised strings, so the new
     * text applies to every classic header and footer in the process.
     */
    private void initSmartRefreshLayout(){
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.srl_footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.srl_footer_release);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.srl_footer_refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.srl_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.srl_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.srl_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.srl_footer_nothing);
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulldown);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.srl_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.srl_header_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.srl_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.srl_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.srl_header_failed);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = getString(R.string.srl_header_secondary);
        ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.srl_header_lasttime);
    }

    /**
     * Builds the storage root name from the package name. For example, "com.milevia.reader"
     * gives "mileviaFTReading3" and ".mileviaFTReading3". If there is no usable second or
     * third segment, "FTReading" plus the package hash is used.
     */
    private void initBaseRoot() {
        String[] args = getPackageName().split("\\.");
        if (args != null && args.length >= 2) {
            mRootDirName = args[1];
        }
        if(TextUtils.isEmpty(mRootDirName) && args!=null && args.length >=3){
            mRootDirName = args[2];
        }
        if (TextUtils.isEmpty(mRootDirName)) {
            mRootDirName = "FTReading" + getPackageName().hashCode();
        } else {
            mRootDirName = mRootDirName + "FTReading";
        }
        mRootDirName = mRootDirName + "3";
        mHideRootDirName = "." + mRootDirName;
    }

    /**
     * Gets local root dir name
     *
     * @return the local root dir name
     */
    public String getRootDirName() {
        // Builds the name again if it is empty, for example when this is called before onCreate
        // has run initBaseRoot.
        if (TextUtils.isEmpty(mRootDirName)) {
            initBaseRoot();
        }
        return mRootDirName;
    }

    public String getHideRootDirName() {
        if(TextUtils.isEmpty(mHideRootDirName)){
            initBaseRoot();
        }
        return mHideRootDirName;
    }


    public XWorksDBHelper getDBHelper() {
        return XWorksDBHelper.getInstance(this);
    }

    /**
     * Weak, so the cached Display can be collected; getCachedDisplay fetches a new one when that
     * happens.
     */
    WeakReference<Display> displayRef = null;
    /**
     * Synchronized so that concurrent callers do not replace displayRef at the same time; a
     * cleared reference is replaced with a new weak one.
     */
    private synchronized Display getCachedDisplay() {
        Display display = null;
        if (displayRef != null) {
            display = displayRef.get();
        }
        if (display == null) {
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            displayRef = new WeakReference<>(display);
        }
        return display;
    }

    /**
     * A new DisplayMetrics is filled on each call, so the result follows the display's current
     * metrics, for example after a rotation.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getCachedDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getCachedDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getCachedDisplay();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * Fallback chain: the cached field, then the settings saved in AppSettings, then
     * SettingInfoV1.getDefault(). The result is stored, so later calls skip both lookups.
     */
    public SettingInfoV1 getAppSetting() {
        if (mAppSetting == null) {
            mAppSetting = AppSettings.getInstance().getAppSettingInfo();
        }
        if (mAppSetting == null) {
            mAppSetting = SettingInfoV1.getDefault();
        }
        return mAppSetting;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static XApp getInstance() {
        return sContext;
    }


    /**
     * Sets the flag that the AWS success callback checks, prepares PathUtil and then starts an
     * account sync.
     */
    public void doInitAfterPermissonsGranted(){
        hasPermisionGranted = true;
        PathUtil.Init();
        AccountSyncService.doSyncAccount();
    }


    /**
     * Runs three independent loads in sequence, each in its own try block so that one failure does
     * not stop the next. Search config is fetched remotely only when the field is still null.
     * Remote and meta config are always fetched. True is emitted at the end, and the subscriber
     * ignores both the result and any error.
     */
    private Disposable loadAppConfig() {
        return RxUtil.IO2Main((emitter) -> {
            SearchConfigDao searchConfigDao = XApp.getInstance().getSearchConfig();
            try {
                if(searchConfigDao == null) {
                    searchConfigDao = DDBUtil.loadXSearchDataDao();
                }
                if(searchConfigDao!=null){
                    setSearchConfig(searchConfigDao);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                MRConfigDao config = DDBUtil.loadRConfig();
                if (config != null) {
                    AppSettings.getInstance().setRConfig(config);
                    // In a lambda, this is the enclosing XApp, so this locks the same monitor as
                    // the synchronized methods.
                    synchronized (this) {
                        AdHelper.Instance().updateRConfig(config);
                    }
                }
            }catch (NetErrorTimeoutException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                AppMetaDao metaData = DDBUtil.loadAppConfig();
                if (metaData != null) {
                    AppSettings.getInstance().setMetaData(metaData);
                    synchronized (this) {
                        // The base URL from the remote meta data replaces the one doInitBase set
                        // from the cached app info.
                        metaDao = metaData;
                        UriHelper.updateBaseUrl(metaData.getBaseUrl());
                    }
                }
            }catch (NetErrorTimeoutException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            emitter.onNext(true);
        }).subscribe((result)->{},(error)->{});
    }

    /**
     * Ready only when the state is inited_ok and the client also reports a non-null configuration.
     */
    public synchronized boolean checkAWSClientState(){
        return awsClientInited==AWSClientState.inited_ok && AWSMobileClient.getInstance().getConfiguration()!=null;
    }

    public void initAWSClient() {
        initAWSClient("app");
    }

    /**
     * Logs an event with the current state first. Under the lock it returns if the client is ready
     * or already initialising; otherwise it marks the state as initing, so concurrent callers
     * start only one initialisation. The initialize call itself runs outside the lock.
     */
    public void initAWSClient(String pos) {
        Log.e("AccountSyncService", "initAWSClient ... pos:"+pos);
        Map<String, Object> prop = new HashMap<>();
        prop.put("pos", pos);
        prop.put("state", awsClientInited.name());
        UMEvt.logEvent("evt_aws_client_init", prop);
        synchronized (this) {
            if (checkAWSClientState() || awsClientInited == AWSClientState.initing) {
                Log.e("AccountSyncService", "initAWSClient .init  ok or initing");
                return;
            }
            awsClientInited = AWSClientState.initing;
        }
        AWSMobileClient.getInstance().initialize(this, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                if(userStateDetails != null) {
                    Map<String, Object> prop = new HashMap<>();
                    prop.put("role", userStateDetails.getUserState().name());
                    prop.put("pos", pos);
                    UMEvt.logEvent("aws_client_init_ok", prop);
                }
                synchronized (this) {
                    Log.e("AccountSyncService", "awsClientInited AWSClientState.inited_ok");
                    awsClientInited = AWSClientState.inited_ok;
                }
                // Each of these calls subscribes its own load, and each swallows its own errors,
                // so a failure in one does not stop the others here.
                XApp.getInstance().loadAppConfig();
                XApp.getInstance().updateRConfig();
                XApp.getInstance().updateAppInfoConfig();
                XApp.getInstance().updateSearchConfig();
                XApp.getInstance().updateHomeData();
                XApp.getInstance().updateAppTopNoticeConfig();
                // The account sync runs here only when permissions were granted before the client
                // became ready.
                if(hasPermisionGranted) {
                    AccountSyncService.doSyncAccount(null);
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Posts message 2049 on EventBus and marks the state initfailed, so a later
                // initAWSClient call can try again.
                EventBus.getDefault().post(XMessage.obtain(2049));
                Map<String, Object> prop = new HashMap<>();
                prop.put("pos", pos);
                UMEvt.logEvent("aws_client_init_error", prop);
                synchronized (this) {
                    awsClientInited = AWSClientState.initfailed;
                }
                Log.e("AccountSyncService", "awsClientInited AWSClientState.initfailed");
            }
        });
    }

    /**
     * Only refreshes the ACache entry homedatav3 that loadCacheHomeDataV3 reads; it never emits a
     * value and completes even when the load fails, so no field changes here.
     */
    public void updateHomeData(){
        RxUtil.<HomeDataV3>IO2Main((e)->{
            try {
                AppRepo appRepo = new AppRepo();
                HomeDataV3 cacheData = appRepo.homeDataV3Sync();
                if (cacheData != null) {
                    ACache.get(PApp.getApp()).put("homedatav3", cacheData);
                }
            }catch (Exception e1){
                try {
                    e1.printStackTrace();
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
            e.onComplete();
        }).subscribe(new EmptyObserver<HomeDataV3>() {
            @Override
            public void onNext(HomeDataV3 homeDataV3) {

            }
        });
    }

    /**
     * Performs the same remote-config load as the middle step of loadAppConfig, saving the result
     * in AppSettings and passing it to AdHelper.
     */
    public void updateRConfig(){
        RxUtil.<Boolean>IO2Main((emitter)->{
            try{
                MRConfigDao config = DDBUtil.loadRConfig();
                if (config != null) {
                    AppSettings.getInstance().setRConfig(config);
                    synchronized (this) {
                        AdHelper.Instance().updateRConfig(config);
                    }
                }
            }catch (NetErrorTimeoutException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            emitter.onNext(true);
        }).subscribe(new EmptyObserver<Boolean>());
    }

    /**
     * A null result is turned into a NetErrorTimeoutException, so the observer gets an error
     * instead of onNext and the current searchConfig stays as it is. The cache key
     * search_config_v1 is what doInitBase reads on the next start.
     */
    public void updateSearchConfig(){
        RxUtil.<SearchConfigDao>IO2Main((emitter)->{
            SearchConfigDao configDao = null;
            try{
                configDao = DDBUtil.loadXSearchDataDao();
                ACache.get(XApp.getInstance()).put("search_config_v1", configDao);
            }catch (NetErrorTimeoutException e1){
                e1.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            if(configDao == null){
                throw new NetErrorTimeoutException();
            }
            emitter.onNext(configDao);
        }).subscribe(new EmptyObserver<SearchConfigDao>() {
            @Override
            public void onNext(SearchConfigDao searchConfigDao) {
                synchronized (XApp.this) {
                    searchConfig = searchConfigDao;
                }
            }
        });
    }

    /**
     * A null result becomes an error, which leaves appServerInfo unchanged. Otherwise the info is
     * saved through AppSettings.cacheAppInfo, which doInitBase reads on the next start, then set
     * on the field, and an EventBus Message with what 282 is posted.
     */
    public void updateAppInfoConfig(){
        RxUtil.<AppInfoDao>IO2Main((emitter) -> {
            AppInfoDao info = null;
            try {
                info = DDBUtil.loadAppData();
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (info == null) {
                throw new NetErrorTimeoutException();
            } else {
                AppSettings.getInstance().cacheAppInfo(info);
                emitter.onNext(info);
            }
        }).subscribe(new EmptyObserver<AppInfoDao>() {
            @Override
            public void onNext(AppInfoDao info) {
                synchronized (XApp.this) {
                    appServerInfo = info;
                }
                EventBus.getDefault().post(Message.obtain(null, 282));
            }
        });
    }

    /**
     * Emits only a non-null notice and always completes. onNext sets the field and then posts an
     * EventBus Message with what 283, so listeners read the new value.
     */
    public void updateAppTopNoticeConfig(){
        RxUtil.<AppTopNoticeDao>IO2Main((emitter)->{
            AppTopNoticeDao noticeDao = null;
            try {
                noticeDao = DDBUtil.loadAppTopNotice();
                if(noticeDao != null){
                    emitter.onNext(noticeDao);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            emitter.onComplete();
        }).subscribe(new EmptyObserver<AppTopNoticeDao>() {
            @Override
            public void onNext(AppTopNoticeDao appTopNoticeDao) {
                synchronized (XApp.this) {
                    topNoticeDao = appTopNoticeDao;
                }
                EventBus.getDefault().post(Message.obtain(null, 283));
            }
        });
    }

    public void doLoadAppConfigAsync(){
        loadAppConfig();
    }


    /**
     * Copies the bundled chapter asset, found through getBuiltInChapterPath, to the path where
     * BookContentFetcherCollection keeps the chapter's local cache.
     */
    public void copyAssetChapterContentToLocalCache(BookData data , Chapter chapter){
        String sourceFile = getBuiltInChapterPath(data, chapter.getDbChapterId());
        String targetFile = BookContentFetcherCollection.getChapterLocalCachePath(data, chapter);
        FileHelper.copyAssetsData(XApp.getInstance().getApplicationContext(), sourceFile, targetFile);
    }

    /**
     * Returns false for a null book or chapter, or when the book's safe database id has no entry.
     */
    public synchronized boolean hasBuiltInChapter(BookData data, Chapter chapter) {
        if(data == null || chapter == null) return false;
        List<String> chapters = mBuiltBookInfos.get(data.getDbIdSafty());
        return chapters != null && chapters.contains(chapter.getDbChapterId());
    }

    public synchronized void setBuiltBookInfos(Map<String, List<String>> bookInfos) {
        // Merges the given map; an existing entry for the same book id is replaced, not combined.
        mBuiltBookInfos.putAll(bookInfos);
    }


    /**
     * For example, a fetcher of type 2 and a source book id abc give books/2__abc__dir.info.
     * Returns null when the fetcher lookup throws either caught exception.
     */
    public String getBuiltBookDirPath(BookData book) {
        try {
            String bookId = PathUtil.formatStringForPath(BookContentFetcherCollection.getContentFetcher(book.getSrcId()).getSourceBookId(book.getSrcId()));
            String type = String.valueOf(BookContentFetcherCollection.getContentFetcher(book.getSrcId()).getType());
            return "books/" + type + "__" + bookId + "__" + "dir.info";
        } catch (BookParamErrorException e) {
            e.printStackTrace();
        } catch (FormatUnsupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the dir.info path, the type is prefixed with two underscores and used as a directory:
     * type 2, book abc and chapter ch1 give books/__2/abc/ch1.xrb. Returns null when the fetcher
     * lookup fails.
     */
    public String getBuiltInChapterPath(BookData book, String chapterId) {
        try {
            BaseBookContentFetcher fetcher = BookContentFetcherCollection.getContentFetcher(book.getSrcId());
            String type = "__"+fetcher.getType();
            String bookId = PathUtil.formatStringForPath(fetcher.getSourceBookId(book.getSrcId()));
            return "books/" + type + "/" + bookId + "/" + chapterId + ".xrb";
        } catch (BookParamErrorException e) {
            e.printStackTrace();
        } catch (FormatUnsupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson target for the bundled books.dat; the list constructor copies the given books into its
     * own list.
     */
    public static class PackData implements Serializable {
        List<FavBook> mData = new ArrayList<>();

        public PackData() {}

        public PackData(List<FavBook> data) {
            mData.addAll(data);
        }
    }




    /**
     * Reads and parses books.dat, gives every book the same read time and the current user id,
     * then writes them to the shelf in one call. Every exception is printed and swallowed, and the
     * stream is closed in finally.
     */
    private void initBuiltInBooks() {
        InputStream in = null;
        try {
            in = getAssets().open("books.dat");
            String data = FileHelper.readStringFromBuffer(in);
            if (data != null) {
                PackData pack = new Gson().fromJson(data, PackData.class);
                if(pack!=null && pack.mData!=null && pack.mData.size() > 0){
                    // The time is in seconds since the epoch, not milliseconds.
                    long st = System.currentTimeMillis()/1000;
                    for(int i=0;i<pack.mData.size();i++){
                        FavBook book = pack.mData.get(i);
                        book.setReadTime(st);
                        book.setUid(AccountSyncService.getCurrentUserID());
                    }
                    ShelfDataHelper.createOrUpdateFavBooks(pack.mData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(in!=null){
                try {
                    in.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
