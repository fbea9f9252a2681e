/*
 * Runs the launch screen: it shows the app version, shows or removes the app notification to match
 * settings, and holds back startup until storage and phone-state permissions are both granted.
 * Once they are, doInit starts the AWS client, with a background refresh of the VV config, turns
 * on analytics, starts ads and submits a load task to the shared executor. On the first run after
 * an install or version change, that task seeds built-in favourite books into the database.
 * Whether it succeeds or fails, the main screen opens and the splash finishes. initStarted stops
 * doInit from running twice, since it can be reached from four callbacks.
 */
package com.fenrivex.reader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;

import cn.ycbjie.ycthreadpoollib.PoolThread;
import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.app.BuiltInDataTool;
import com.velsania.sync.ShelfDataSyncService;
import com.fenrivex.ui.AppFrameActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.base.mvp.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import braletro.app.VVConfig;
import braletro.app.data.VVDataLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.milevia.PathUtil;
import lib.common.bean.FavBook;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.utils.AndroidUtils;
import lib.common.utils.AppSettings;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    private static final int RC_ALL_KEY_PERMS = 123;
    /**
     * Every entry must be held before doInit runs; a partial grant does not start setup.
     */
    static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txt_version)
    TextView txtVersion;
    FirebaseAnalytics analytics;
    /**
     * Set on the first doInit call and never cleared, so later grant or result callbacks do
     * nothing.
     */
    private boolean initStarted;

    
    @Override
    public void initListener() {

    }
    
    @Override
    public void initView() {
        // Applied on each launch, so changing the setting takes effect the next time the splash
        // opens.
        if(AppSettings.getInstance().isShowAppInNotifaction()){
            AndroidUtils.addNotification(this);
        }else{
            AndroidUtils.removeNotifaction(this);
        }
        // For example, versionName "2.3" shows "V2.3-google"; if the package lookup fails, the
        // label keeps its layout text.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            txtVersion.setText("V"+version + "-google");
        }catch(Exception ignore){};
        // If both permissions are already held, this runs doInit straight away, before analytics
        // is assigned on the next line.
        requireAllKeyPermissions();
        analytics = FirebaseAnalytics.getInstance(this);
    }
    @Override
    public void initData() {
        assert false;
    }
     
    /**
     * EasyPermissions calls this again once every permission for request 123 is granted, so doInit
     * can be reached from here as well as from onPermissionsGranted.
     */
    @AfterPermissionGranted(RC_ALL_KEY_PERMS)
    protected void requireAllKeyPermissions(){
        if(EasyPermissions.hasPermissions(this, requiredPermissions)) {
            doInit();
        }else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.ss_tip_rationale_sdcard),
                    RC_ALL_KEY_PERMS, requiredPermissions);

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The callback can report a partial grant; setup goes ahead only when both permissions are
        // held.
        if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
            doInit();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog. A plain denial closes the splash, so
        // the next launch prompts again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(requiredPermissions))) {
            // The dialog's request code routes the return from system settings to onActivityResult
            // below.
            new AppSettingsDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_settings_dialog))
                    .setPositiveButton(getResources().getString(R.string.setting))
                    .setRationale(R.string.ss_rationale_ask_again)
                    .setNegativeButton(getResources().getString(R.string.ss_hint_title_cancel))
                    .setRequestCode(RC_ALL_KEY_PERMS)
                    .build()
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_ALL_KEY_PERMS) {
            // Back from the settings dialog: setup starts once every permission is held; otherwise
            // the splash closes as on a plain denial, instead of showing the dialog again.
            if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
                doInit();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions, which dispatches them to onPermissionsGranted or
        // onPermissionsDenied and to the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    private void doInit() {
        // doInit can be called from requireAllKeyPermissions, onPermissionsGranted and
        // onActivityResult; this guard lets only the first call run setup.
        if (initStarted) {
            return;
        }
        initStarted = true;
        PathUtil.Init();

        // The callback runs independently of the load task below, so the main screen may open
        // before XApp holds the refreshed VV config.
        AWSMobileClient.getInstance().initialize(this, new Callback<UserStateDetails>() {
            @Override
            public void onResult(final UserStateDetails userStateDetails) {
                // With no user state, the config refresh is skipped.
                if (userStateDetails == null) {
                    return;
                }
                XApp.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Steps run in order: update the config, check page updates, then read the
                        // cached config and publish it on XApp. If any step throws, XApp keeps
                        // whatever config it already had.
                        try {
                            VVDataLoader.checkAndUpdateVVConfig();
                            VVDataLoader.checkVVPageUpdate();
                            VVConfig vvConfig = VVDataLoader.loadVVConfigFromCache();
                            XApp.getInstance().setVvConfig(vvConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // The failure is only printed and reported as an analytics event; startup
                // continues without the config refresh.
                MobclickAgent.onEvent(XApp.getInstance(), "aws_init_error");
            }
        });




        FirebaseAnalytics.getInstance(this.getApplicationContext())
                .setAnalyticsCollectionEnabled(true);
        try {
            // If ad setup throws, the error is printed and startup goes on.
            MobileAds.initialize(this,
                    getResources().getString(R.string.ss_ad_app_id));
        }catch(Exception e){
            e.printStackTrace();
        }


        // Before submitting the load task, the shared executor is given the name "load" and a 50
        // ms delay.
        final PoolThread executor = XApp.getInstance().getExecutor();
        executor.setName("load");
        executor.setDelay(50, TimeUnit.MILLISECONDS);
        // Both outcomes do the same thing: create the shelf sync singleton, open the main screen
        // and close the splash. A failed load therefore never keeps the user on this screen.
        executor.async(doLoadRunnable, new AsyncCallback<Boolean>() {
            @Override
            public void onStart(String to) {

            }

            @Override
            public void onSuccess(Boolean startParseXmlState) {
                ShelfDataSyncService.Instance();
                startActivity(AppFrameActivity.Instance(XApp.getInstance()));
                SplashActivity.this.finish();
            }

            @Override
            public void onFailed(Throwable t) {
                ShelfDataSyncService.Instance();
                startActivity(AppFrameActivity.Instance(XApp.getInstance()));
                SplashActivity.this.finish();
            }
        });
    }


    /**
     * Returns true on every path that completes. Failures while seeding books are swallowed, so
     * the result does not reflect them.
     */
    private final Callable<Boolean> doLoadRunnable = new Callable<Boolean>(){
        @Override
        public Boolean call() throws Exception {
            // This reads and overwrites the saved version code, so it gives true at most once per
            // version; it must be read before anything else calls it.
            boolean firstInstalled =    SplashActivity.this.isFirstRunAfterInstallationX();
            long now_time = System.currentTimeMillis();
            // A missing SD card is only logged as an event; loading still continues.
            if(!PathUtil.sdcardIsOk()){
                analytics.logEvent("log_no_sdcard", null);
            }
            PathUtil.Init();
            if(!firstInstalled){
                return true;
            }

            List<FavBook> favListFromAssert = new ArrayList<>();
            // If reading the built-in books throws, the list stays empty and nothing is written.
            try {
                List<FavBook> fvb = BuiltInDataTool.builtinBook(XApp.getInstance());
                favListFromAssert.addAll(fvb);
            }catch(Exception ignore){}
            if(!favListFromAssert.isEmpty()){
                AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateFavBook(favListFromAssert);
            }
            return true;
        }
    };


    /**
     * 判断是否是第一次从本版本
     * @return true:是第一次启动，第一次安装    false：否
     */
    private boolean isFirstRunAfterInstallationX() {
        // Compares this build's versionCode with the stored one and saves the current code before
        // returning. For example, stored 41 and current 42 gives true and stores 42, so the next
        // launch gives false. If the package lookup throws, the code used is 1.
        boolean flag = false;
        //获得当前程序的版本号
        int thisVersionCode = 1;
        try {
            final PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            thisVersionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int oldVersionCode = AppSettings.getInstance().getSaveVerCode();
        AppSettings.getInstance().setSaveVersionCode(thisVersionCode);
        if (thisVersionCode != oldVersionCode) {
            flag = true;
        }
        return flag;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back keeps the user on the splash while setup runs; leaving happens only
        // through finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getContentView() {
        return R.layout.splash_act;
    }

}
