package com.milevia.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.aws.dao.doc.RewardConfigDoc;
import com.aws.dao.xdata.MRConfigDao;
import com.milevia.MainActivity;
import com.milevia.firebase.AccountSyncService;
import com.milevia.ui.ReadActivity;
import com.milevia.xw.ui.util.AppSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

/**
 * The app's ad policy. Every placement asks one of the isShow* gates before it loads or shows an
 * ad. A gate is open only when the remote switch in MRConfigDao is on, the user is not VIP or
 * ad-free (AccountSyncService.isHideAD), and no rewarded hide-ads window is running. Rates are
 * percentages (0..100) and skip times are seconds, as stored in MRConfigDao.
 */
public class AdHelper {
    private static final AdHelper instance = new AdHelper();

    public static AdHelper Instance() {
        return instance;
    }

    private final Random random = new Random();
    private volatile MRConfigDao config;

    /** Chapters turned since the last reader interstitial, and when that interstitial was shown. */
    private int chaptersSinceInter;
    private long lastInterTime;
    /** Whether the in-chapter native ad may appear in the current chapter. */
    private boolean readInMidAdThisChapter;
    /** Main-screen interstitials shown since the app started. */
    private int mainInterShown;
    /** End of the ad-free window earned by watching rewarded ads (SystemClock.elapsedRealtime(), which a changed wall clock does not move). */
    private long hideAdUntil;

    private AdHelper() {
        reset();
    }

    /**
     * Takes the ad config fetched from the backend (XApp stores the same object in AppSettings).
     */
    public synchronized void updateRConfig(MRConfigDao config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * Starts a new reading session: the chapter count and the interval for the reader
     * interstitial start over.
     */
    public synchronized void reset() {
        chaptersSinceInter = 0;
        lastInterTime = SystemClock.elapsedRealtime();
        readInMidAdThisChapter = false;
    }

    private MRConfigDao config() {
        MRConfigDao cfg = config;
        if (cfg == null) {
            cfg = AppSettings.getInstance().getRConfig();
            if (cfg == null) {
                cfg = MRConfigDao.newDefault();
            }
            config = cfg;
        }
        return cfg;
    }

    private boolean isAdHidden() {
        return SystemClock.elapsedRealtime() < hideAdUntil || AccountSyncService.isHideAD();
    }

    private boolean roll(int ratePercent) {
        return random.nextInt(100) < ratePercent;
    }

    private static boolean isRewardOn(RewardConfigDoc reward) {
        return reward != null && reward.isShowFlag();
    }

    // ---- banners ----

    public boolean isShowCommonListAd() {
        return !isAdHidden() && config().isCommonListBanner();
    }

    public boolean isShowDetilBannerAd() {
        return !isAdHidden() && config().isDetailBanner();
    }

    public boolean isShowSearchBannerAd() {
        return !isAdHidden() && config().isSearchBanner();
    }

    public boolean isShowReadBannerAd() {
        return !isAdHidden() && config().isReadBanner();
    }

    // ---- reader interstitial ----

    /**
     * Whether the reader should load its interstitial at all.
     */
    public boolean isShowReadInterADWithConfg() {
        return !isAdHidden() && config().isReadInter();
    }

    /**
     * Whether the interstitial may be shown now: enough chapters and enough seconds since the last
     * one (or since the reading session started).
     */
    public synchronized boolean isShowReadInterAd() {
        MRConfigDao cfg = config();
        return isShowReadInterADWithConfg()
                && chaptersSinceInter >= cfg.getInterReadMinChapters()
                && SystemClock.elapsedRealtime() - lastInterTime >= cfg.getInterReadMinIntervalTime() * 1000L;
    }

    public synchronized void showReadInterAd(ReadActivity activity) {
        if (activity != null && activity.showInterAD()) {
            chaptersSinceInter = 0;
            lastInterTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Called on every turn to the next chapter.
     */
    public synchronized void nextChapter() {
        chaptersSinceInter++;
        MRConfigDao cfg = config();
        readInMidAdThisChapter = cfg.getReadInMidAdRate() >= 0 && roll(cfg.getReadInMidAdRate());
    }

    // ---- native ads inside / at the end of a chapter ----

    public synchronized boolean isShowReadInMidAd() {
        return !isAdHidden() && config().isReadInMidAd() && readInMidAdThisChapter;
    }

    /**
     * The in-chapter ad was shown; it is not shown again in this chapter.
     */
    public synchronized void showReadInMidAd() {
        readInMidAdThisChapter = false;
    }

    public int getReadInMidAdSkipTime() {
        return config().getReadInMidAdSkipTime();
    }

    /**
     * Whether the reader should load the end-of-chapter native ad.
     */
    public boolean isShowReadEndMidAdConfig() {
        return !isAdHidden() && config().isReadEndMidAd();
    }

    /**
     * Whether the end-of-chapter ad page is shown at this chapter end (readEndRate percent).
     */
    public boolean isShowReadEndMidAd() {
        return isShowReadEndMidAdConfig() && roll(config().readEndRate);
    }

    public int getReadEndMidAdSkipTime() {
        return config().getReadEndMidAdSkipTime();
    }

    // ---- rewarded ads ----

    public boolean isShowReadReward() {
        return !isAdHidden() && isRewardOn(config().getReadReward());
    }

    /**
     * Whether to offer the rewarded ad in a dialog this time (readRewardDlgRate percent).
     */
    public boolean isShowReadRewardDilaog() {
        return isShowReadReward() && roll(config().getReadRewardDlgRate());
    }

    public boolean isShowMainReward() {
        return !isAdHidden() && isRewardOn(config().getMainReward());
    }

    /**
     * A rewarded ad was watched: ads stay hidden for the given number of minutes, added to any
     * window still running. When the window ends, 2311 is posted so the screens set their ads up again.
     */
    public synchronized void startHideAd(int times) {
        long now = SystemClock.elapsedRealtime();
        hideAdUntil = Math.max(hideAdUntil, now) + times * 60_000L;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // a window lengthened since this post ends later, with a post of its own
            if (SystemClock.elapsedRealtime() >= hideAdUntil) {
                Message message = Message.obtain();
                message.what = 2311;
                EventBus.getDefault().post(message);
            }
        }, hideAdUntil - now);
    }

    // ---- main screen interstitial ----

    /**
     * Whether the main screen should load its interstitial at all.
     */
    public boolean isShowMainInterAdWithConfig() {
        return !isAdHidden() && config().isMainInter();
    }

    /**
     * Whether to show it on this resume: at most mainInterMaxCount per app start, each time with
     * mainInterRate percent.
     */
    public synchronized boolean isShowMainInterAd() {
        MRConfigDao cfg = config();
        return isShowMainInterAdWithConfig() && mainInterShown < cfg.getMainInterMaxCount()
                && roll(cfg.getMainInterRate());
    }

    public synchronized void showMainInterAd(MainActivity activity) {
        if (activity != null && activity.showInterAD()) {
            mainInterShown++;
        }
    }

    // ---- VIP entry ----

    public boolean isShowVIP() {
        return config().isShowVIP();
    }
}
