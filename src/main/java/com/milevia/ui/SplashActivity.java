/*
 * Shows the splash screen while application start-up runs through RxJava, then opens the main
 * screen. initView sets the version label and the slogan, and starts ad initialisation when the
 * privacy dialog flag is set; initData then calls doInit. doInit wraps XApp's doInitBase in an
 * Observable whose progress values drive the NumberProgressBar. The final value 101, sent after
 * start-up, makes the observer launch MainActivity with the saved launch extras and close this
 * screen. The progress bar shows only on a first run; otherwise the bottom view shows from the
 * start.
 */
package com.milevia.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.app.base.BaseFragmentActivity;
import com.app.base.kikat.StatusBarCompat;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.widget.progress.NumberProgressBar;
import com.milevia.xw.ui.util.AppSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class SplashActivity extends BaseFragmentActivity {

    /**
     * Extras of the intent that opened the splash, captured in initView and passed on to
     * MainActivity when start-up ends; null when the intent had none.
     */
    Bundle launchExtras;
    @BindView(R.id.txt_progress)
    public NumberProgressBar txtProgress;
    @BindView(R.id.bottomView)
    public View bottomView;

    /**
     * Set in onSubscribe from XApp's first-run check; decides whether the progress bar or the
     * bottom view is visible during start-up.
     */
    private boolean isFirstInstall;
    /**
     * Budget in milliseconds that the measured start-up time is compared against before the extra
     * pause.
     */
    private final long MAX_SPLASH_INTERVAL = 5000;

    @Override
    public int getViewResId() {
        return R.layout.splash_act;
    }

    private void doInit() {

        // Emitted values share one range: below 100 is progress, exactly 100 ends the progress
        // display, and 101 means start-up is done.
        final Observable<Integer> observable = RxUtil.IO2Main(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                final long ns = System.currentTimeMillis();
                try {
                    // Progress reported by doInitBase is forwarded as it arrives; an exception is
                    // caught, so a failed initialisation still leads to the final 101.
                    XApp.getInstance().doInitBase("splash", value -> emitter.onNext(value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final long os = System.currentTimeMillis() - ns;
                // Remaining budget: if start-up takes 1200 ms, de is 3800 and the one-second pause
                // runs; at 6000 ms de is -1000 and the pause is skipped. Any run up to 5019 ms
                // gets the pause.
                final long de = MAX_SPLASH_INTERVAL - os;
                // Pause briefly when initialisation finished within the splash interval
                if (de > -20) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sent last, after the optional pause, so MainActivity opens only once start-up
                // has returned.
                emitter.onNext(101);
            }
        });
        observable.subscribe(new EmptyObserver<Integer>() {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Handed to the base class through storeDisposable before any value arrives.
                storeDisposable(d);
                isFirstInstall = XApp.getInstance().isFirstRun();
                txtProgress.setVisibility(isFirstInstall ? View.VISIBLE : View.GONE);
                bottomView.setVisibility(isFirstInstall ? View.GONE : View.VISIBLE);
                // Starts the bar at 1, so a first run shows movement before the first reported
                // value.
                txtProgress.setProgress(1);
            }

            @Override
            public void onNext(Integer o) {
                // Values 0 to 99 are progress and exactly 100 swaps the bar for the bottom view.
                // Anything above 100 (the final 101) opens MainActivity and finishes the splash so
                // it leaves the back stack.
                if (o < 100) {
                    txtProgress.setProgress(o);
                } else if (o == 100) {
                    txtProgress.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    startActivity(MainActivity.InstanceWithPushData(XApp.getInstance(), launchExtras));
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {
        doInit();
    }

    @Override
    public void initView() {
        StatusBarCompat.compat(this);
        setTitleBarEnable(false);
        // Captured here because the observer in doInit needs it when it launches MainActivity.
        launchExtras = getIntent().getExtras();
        TextView txtVersion = findViewById(R.id.txt_version);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shows versionName with a V prefix and a fixed suffix; if the package lookup throws,
            // the label keeps its layout text.
            txtVersion.setText("V" + packageInfo.versionName + "-google");
        } catch (Exception e) {
        }
        if (AppSettings.getInstance().isShowUserPrivacyDialog()) {
            XApp.getInstance().initAds(this);
        }
        TextView txtSlogon = findViewById(R.id.txt_slogon);
        // The slogan resource is a format string that is filled with the app name.
        txtSlogon.setText(String.format(XApp.getInstance().getString(R.string.ft_app_slogon), XApp.getInstance().getString(R.string.app_name)));
    }


}
