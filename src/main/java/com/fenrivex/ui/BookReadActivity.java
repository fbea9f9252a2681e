/*
 * Runs the book reading screen. It turns a launch Intent or saved state into a ReadBookInfo, loads
 * the book data, then the directory and then the target chapter, and hands the cached chapter to a
 * BookView to draw. Loading runs on the app executor. Download progress and results come back as
 * S3DownloadStateEvent posts on the main thread, and each event is matched against the set of
 * ReadActionCallBack tokens registered for work still in flight. A jump runs doJumpChapter,
 * loadDirSyncly, adjustReadingChapter, getChapterFromS3Asyncly, loadChapterContentSyncly,
 * onReadCacheChapterContentOk and then BookView.openBookWithContentCachedReady. Around that path
 * the activity drives the menu, bookmarks, shelf and download actions, auto-read, text-to-speech,
 * banner and interstitial ads, wake locks and TTS permissions.
 */
package com.fenrivex.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.aws.s3.S3DownloadStateEvent;
import com.velsania.BookContent3RdSource;
import com.velsania.BookData404ErrorException;
import com.velsania.CacheBookManager;
import com.velsania.CacheHelper;
import com.velsania.DirInfo;
import com.velsania.bookloader.BookLoader;
import com.download.LocalDownloadManagerService;
import com.download.RemoteDownloadState;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.readr.widget.ReadContextMenu;
import com.google.android.gms.ads.MobileAds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import lib.common.activity.BaseAppCompatActivity;
import lib.common.activity.StatusBarCompat;
import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.bean.DownloadBook;
import lib.common.bean.FavBook;
import lib.common.bean.ReadRecord;
import lib.common.dialog.ChangeSourceDialog;
import lib.common.dialog.ConfirmDialog;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.flyer.reader.ReadThemeName;
import com.milevia.reader.core.Tools;
import lib.common.flyer.reader.model.BookMarkInfo;
import lib.common.flyer.reader.model.ReadBookInfo;
import lib.common.flyer.reader.model.setting.FlipType;
import lib.common.flyer.reader.model.setting.SettingInfoV1;
import lib.common.flyer.reader.view.BookView;
import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;
import lib.common.utils.AppSettings;
import lib.common.utils.LogUtil;
import lib.common.utils.ToastUtil;
import lib.common.widget.XMViewUtil;
import lib.common.wr.WRRunnable;

import org.obdanor.tts.TTSCallback;
import org.obdanor.tts.TTSContentNotReadyException;
import org.obdanor.tts.TTSPageReadToEndException;
import org.obdanor.tts.TTSUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mx.ad.InterAdCallBack;
import org.mx.ad.XFBanner;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the local download callback, so whole-book download progress can update the open
 * menu, and the EasyPermissions callbacks, so TTS can start once its permissions are granted.
 */
public class BookReadActivity extends BaseAppCompatActivity implements LocalDownloadManagerService.LoalDownloadCallBack, EasyPermissions.PermissionCallbacks {
    /**
     * Overlay menu found in onCreate. The three download callbacks only touch it while it is
     * showing and the event's book id equals the current book id.
     */
    ReadContextMenu readContextMenu;
    /**
     * Both flags are read from the app config in initAdmobAD. When bShowBannerAD is false,
     * showBannerAdView returns at once; bShowInterAD decides whether interAdCallBack is registered
     * with AppFrameActivity.
     */
    private boolean bShowBannerAD, bShowInterAD;
    private XFBanner mAdView;
    private View vAdRoot;
    private BookView bookView = null;
    /**
     * Starts at 3 and is overwritten in initSetting with the chapter-caching count from
     * SettingInfoV1.
     */
    private int customTotalCacheNum = 3;
    /**
     * Set back to 1 each time a chapter is handed to BookView in openBookWithContentCachedReady.
     */
    private int cacheNumber = 1;
    /**
     * Display density, read once in onCreate from the resources' display metrics.
     */
    private float scale = 0f;
    //防止手机锁屏
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Set by onNewIntent and consumed once by the next onResume, which clears it and shows the
     * banner again for the newly opened book.
     */
    private boolean resetBannerViewFlag = false;
    /**
     * Built once and reused by each nextChapter call. It holds the activity through WRRunnable
     * rather than as an inner class, so a queued run does not keep a finished activity alive.
     */
    private final Runnable nextChapterRunnable = new NextChapterRunnable(BookReadActivity.this);
    /**
     * Reset to false at the start of each load and set to true when the user cancels the loading
     * dialog. loadChapterContentSyncly checks it so a chapter that arrives after a cancel is not
     * opened.
     */
    private boolean isCanceled = false;
    /**
     * Tokens for loads still in flight. handleS3DownloadEvent drops any event whose token is not
     * in this set, so results of finished or failed loads are ignored. Membership uses
     * ReadActionCallBack.equals, which compares action_id, _id and book_id.
     */
    private final Set<ReadActionCallBack> mWorkingCallBackList = Collections.synchronizedSet(new HashSet<ReadActionCallBack>());
    private String content = "";
    private static final int RC_ALL_KEY_PERMS = 100;
    /**
     * Static, so it is shared by every instance of this activity. The next and previous chapter
     * runnables set it before a jump and return at once while it is true. showOpenErrorDialog, the
     * no-neighbour branches and onDestroy clear it.
     */
    private static volatile boolean isFlipChapter = false;

    /**
     * Registered with AppFrameActivity only when bShowInterAD is true, and removed in onDestroy.
     * While an interstitial is on screen it stops auto-read or speech, and it starts them again
     * when the ad closes.
     */
    InterAdCallBack interAdCallBack = new InterAdCallBack() {
        @Override
        public void onAdShow() {
            // Ad events are posted to the UI thread because they touch bookView and TTS state. The
            // isFinishing check skips the work once the activity is closing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing())
                        return;
                    // Auto-read is checked first, so when auto-read is on, TTS is left as it is.
                    // Otherwise speech is closed with stopTTSByTurnPage, which keeps isUserOpenTTS
                    // true for onAdClose.
                    if (bookView != null) {
                        if (bookView.isAutoReadMode()) {
                            bookView.pauseAutoReading();
                        } else if (isTTSOpening()) {
                            stopTTSByTurnPage();
                        }
                    }
                }
            });
        }

        @Override
        public void onAdClose() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Mirror of onAdShow. TTS goes back through doStartTTS and not resumeTTS,
                    // because onAdShow closed the reading on BookView instead of only pausing it.
                    if (isFinishing())
                        return;
                    if (bookView != null) {
                        if (bookView.isAutoReadMode()) {
                            bookView.resumeAutoReading();
                        } else if (isTTSOpening()) {
                            doStartTTS();
                        }
                    }
                }
            });
        }
    };

    /**
     * Same key for two payloads: the Intent extra holds a ReadData, and the saved-instance Bundle
     * holds a ReadBookInfo. doRead casts to whichever type belongs to its source.
     */
    private static final String READ_START_KEY = "ss_read_start_key";

    /**
     * Kinds of open failure. Each constant carries the string resource of its message, and
     * showOpenReadContentErrorTipDialog switches on the constant to choose the dialog's buttons.
     */
    public enum OpenErrorType {
        Type_Unkown(R.string.ss_hint_read_error_common_error),
        Type_NET_ERROR_TIMEOUT(R.string.ss_hint_read_error_neterror_timeout),
        Type_NOT_CONTENT(R.string.ss_hint_read_error_chapter_404),
        Type_NOT_DIR(R.string.ss_hint_read_error_dir_404),
        Type_NOT_BOOK_DATA(R.string.ss_hint_read_error_bookinfo_404),
        Type_NOT_FORMAT_ERROR(R.string.ss_hint_read_error_unsupport_format),
        Type_Book_OFFLINE(R.string.ss_hint_read_error_bookoffline),
        Type_USER_CANCEL(R.string.ss_hint_read_error_user_cancel);

        private int mType;

        OpenErrorType(int mtype1) {
            this.mType = mtype1;
        }

        @Override
        public String toString() {
            // Returns the resource id as decimal text, not the message.
            // getResources().getString(mType) resolves the message.
            return "" + mType;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * Reading state for the current book: its data, its directory, the chapter being read and the
     * going chapter, which is the target of a jump still loading. onReadCacheChapterContentOk
     * moves the going chapter to the reading chapter.
     */
    private ReadBookInfo readBookInfo;

    /**
     * False at the start of each jump and after any error dialog, true after
     * doAfterOpenBookContentOk. doClose writes history and shelf data only while it is true.
     */
    private boolean isOpenChapterOk = false;
    /**
     * Set to true after the first chapter opens and never reset in this class. A missing-chapter
     * error after that point leaves the activity open when the dialog closes.
     */
    private boolean saveReadState = false;
    //***************方法***********************

    /**
     * 书架上打开的intent
     *
     * @param context
     * @param book
     * @return
     */
    public static Intent InstanceForShelf(Context context, FavBook book) {
        // The Chapter built here carries only the id and title of the last chapter read.
        // adjustReadingChapter later replaces it with the matching entry of the loaded directory,
        // and falls back to the first chapter when none matches.
        Intent it = new Intent(context, BookReadActivity.class);
        int offset = book.getOffset();
        Chapter chapter = new Chapter();
        chapter.setTitle(book.getLastChapterName());
        chapter.setC_id(book.getLastReadChapterId());
        ReadData data = ReadData.newReadData(book.getBookId(), chapter, offset);
        it.putExtra(READ_START_KEY, data);
        // NEW_TASK allows a non-activity context to be passed in. If an existing instance is
        // brought forward instead of recreated, the Intent arrives in onNewIntent, which calls
        // doRead again.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each of the four factories resets the reading ad helper, so ad pacing counts from zero
        // for every book opened.
        XApp.getInstance().getReadAdHelper().reset();
        return it;
    }

    /**
     * 阅读历史中打开的intent
     *
     * @param context
     * @param record
     * @return
     */
    public static Intent InstanceForReadedRecord(Context context, ReadRecord record) {
        // Same construction as InstanceForShelf, but the chapter id, title and offset come from a
        // reading-history record.
        Intent it = new Intent(context, BookReadActivity.class);
        int offset = record.getOffset();
        Chapter chapter = new Chapter();
        chapter.setTitle(record.getLastChapterName());
        chapter.setC_id(record.getLastReadChapterId());
        ReadData data = ReadData.newReadData(record.getBookId(), chapter, offset);
        it.putExtra(READ_START_KEY, data);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        XApp.getInstance().getReadAdHelper().reset();
        return it;
    }

    /**
     * 书签中打开的intent
     *
     * @param context
     * @param bookMarkInfo
     * @return
     */
    public static Intent InstanceForBookmark(Context context, BookMarkInfo bookMarkInfo) {
        // Opens at the bookmark's chapter and stored offset.
        Intent it = new Intent(context, BookReadActivity.class);
        int offset = bookMarkInfo.getOffset();
        Chapter chapter = new Chapter();
        chapter.setTitle(bookMarkInfo.getChapterName());
        chapter.setC_id(bookMarkInfo.getChapterId());
        ReadData data = ReadData.newReadData(bookMarkInfo.getBookId(), chapter, offset);
        it.putExtra(READ_START_KEY, data);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        XApp.getInstance().getReadAdHelper().reset();
        return it;
    }

    /**
     * 目录中打开的Intent
     *
     * @param context
     * @param book_id
     * @param chapter
     * @return
     */
    public static Intent InstanceForDirectory(Context context, String book_id, Chapter chapter) {
        // A chapter picked from the directory always opens at offset 0.
        Intent it = new Intent(context, BookReadActivity.class);
        ReadData data = ReadData.newReadData(book_id, chapter, 0);
        it.putExtra(READ_START_KEY, data);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        XApp.getInstance().getReadAdHelper().reset();
        return it;
    }

    /**
     * Public accessors for the static flip guard.
     */
    public static boolean isIsFlipChapter() {
        return isFlipChapter;
    }

    public static void setIsFlipChapter(boolean isFlipChapter) {
        BookReadActivity.isFlipChapter = isFlipChapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A failure to start the ads SDK is only logged, so reading still opens.
        try {
            MobileAds.initialize(this, getResources().getString(R.string.ss_ad_app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalDownloadManagerService.register(this);
        // loadTips is static, so the tip strings are read into it once per process and kept by
        // later instances. doJumpChapter picks a random tip, and the other loaders use the first
        // one.
        if (loadTips.isEmpty()) {
            loadTips.addAll(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.read_load_tips)));
        }
        scale = getResources().getDisplayMetrics().density;
        initSetting(true);
        setContentView(R.layout.ss_read_main);
        StatusBarCompat.compat(BookReadActivity.this, Color.BLACK);
        readContextMenu = (ReadContextMenu) this.findViewById(R.id.ft_read_main_menu);
        readContextMenu.init(this);
        FrameLayout contaier = (FrameLayout) this.findViewById(R.id.f_container);
        vAdRoot = findViewById(R.id.ad_container);
        initAdmobAD();
        bookView = new BookView(this);
        // Index 0 puts the page view under the menu and the ad views in the container's drawing
        // order.
        contaier.addView(bookView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        doRead(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDownloadStateChanged(final String bookId, final int state, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                if (readContextMenu != null && readContextMenu.isShowing()) {
                    int localState = state;
                    int localProgress = progress;
                    if (readBookInfo != null && readBookInfo.getBookId() != null && readBookInfo.getBookId().equals(bookId))
                        readContextMenu.updateBookDownloadStateUI(localState, localProgress);
                }
            }
        });
    }

    @Override
    public void onDownloadStateFinished(final String bookId, final boolean isOK) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    if (isFinishing())
                        return;
                if (readContextMenu != null && readContextMenu.isShowing()) {
                    if (readBookInfo != null && readBookInfo.getBookId() != null && readBookInfo.getBookId().equals(bookId))
                        readContextMenu.updateBookDownloadFinishedUI();
                }
            }
        });
    }

    @Override
    public void onDownloadDeleted(final String bookId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    if (isFinishing())
                        return;
                if (readContextMenu != null && readContextMenu.isShowing()) {
                    if (readBookInfo != null && readBookInfo.getBookId() != null && readBookInfo.getBookId().equals(bookId))
                        readContextMenu.updateBookDownloadFinishedUI();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        resetBannerViewFlag = true;
        doRead(null);
    }

    /**
     * Shows the user-cancel message and closes the screen. doRead uses it when there is nothing to
     * open.
     */
    private void exitReadWithTip() {
        ToastUtil.showToast(getResources().getString(R.string.ss_hint_read_error_user_cancel));
        finish();
    }

    /**
     * With no bundle, the book comes from the Intent's ReadData and opens at its going chapter and
     * offset. With a bundle, it comes from the ReadBookInfo saved in onSaveInstanceState and opens
     * at its reading chapter and offset, because that object had already opened a chapter.
     */
    private void doRead(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            ReadData readData = (ReadData) getIntent().getSerializableExtra(READ_START_KEY);
            ReadBookInfo info = readData.toReadBookInfo();
            if (info != null) {
                //判断之前是否正在读同一本书
                boolean flag = false;
                // ReadBookInfo.equals decides whether the new request is for the book already
                // held. If it is not, the old object's cache is cleared before the object is
                // dropped.
                if (readBookInfo != null && readBookInfo.equals(info))
                    flag = true;
                //如果正在读同一本书，则判断是否已经加载
                if (flag) {
                    try {
                        if (readBookInfo.loaded()) {
                            readBookInfo.setReadingDir(readBookInfo.getReadingDir());
                            readBookInfo.setBookData(readBookInfo.getBookData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (readBookInfo != null)
                        readBookInfo.clearCache();
                    readBookInfo = null;

                }
                // The incoming object replaces the held one in both branches, so all later work
                // uses the new request's chapter and offset.
                readBookInfo = info;

                doJumpChapter(readBookInfo.getGoingChapter(), readBookInfo.getGoingReadOffset());
            } else {
                exitReadWithTip();
            }

        } else {
            ReadBookInfo readBookInfo0 = (ReadBookInfo) savedInstanceState
                    .getSerializable(READ_START_KEY);
            if (readBookInfo0 != null) {

                //判断之前是否正在读同一本书
                boolean flag = false;
                if (readBookInfo != null && readBookInfo.equals(readBookInfo0))
                    flag = true;
                //如果正在读同一本书，则判断是否已经加载
                if (flag) {
                    try {
                        if (readBookInfo.loaded()) {
                            readBookInfo.setReadingDir(readBookInfo.getReadingDir());
                            readBookInfo.setBookData(readBookInfo.getBookData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (readBookInfo != null)
                        readBookInfo.clearCache();
                    readBookInfo = null;

                }
                readBookInfo = readBookInfo0;
                // Restores the exact chapter and offset captured in onSaveInstanceState, not a
                // going target.
                doJumpChapter(readBookInfo.getReadingChapter(), readBookInfo.getReadOffset());
            } else {
                exitReadWithTip();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the current BookView offset into readBookInfo and clears its cache before putting
        // it in the Bundle, so doRead can restore the exact position. Any exception is logged and
        // that state is simply not saved.
        if (readBookInfo != null) {
            try {
                readBookInfo.setReadOffset(bookView.getOffset());
                readBookInfo.clearCache();
                outState.putSerializable(READ_START_KEY, readBookInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Shows the banner again after onNewIntent, then takes back the wake lock that onPause
        // released and resumes the ad view and auto-read.
        if (resetBannerViewFlag) {
            resetBannerViewFlag = false;
            showBannerAdView();
        }
        if (mWakeLock != null && !mWakeLock.isHeld())
            mWakeLock.acquire();
        if (mAdView != null)
            mAdView.onResume();
        if (bookView != null && bookView.isAutoReadMode())
            bookView.resumeAutoReading();
        super.onResume();
    }

    private void showOpenErrorDialog(OpenErrorType errorType) {
        showOpenErrorDialog(errorType, null);
    }

    /**
     * May be called from background threads, so all UI work is posted. The flip guard is cleared
     * before the isFinishing check, so even a closing activity releases it. The loading dialog is
     * dismissed before the error tip is shown.
     */
    private void showOpenErrorDialog(final OpenErrorType errorType, final Object exObject) {

        runOnUiThread(() -> {
            setIsFlipChapter(false);
            if (isFinishing()) {
                return;
            }
            dismissLoading();
            isOpenChapterOk = false;
            showOpenReadContentErrorTipDialog(errorType, exObject);
        });
    }

    @Override
    public void onPause() {

        // Stops a page-flip animation halfway and repaints, so the page is drawn settled when the
        // screen comes back.
        if (bookView != null && bookView.isFlipPageAnimation) {

            bookView.isFlipPageAnimation = false;
            bookView.repaint();
        }
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        if (mAdView != null)
            mAdView.onPause();
        if (bookView != null && bookView.isAutoReadMode())
            bookView.pauseAutoReading();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);


        try {
            if (mWakeLock != null && mWakeLock.isHeld())
                mWakeLock.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mWakeLock = null;
        }
        // Stops and releases speech and sets both ttsUtil and ttsCallback to null.
        destroyTTS();
        AppFrameActivity.removeInterADCallback(interAdCallBack);
        interAdCallBack = null;
        LocalDownloadManagerService.unregister(BookReadActivity.this);
        if (mAdView != null)
            mAdView.onDestroy();
        bookView.onDestroy();
        bookView = null;
        mAdView = null;
        readContextMenu = null;
        isFlipChapter = false;
        vAdRoot = null;
        if (isAutoReadMode()) {
            FlipType flipType = bakeupFlipType == null ? FlipType.none : bakeupFlipType;
            XApp.getInstance().getAppSetting().setReadFlipType(flipType);
            bakeupFlipType = null;
        }

        XApp.getInstance().closeReadAnimationExcutor();
        super.onDestroy();
    }

    /**
     * Reads the shared SettingInfoV1. With reseting true it also applies fullscreen and
     * brightness. A negative stored brightness means no manual value: the night theme then uses a
     * fixed 15, and other themes use automatic brightness. The keep-screen-on choice is applied on
     * every call.
     */
    public void initSetting(boolean reseting) {
        try {
            SettingInfoV1 settingInfoV1 = XApp.getInstance().getAppSetting();
            customTotalCacheNum = settingInfoV1.getCachingChapterNum();
            final boolean fullscreen = settingInfoV1.isStatebar();
            if (reseting) {
                Tools.setFullScreen(this, fullscreen);

                if (XApp.getInstance().getAppSetting().getReadStyle() == ReadThemeName.NIGHT) {
                    int lightness = XApp.getInstance().getAppSetting().getScreenlight();
                    if (lightness < 0) {
                        Tools.setBrightness(this, 15);
                    } else {
                        Tools.setBrightness(this, lightness);
                    }
                } else {
                    int lightness = XApp.getInstance().getAppSetting().getScreenlight();
                    if (lightness < 0) {
                        Tools.setBrightnessAuto(this);
                    } else {
                        Tools.setBrightness(this, lightness);
                    }
                }
            }
            boolean keepscreen = settingInfoV1.isKeepScreenOn();
            setKeepScreenOn(keepscreen);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保持屏幕常亮
     */
    private void setKeepScreenOn(boolean keepOn) {
        // After this call some wake lock is always held: SCREEN_BRIGHT when keepOn, otherwise
        // PARTIAL, which keeps only the CPU running. The old lock is released first, so two are
        // never held. The new one has no timeout; it is released in onPause, taken again in
        // onResume, and released in onDestroy.
        try {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld())
                    mWakeLock.release();
                mWakeLock = null;
            }
            if (keepOn) {
                mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "reader:mywakealock");
            } else {
                mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "reader:mywakealock");
            }
            mWakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        closePopDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return bookView.onKey(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return bookView.onKey(keyCode, keyEvent);
    }

    /**
     * 下一章
     */
    public void nextChapter() {
        if (readBookInfo == null)
            return;
        if (!readBookInfo.loaded()) {
            doLoadReadInfo(nextChapterRunnable);
        } else
            nextChapterRunnable.run();
    }

    /**
     * 上一章
     */
    public void previousChapter(boolean toEnd) {
        // toEnd true opens the previous chapter at offset -1, its end, as when paging back past a
        // chapter's first page. false opens it at offset 0 and also tells the ad helper about the
        // move.
        if (readBookInfo == null)
            return;
        if (!readBookInfo.loaded()) {
            doLoadReadInfo(new preveChapterRunnable(toEnd, this));
        } else
            new preveChapterRunnable(toEnd, this).run();
    }

    /**
     * Opens the current readBookInfo. cached is true only when the jump asked for offset -1.
     */
    public void handleGetText(boolean cached) {
        openBookWithContentCachedReady(readBookInfo, cached);
    }

    /**
     * Closes the current content before opening the new chapter and sets the cache counter back to
     * 1. Exceptions are logged, and the previous page stays closed.
     */
    private void openBookWithContentCachedReady(ReadBookInfo readBookInfo0, boolean cached) {
        try {
            if (bookView != null) {
                bookView.close();
                bookView.openBookWithContentCachedReady(readBookInfo0, cached);
                cacheNumber = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    /**
     * 添加标签
     */
    private void addBookMark() {
        // Bookmarks need a chapter already opened, and the bookmark is built from the current
        // BookView position.
        if (null != readBookInfo && readBookInfo.isReadOpended() && bookView != null)
            bookView.addBookMark(readBookInfo);
    }

    /**
     * 删除标签
     */
    private void removeBookMark() {
        if (null != readBookInfo && readBookInfo.isReadOpended() && bookView != null)
            bookView.deleteBookMark();
    }

    /**
     * Reads readBookInfo into a local so a concurrent replacement cannot swap the book between the
     * check and the call. The detail screen is started from the application context.
     */
    public void openDetailActivity() {
        ReadBookInfo readBookInfo0 = readBookInfo;
        if (readBookInfo0 != null) {
            XApp.getInstance().startActivity(NovelInfoActivity.Instance(XApp.getInstance(), readBookInfo0.getBookId()));
        }
    }

    /**
     * 添加到阅读历史
     */
    public boolean menuAddBookHistory() {
        if (null == readBookInfo || !readBookInfo.isReadOpended())
            return false;
        BookData bookdata = null;
        try {
            bookdata = readBookInfo.getBookData();
        } catch (ReadBookInfo.BookDataNotReadyException e) {
            e.printStackTrace();
        }
        if (bookdata != null) {
            try {
                if (bookView != null) {
                    readBookInfo.setReadOffset(bookView.getOffset());
                    readBookInfo.setFirstLine(bookView.getFirstLine());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ReadRecord record = readBookInfo.createReadRecord();
                if (record != null) {
                    AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateReadRecord(record);
                    XMessage message = XMessage.obtain(MessageManager.MSG_RECORD_CHANGED);
                    EventBus.getDefault().post(message);
                }
            } catch (ReadBookInfo.BookDataNotReadyException e) {
                e.printStackTrace();
            }
            return true;
        } else
            return false;
    }


    /**
     * Closes the BookView content before finishing. An exception is logged and stops finish from
     * running.
     */
    private void menuExit() {
        try {
            if (bookView != null) {
                bookView.close();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shown when there is no next chapter and the book is not marked finished. One button shows a
     * timed loading dialog and then a toast. The other opens recommendations built from the read
     * record and closes through doClose, which may first offer to add the book to the shelf.
     */
    private void showTipAuthorUpdateDialog() {
        final Dialog dialog = new Dialog(BookReadActivity.this, R.style.dialog_noboder);
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.ss_tip_author_dialog, null);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.findViewById(R.id.txt_tip_author).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoading("正在把您的热情送达作者..", false);
                Handler handler = new Handler(getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            dismissLoading();
                        }
                        // The number in the toast is random: nextInt(10000) + 1000 gives a value
                        // from 1000 to 10999. The delay below is nextInt(2) * 1000 + 3000, so 3000
                        // or 4000 ms.
                        String msg = String.format("催更成功！截止到现止，共有<font color=#ff0000>%d</font>人和您一样等待作者更新。请先耐心等待下吧。", new Random(System.currentTimeMillis()).nextInt(10000) + 1000);
                        ToastUtil.showToast(XApp.getInstance().getApplicationContext(), Html.fromHtml(msg), true);
                    }
                }, new Random(System.currentTimeMillis()).nextInt(2) * 1000 + 3000);
            }
        });
        contentView.findViewById(R.id.txt_tip_read_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ReadRecord readRecord = null;
                try {
                    readRecord = readBookInfo.createReadRecord();
                } catch (ReadBookInfo.BookDataNotReadyException e) {
                    e.printStackTrace();
                }
                if (readRecord != null) {
                    startActivity(SysRecommendsActivity.Instance(getApplicationContext(), readRecord, readBookInfo.isFinished()));
                    doClose();
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The bottom sheet is as wide as the display.
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度
        dialogWindow.setAttributes(lp);
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Does nothing until a book is set. Opening the menu hides the banner and pauses auto-read or
     * TTS, and shows the menu that matches the mode. Closing it shows the banner again. The normal
     * menu needs the book name, so book data is loaded first when missing.
     */
    public void triggleMenu() {
        LogUtil.i("triggleMenu ...");
        if (readBookInfo == null)
            return;
        if (readContextMenu.isShowing()) {
            readContextMenu.hide(null);
            showBannerAdView();
        } else {
            hideBannerAdView();
            if (bookView.isAutoReadMode()) {
                bookView.pauseAutoReading();
                readContextMenu.doShowAutoRead();
            } else if (isTTSOpening()) {
                pauseTTS();
                readContextMenu.doShowTTSMenu();
            } else {
                String bookName = "";
                if (readBookInfo.bookDataLoaded()) {
                    try {
                        bookName = readBookInfo.getBookName();
                    } catch (ReadBookInfo.BookDataNotReadyException e) {
                        e.printStackTrace();
                    }
                    readContextMenu.show(readBookInfo.getBookId(), bookName, false, true);
                } else {
                    // After book data loads, the menu opens only if the data is now present. On a
                    // load error the error dialog is shown instead.
                    doLoadBookDataForBookReadInfo(new Runnable() {
                        @Override
                        public void run() {
                            if (readBookInfo.bookDataLoaded()) {
                                String loadedBookName = "";
                                try {
                                    loadedBookName = readBookInfo.getBookName();
                                } catch (ReadBookInfo.BookDataNotReadyException e) {
                                    e.printStackTrace();
                                }
                                readContextMenu.show(readBookInfo.getBookId(), loadedBookName, false, true);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the menu directly, so it must not be called after onDestroy sets readContextMenu to
     * null.
     */
    public boolean isOpenMenu() {
        return readContextMenu.isShowing();
    }

    public void closePopDialog() {
        if (readContextMenu != null)
            readContextMenu.hide(null);
    }

    /**
     * Returns null until a chapter is open. The offset comes from readBookInfo, not from BookView,
     * so it is the last offset stored there. The time is epoch milliseconds.
     */
    public BookMarkInfo getCurrentPageBookMark() {
        if (readBookInfo == null) {
            return null;
        }
        if (!readBookInfo.isReadOpended())
            return null;
        if (bookView == null)
            return null;
        Chapter currentChapter = readBookInfo.getReadingChapter();
        BookMarkInfo bookMarkInfo = new BookMarkInfo();
        bookMarkInfo.setBookId(readBookInfo.getBookId());
        bookMarkInfo.setChapterId(currentChapter.getC_id());
        bookMarkInfo.setOffset(readBookInfo.getReadOffset());
        bookMarkInfo.setChapterName(currentChapter.getTitle());
        bookMarkInfo.setFirstLine(bookView.getFirstLine());
        bookMarkInfo.setBmTime(System.currentTimeMillis());
        return bookMarkInfo;
    }

    /**
     * Returns null once bookView is gone. Otherwise BookView's progress pair is passed through.
     */
    public Pair<Float, Float> getReadProgress() {
        if (bookView != null) {
            return bookView.getReadProgress();
        }
        return null;
    }

    /**
     * The value is stored as the read offset and BookView moves to it, without leaving the current
     * chapter.
     */
    public void gotoPercentlyPositionInSameChapter(int progress) {
        readBookInfo.setReadOffset(progress);
        bookView.gotoPosition(readBookInfo.getReadOffset());

    }

    /**
     * Switches BookView's language mode and repaints so the page shows the change at once.
     */
    public void doChangeLanMode() {
        bookView.doChangeLanMode();
        bookView.repaint();
    }

    /**
     * Posts the banner restyle and full repaint 30 ms later on the main looper, the same as
     * doChangeStyle(false).
     */
    public void setThemeBgColor() {
        final Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setReadBannerStyle();
                repaintForcely();
            }
        }, 30);
    }

    /**
     * Reloads BookView's settings. Auto-read mode needs its scroll state built again instead of a
     * plain repaint.
     */
    public void repaintForcely() {
        bookView.initSetting(true);
        if (bookView.isAutoReadMode()) {
            bookView.doInitAutoRead();
        } else
            bookView.repaint();
    }

    /**
     * With flush true the shared settings are saved and the base class's night helper is refreshed
     * before the delayed restyle.
     */
    public void doChangeStyle(boolean flush) {
        if (flush) {
            XApp.getInstance().getAppSetting().flush();
            if (nightHelper != null)
                nightHelper.onResume();
        }

        final Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setReadBannerStyle();
                repaintForcely();
            }
        }, 30);
    }

    /**
     * Maps a 0 to 100 scale onto the window's 0 to 1 screenBrightness: 50 becomes 0.5 and 100
     * becomes 1.0. The input is not clamped.
     */
    public void setBrightness(int brightness0) {
        if (isFinishing())
            return;
        try {
            Window window = getWindow();
            WindowManager.LayoutParams lp = null;
            lp = window.getAttributes();
            float b = (float) (brightness0 * 0.01d);// 0~1

            lp.screenBrightness = b;

            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides only the ad view. The ad container keeps its visibility, so its space stays in the
     * layout.
     */
    public void hideBannerAdView() {
        if (mAdView != null)
            mAdView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when banners are off. The container's background takes the reading background
     * color, so the ad area matches the page. Style is applied only when visibility actually
     * changes.
     */
    public void showBannerAdView() {
        if (!bShowBannerAD)
            return;

        if (vAdRoot != null) {
            if (vAdRoot.getVisibility() != View.VISIBLE) {
                vAdRoot.setVisibility(View.VISIBLE);
                int color = XApp.getInstance().getAppSetting().getBgColor();
                vAdRoot.setBackgroundColor(color);
            }
        }
        if (mAdView != null) {
            if (mAdView.getVisibility() != View.VISIBLE) {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setStyle();
            }
        }
    }

    /**
     * Opens the directory screen positioned at the chapter being read.
     */
    public void showCategory() {
        startActivity(ReadIndexActivity.Instance(getApplicationContext(), readBookInfo.getBookId(), readBookInfo.getReadingChapter()));
    }

    public void doClose() {
        doClose(true);
    }

    /**
     * Once a chapter has opened it stamps the last-read time and saves history. If tips is true
     * and the book is not on the shelf, it asks to add it through doAddShelf, which then exits. A
     * book already on the shelf is updated and the shelf is notified before exit. Every other path
     * exits directly.
     */
    public void doClose(boolean tips) {
        if (readBookInfo != null && readBookInfo.isReadOpended()) {
            //修改最后阅读时间到当前时间
            readBookInfo.setLastReadTime(System.currentTimeMillis());
            if (isOpenChapterOk) {
                menuAddBookHistory();
                FavBook favBook0 = null;
                if (tips && !isFavBook()) {
                    try {
                        favBook0 = readBookInfo.createFavBook();
                    } catch (ReadBookInfo.BookDataNotReadyException e) {
                        e.printStackTrace();
                    }
                    if (favBook0 != null) {
                        doAddShelf(favBook0);
                    } else
                        menuExit();
                } else if (isFavBook()) {
                    try {
                        favBook0 = readBookInfo.createFavBook();
                    } catch (ReadBookInfo.BookDataNotReadyException e) {
                        e.printStackTrace();
                    }
                    if (favBook0 != null) {
                        AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateFavBook(favBook0);
                        XMessage msg0 = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_ADD_OR_UPADATE);
                        msg0.obj = favBook0;
                        EventBus.getDefault().post(msg0);
                        menuExit();
                    } else
                        menuExit();
                } else
                    menuExit();
            } else
                menuExit();
        } else
            menuExit();

    }

    /**
     * When banners are on, each layout change of the ad container asks BookView for layout 20 ms
     * later, so the page area follows the banner's size. The interstitial callback is registered
     * only when interstitials are on.
     */
    private void initAdmobAD() {
        bShowBannerAD = XApp.getInstance().getAppConfig().isShowReadBannerAd();
        if (!bShowBannerAD) {
            vAdRoot.setVisibility(View.GONE);
        } else {
            vAdRoot.setVisibility(View.VISIBLE);
            vAdRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bookView != null)
                        bookView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bookView != null)
                                    bookView.requestLayout();
                            }
                        }, 20);

                }
            });
            mAdView = (XFBanner) this.findViewById(R.id.adView);
            setReadBannerStyle();
        }
        bShowInterAD = XApp.getInstance().getAppConfig().isShowReadInterAd();
        if (bShowInterAD) {
            AppFrameActivity.addInterAdCallback(interAdCallBack);
        }

    }

    /**
     * Restyles the banner only while its container is visible, so its background follows theme
     * changes.
     */
    private final void setReadBannerStyle() {
        if (vAdRoot != null && vAdRoot.getVisibility() == View.VISIBLE) {
            int color = XApp.getInstance().getAppSetting().getBgColor();
            vAdRoot.setBackgroundColor(color);
            if (mAdView != null)
                mAdView.setStyle();
        }


    }

    /**
     * The left button exits without saving. The right button saves the book to the shelf, shows a
     * toast, posts the shelf update, then exits. Either choice finishes the activity.
     */
    public void doAddShelf(final FavBook favBook0) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("ft_read_add_shelf", this, new ConfirmDialog.ConfirmDialogClickListener() {
            @Override
            public void onClicked(final ConfirmDialog.ConfirmDialogClickedBtn btn) {
                switch (btn) {
                    case LEFT:
                        menuExit();
                        break;
                    case RIGHT:
                        AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateFavBook(favBook0);
                        String msg = "\u300a" + favBook0.getBookName() + "\u300b" + getResources().getString(R.string.ss_hint_shelf_add_book_success);
                        ToastUtil.showToast(msg);
                        XMessage msg0 = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_ADD_OR_UPADATE);
                        msg0.obj = favBook0;
                        EventBus.getDefault().post(msg0);
                        menuExit();
                        break;
                    default:
                        break;
                }
            }

        }, null, getResources().getString(R.string.ss_hint_title_cancel),
                getResources().getString(R.string.ss_hint_title_confirm),
                getResources().getString(R.string.hint_read_addshelf_tips), ConfirmDialog.HightLightingButtonType.RIGHT);
        dialog.show(BookReadActivity.this);
    }

    /**
     * Both flags are set before the isFinishing check, so doClose still saves history on a closing
     * activity. An interstitial is shown when the ad helper's pacing asks for one.
     */
    public void doAfterOpenBookContentOk() {
        saveReadState = true;
        isOpenChapterOk = true;
        if (isFinishing())
            return;
        System.gc();
        if (XApp.getInstance().getReadAdHelper().isShowInterAd()) {
            XApp.getInstance().getReadAdHelper().showInterAd();
        }
    }

    /**
     * Empty string until a chapter is open.
     */
    public String getReadingChapterTitle() {
        if (readBookInfo == null || !readBookInfo.isReadOpended()) {
            return "";
        }

        return readBookInfo.getReadingChapter().getTitle();
    }

    /**
     * Downloading needs book data, which is loaded first when missing. The runnable then checks
     * the rate-us state before it starts.
     */
    public void downloadBook() {
        if (readBookInfo == null)
            return;
        if (readBookInfo != null) {
            if (!readBookInfo.bookDataLoaded()) {
                doLoadBookDataForBookReadInfo(downloadBookRunnable);
            } else
                downloadBookRunnable.run();
        }
    }

    /**
     * Toggles shelf membership after making sure book data is loaded.
     */
    public void doChangeFavBook() {
        if (readBookInfo == null)
            return;
        if (!readBookInfo.bookDataLoaded()) {
            doLoadBookDataForBookReadInfo(changeFavBookRunnable);
        } else
            changeFavBookRunnable.run();


    }

    /**
     * Both helpers do nothing, or return null, when the download service instance does not exist.
     */
    public void deleteDownloadTask(String bookId) {
        LocalDownloadManagerService service = LocalDownloadManagerService.Instance();
        if (service != null)
            service.deleteDownloadTask(bookId);
    }

    public RemoteDownloadState getDownloadState(String bookId) {
        LocalDownloadManagerService service = LocalDownloadManagerService.Instance();
        if (service != null)
            return service.getDownloadState(bookId);
        return null;
    }

    /**
     * Any content open failure reported by the reader shows the generic error dialog.
     */
    public void doAterOpenBookContentFailed() {
        showOpenBookError();
    }

    /**
     * Builds the centred error dialog. For a missing chapter the chapter title goes on its own
     * line before the message. Retry types, meaning network timeout, missing book data and user
     * cancel, call doRefresh. Unsupported-format and offline books offer recommendations. The
     * others only close.
     */
    private void showOpenReadContentErrorTipDialog(final OpenErrorType errorType, final Object exObject) {

        final Dialog dialog = new Dialog(BookReadActivity.this, R.style.dialog_noboder);
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.ss_open_book_error_tip_dialog, null);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String title = "";
        if (errorType == OpenErrorType.Type_NOT_CONTENT && exObject != null && exObject instanceof Chapter) {
            Chapter chapter = (Chapter) exObject;
            title = title + chapter.getTitle() + "\n";

        }
        title = title + getResources().getString(errorType.mType);
        TextView textView = (TextView) contentView.findViewById(R.id.txt_tip);
        XMViewUtil.setText(textView, title);
        TextView textViewBtnSee = (TextView) contentView.findViewById(R.id.btn_see_other);
        TextView textViewBtnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        switch (errorType) {
            case Type_Unkown:
                textViewBtnSee.setVisibility(View.GONE);
                XMViewUtil.setText(textViewBtnOk, "关闭");
                textViewBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            case Type_NET_ERROR_TIMEOUT:
                XMViewUtil.setText(textViewBtnOk, "再试一次");
                textViewBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doRefresh();
                    }
                });
                XMViewUtil.setText(textViewBtnSee, "关闭");
                textViewBtnSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });

                break;
            case Type_NOT_CONTENT:
                textViewBtnOk.setVisibility(View.GONE);
                XMViewUtil.setText(textViewBtnSee, "关闭");
                textViewBtnSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // After a chapter has opened once, closing this dialog keeps the reader
                        // open on its current content instead of finishing.
                        if (!saveReadState) {
                            finish();
                        }
                    }
                });
                break;
            case Type_NOT_DIR:
                textViewBtnOk.setVisibility(View.GONE);
                XMViewUtil.setText(textViewBtnSee, "关闭");
                textViewBtnSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            case Type_NOT_BOOK_DATA:
                XMViewUtil.setText(textViewBtnOk, "再试一次");
                textViewBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doRefresh();
                    }
                });
                XMViewUtil.setText(textViewBtnSee, "关闭");
                textViewBtnSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            case Type_NOT_FORMAT_ERROR:
                XMViewUtil.setText(textViewBtnOk, "关闭");
                textViewBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                // For this type and the offline type the second button keeps the text from the
                // layout and opens recommendations before finishing.
                textViewBtnSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ReadRecord readRecord = null;
                        try {
                            readRecord = readBookInfo.createReadRecord();
                        } catch (ReadBookInfo.BookDataNotReadyException e) {
                            e.printStackTrace();
                        }
                        startActivity(SysRecommendsActivity.Instance(XApp.getInstance(), readRecord, readBookInfo.isFinished()));
                        finish();
                    }
                });
                break;
            case Type_Book_OFFLINE:
                XMViewUtil.setText(textViewBtnOk, "关闭");
                textViewBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                textViewBtnSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ReadRecord readRecord = null;
                        try {
                            readRecord = readBookInfo.createReadRecord();
                        } catch (ReadBookInfo.BookDataNotReadyException e) {
                            e.printStackTrace();
                        }
                        startActivity(SysRecommendsActivity.Instance(XApp.getInstance(), readRecord, readBookInfo.isFinished()));
                        finish();
                    }
                });
                break;
            case Type_USER_CANCEL:
                XMViewUtil.setText(textViewBtnOk, "请再赏给小的一次机会");
                textViewBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doRefresh();
                    }
                });

                XMViewUtil.setText(textViewBtnSee, "关闭");
                textViewBtnSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();

                    }
                });
                break;
            default:
                break;
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.CENTER);
        // 90 percent of the screen width, for example 972 px on a 1080 px wide screen.
        lp.width = (int) (XApp.getInstance().getScreenWidth() * 0.9f); // 宽度
        dialogWindow.setAttributes(lp);
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Reloads the chapter currently shown, or the pending jump target if none has opened yet. That
     * chapter's cache is cleared first, so the retry fetches it again instead of reading the same
     * cached copy.
     */
    public void doRefresh() {
        if (readBookInfo == null)
            return;
        Chapter curChapter = null;
        int offet = 0;
        if (readBookInfo.isReadOpended()) {
            curChapter = readBookInfo.getReadingChapter();
            offet = readBookInfo.getReadOffset();
        } else {
            curChapter = readBookInfo.getGoingChapter();
            offet = readBookInfo.getGoingReadOffset();
        }
        if (curChapter != null && !curChapter.isEmpty()) {
            CacheHelper.clearChapterCache(readBookInfo.getBookId(), curChapter);
        }
        doJumpChapter(curChapter, offet);
    }

    /**
     * Synchronized on the activity, like the book-data write in doLoadBookDataForBookReadInfo. It
     * returns the reading chapter once open, else the going chapter.
     */
    private synchronized Chapter getReadingChapter() {
        if (readBookInfo == null)
            return null;
        return readBookInfo.isReadOpended() ? readBookInfo.getReadingChapter() : readBookInfo.getGoingChapter();
    }

    /**
     * Flip type in use before auto-read started. stopAutoRead and onDestroy restore it, or none
     * when it is null.
     */
    private FlipType bakeupFlipType = null;

    /**
     * Auto-read is a stored flip type. The previous one is saved and auto_read is written to
     * settings, so repaintForcely puts BookView into auto-read.
     */
    public void doStartAutoRead() {
        closePopDialog();
        bakeupFlipType = XApp.getInstance().getAppSetting().getReadFlipType();
        XApp.getInstance().getAppSetting().setReadFlipType(FlipType.auto_read);
        XApp.getInstance().getAppSetting().flush();
        if (!isFinishing())
            repaintForcely();
    }

    public void setAutoReadSpeed(int speed) {
        bookView.setAutoReadSpeed(speed);
    }

    /**
     * Restores and saves the previous flip type, stops BookView's scrolling and repaints in normal
     * mode.
     */
    public void stopAutoRead() {
        FlipType flipType = bakeupFlipType == null ? FlipType.none : bakeupFlipType;
        XApp.getInstance().getAppSetting().setReadFlipType(flipType);
        XApp.getInstance().getAppSetting().flush();
        if (bookView != null)
            bookView.stopAutoRead();
        if (!isFinishing())
            repaintForcely();

    }

    /**
     * Reads the stored setting and not BookView state, so it stays true until stopAutoRead or
     * onDestroy restores the flip type.
     */
    public boolean isAutoReadMode() {
        return XApp.getInstance().getAppSetting().getReadFlipType() == FlipType.auto_read;
    }

    public void resumeAutoRead() {
        if (bookView != null)
            bookView.resumeAutoReading();
    }

    /**
     * Returns the new state: true when a bookmark was just added, false when one was removed.
     */
    public boolean triggleBookmark() {
        boolean hasBookMark = isHasBookmark();
        if (hasBookMark)
        {
            removeBookMark();
        } else {
            addBookMark();
        }
        return !hasBookMark;
    }

    public boolean isHasBookmark() {
        return bookView != null && bookView.hasBookmark();
    }

    /**
     * Does nothing unless the directory and data are loaded, the author and book name are
     * non-empty, and a non-empty chapter is being read. Those three values are what the
     * source-change dialog searches with.
     */
    public void showExchangeSourceDialog() {
        if (readBookInfo == null || !readBookInfo.loaded())
            return;
        String author = null;
        String bookName = null;
        Chapter readingChapter = null;
        try {
            readingChapter = getReadingChapter();
            BookData bookData = readBookInfo.getBookData();
            author = bookData.getAuthor();
            bookName = bookData.getBookName();
        } catch (ReadBookInfo.BookDataNotReadyException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(author) || TextUtils.isEmpty(bookName))
            return;
        if (readingChapter == null || readingChapter.isEmpty())
            return;
        ChangeSourceDialog dialog = new ChangeSourceDialog(BookReadActivity.this, author, bookName, readingChapter);
        dialog.show();
    }

    /**
     * The source travels in the directory token. loadDirSyncly then fetches the chapter from that
     * source before the normal chapter download.
     */
    public void doChangeSourceReadChapter(BookContent3RdSource source, Chapter chapter) {
        if (source == null || chapter == null || chapter.isEmpty())
            return;

        doJumpChapter(chapter, 0, source);
    }

    /**
     * 手动打开报告某章节失败对话框
     */
    @SuppressWarnings("unused")
    private void showReportChapterContentErrorDialog() {
        // Offers two ways out for a chapter that will not load: recommendations and finish, or the
        // source-change dialog.
        if (readBookInfo == null || !readBookInfo.bookDataLoaded())
            return;
        final Chapter currentChapter = getReadingChapter();
        if (currentChapter == null)
            return;
        final Dialog dialog = new Dialog(BookReadActivity.this, R.style.dialog_noboder);
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.ss_report_chapter_error_tip_dialog, null);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String title = "";
        title = title + currentChapter.getTitle();
        TextView textView = (TextView) contentView.findViewById(R.id.txt_tip);
        XMViewUtil.setText(textView, title);
        TextView textViewBtnSee = (TextView) contentView.findViewById(R.id.btn_see_other);
        textViewBtnSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ReadBookInfo readBookInfo0 = readBookInfo;
                if (readBookInfo0 != null && readBookInfo0.loaded()) {
                    ReadRecord readRecord = null;
                    try {
                        readRecord = readBookInfo0.createReadRecord();
                    } catch (ReadBookInfo.BookDataNotReadyException e) {
                        e.printStackTrace();
                    }
                    startActivity(SysRecommendsActivity.Instance(XApp.getInstance(), readRecord, readBookInfo0.isFinished()));
                }
                finish();
            }
        });

        TextView textViewBtnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        textViewBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showExchangeSourceDialog();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (XApp.getInstance().getScreenWidth() * 0.9f); // 宽度
        dialogWindow.setAttributes(lp);
        if (!isFinishing())
            dialog.show();
    }

    //***************朗读*****************************************************************
    TTSUtil ttsUtil;
    /**
     * True only between initOk and failure or release. isbTTSInited also needs ttsUtil to be
     * non-null.
     */
    private boolean bTTSInited = false;
    /**
     * Whether the user has turned reading aloud on. stopTTSByTurnPage leaves it set, so speech can
     * be restarted. stopTTS clears it.
     */
    private boolean isUserOpenTTS = false;
    /**
     * Set when initTTS is called through the permission path, so that initOk starts speaking right
     * away.
     */
    private boolean isAutoStartSpeak = false;
    TTSCallback ttsCallback = new TTSCallback() {
        @Override
        public void initOk() {
            // On the first successful init after a permission request, a page that shows the
            // chapter-start tip is moved to position 0 before speaking starts.
            bTTSInited = true;
            if (isAutoStartSpeak) {
                isAutoStartSpeak = false;
                if (isTTSOpening()) {
                    if (bookView.isShowChapterStartTip()) {
                        bookView.gotoPosition(0);
                    }
                    doStartTTS();
                }
            }

        }

        @Override
        public void initFailed(int code, String msg) {
            bTTSInited = false;
        }

        @Override
        public void onTTSReleased() {
            bTTSInited = false;
            ttsUtil = null;
        }

        @Override
        public void onPlayStart() {

        }

        // Each finished paragraph pulls the next one, which makes reading aloud a chain driven by
        // this callback.
        @Override
        public void onPlayEnd() {
            doTTSWork();
        }

        @Override
        public void onPlayProgress(int percent) {

        }

        @Override
        public void onPlayError(int code, String msg) {

        }

        @Override
        public void changeRoleFailed(int roleId, String msg) {


        }

        @Override
        public void changeRoleOk() {


        }
    };

    /**
     * Does nothing if already initialized. Any old engine is stopped and destroyed before a new
     * one starts, so two engines never speak at once.
     */
    private void initTTS(boolean autoStart) {
        if (isbTTSInited())
            return;
        this.isAutoStartSpeak = autoStart;
        if (ttsUtil != null) {
            ttsUtil.stop();
            ttsUtil.destroy();
        }
        ttsUtil = new TTSUtil();
        ttsUtil.init(getApplicationContext(), ttsCallback);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Sets ttsCallback to null, so the same instance cannot initialize speech again afterward.
     */
    private synchronized void destroyTTS() {
        if (isbTTSInited()) {
            ttsUtil.stop();
            ttsUtil.destroy();
        }
        ttsUtil = null;
        ttsCallback = null;
    }

    /**
     * Saves the on state even before the engine is ready. If it is not ready, the permission check
     * runs and initTTS(true) starts speech from initOk.
     */
    public synchronized void doStartTTS() {
        isUserOpenTTS = true;
        AppSettings.getInstance().saveOpenTTS(true);
        if (isbTTSInited()) {
            if (bookView.isShowChapterStartTip()) {
                bookView.gotoPosition(0);
            }
            bookView.startTTS();
            doTTSWork();
        } else {
            requireTTSAllKeyPermissions();
        }
    }

    private boolean isbTTSInited() {
        return ttsUtil != null && bTTSInited;
    }

    public boolean isTTSOpening() {
        return isUserOpenTTS && isbTTSInited();
    }

    /**
     * Speaks BookView's next paragraph. An empty paragraph counts as the end of the page, so it
     * turns the page and tries again. When no page remains, speech is closed with the user flag
     * kept and nextChapter loads the next chapter.
     */
    private void doTTSWork() {
        if (bookView != null) {
            try {
                String ttsContentParaghph = bookView.getTTSReadContentParagraph();
                if (TextUtils.isEmpty(ttsContentParaghph)) {
                    throw new TTSPageReadToEndException();
                }
                ttsUtil.doSpeak(ttsContentParaghph);
                bookView.repaint();
            } catch (TTSPageReadToEndException e) {
                e.printStackTrace();
                if (bookView.nextPage())
                    doTTSWork();
                else {
                    stopTTSByTurnPage();
                    nextChapter();
                }
            } catch (TTSContentNotReadyException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Pause and resume only act while reading aloud is on and the engine is ready.
     */
    public synchronized void pauseTTS() {
        if (isTTSOpening()) {
            ttsUtil.pause();
        }
    }

    public synchronized void resumeTTS() {
        if (isTTSOpening()) {
            ttsUtil.resume();
            // After a pause, an engine in modify mode, for example after a setting changed, speaks
            // the current paragraph again with the new settings.
            if (ttsUtil.isModifiyMode()) {
                ttsUtil.doRespeak();
            }
        }

    }

    /**
     * Stops playback and closes reading on BookView but keeps isUserOpenTTS. Page and chapter
     * turns and interstitials use it so speech can start again later.
     */
    public synchronized void stopTTSByTurnPage() {
        if (isTTSOpening()) {
            ttsUtil.stop();
        }
        ttsUtil.save();
        bookView.closeTTS();
        repaintForcely();
    }


    /**
     * Full stop. It also clears the user flag and saves the off state, so isTTSOpening becomes
     * false.
     */
    public synchronized void stopTTS() {
        if (isTTSOpening()) {
            ttsUtil.stop();
        }
        ttsUtil.save();
        bookView.closeTTS();
        isUserOpenTTS = false;
        repaintForcely();
        AppSettings.getInstance().saveOpenTTS(false);
    }

    /**
     * The three setters do nothing without an engine. The getters below read the engine directly.
     */
    public void setTTSPICH(int pich) {
        if (ttsUtil != null)
            ttsUtil.setSpeakPICH(pich);
    }

    public void setTTSRoleId(int roleId) {
        if (ttsUtil != null)
            ttsUtil.setRole(roleId);
    }

    public void setTTSSpeed(int speed) {
        if (ttsUtil != null)
            ttsUtil.setSpeakSpeed(speed);
    }

    public int getTTSSPICH() {
        return ttsUtil.getPich();
    }


    public int getTTSSpeed() {
        return ttsUtil.getSpeed();
    }

    public int getRoleId() {
        return ttsUtil.getRoleID();
    }

    /**
     * Shows a cancelable loading dialog and loads book data on the executor. The result goes into
     * the readBookInfo current at that moment, and the runnable runs on the UI thread. Missing
     * data and network timeouts show error dialogs instead.
     */
    private void doLoadBookDataForBookReadInfo(final Runnable runnable) {
        if (isShowingLoading())
            dismissLoading();
        isCanceled = false;
        showLoading(loadTips.get(0), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isCanceled = true;
                showOpenErrorDialog(OpenErrorType.Type_USER_CANCEL);
            }
        });
        runOnBackThread(new Runnable() {
            @Override
            public void run() {
                ReadBookInfo readBookInfo0 = readBookInfo;
                if (readBookInfo0 == null)
                    return;
                //1 加载BookData
                try {
                    BookData bookData = CacheBookManager.loadBookData(readBookInfo0.getBookId());
                    if (bookData == null) {
                        throw new BookData404ErrorException();
                    }
                    // Locks the activity, the same monitor as the synchronized methods, while
                    // writing into the readBookInfo that is current now.
                    synchronized (BookReadActivity.this) {
                        if (readBookInfo != null)
                            readBookInfo.setBookData(bookData);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                } catch (BookData404ErrorException be) {
                    be.printStackTrace();
                    showBookData404();
                } catch (NetErrorTimeoutException net) {
                    net.printStackTrace();
                    showNetErrorTimeOut(action_timeout_id_load_bookdata);
                }
            }
        });
    }

    /**
     * Two stages on the executor. Book data is reused or loaded, then the directory is loaded with
     * cache first. Once the data and directory are loaded, the loading dialog is dismissed and the
     * runnable is posted to the UI thread. Each failure shows its own error dialog and stops.
     */
    private void doLoadReadInfo(final Runnable runnable) {
        if (isShowingLoading()) {
            dismissLoading();
        }

        isCanceled = false;
        showLoading(loadTips.get(0), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isCanceled = true;
                showOpenErrorDialog(OpenErrorType.Type_USER_CANCEL);
            }
        });
        runOnBackThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                ReadBookInfo readBookInfo0 = readBookInfo;
                if (readBookInfo0 == null) {
                    showOpenBookError();
                    return;
                }
                //1 加载BookData
                boolean ok = true;
                BookData bookData = null;
                try {
                    try {
                        bookData = readBookInfo0.getBookData();
                    } catch (ReadBookInfo.BookDataNotReadyException e) {
                        e.printStackTrace();
                    }
                    if (bookData == null) {
                        bookData = CacheBookManager.loadBookData(readBookInfo0.getBookId());
                        if (bookData == null) {
                            throw new BookData404ErrorException();
                        }
                        readBookInfo0.setBookData(bookData);
                    }
                    ok = true;
                } catch (BookData404ErrorException be) {
                    ok = false;
                    be.printStackTrace();
                    showBookData404();
                } catch (NetErrorTimeoutException net) {
                    ok = false;
                    net.printStackTrace();
                    showNetErrorTimeOut(action_timeout_id_load_bookdata);
                }

                if (!ok) {
                    return;
                }
                // Skips the directory stage when the info already counts as loaded, for example
                // after an earlier load.
                if (readBookInfo0.loaded()) {
                    if (runnable != null) {
                        dismissLoading();
                        runOnUiThread(runnable);
                    }
                    return;
                }
                //2 加载目录信息
                try {
                    DirInfo book_dir = CacheHelper.loadDirWithCacheHighProprity(bookData);
                    if (book_dir == null || !book_dir.isLoaded()) {
                        throw new DirectoryNotFoundException();
                    }
                    readBookInfo0.setReadingDir(book_dir);
                } catch (DirectoryNotFoundException e) {
                    e.printStackTrace();
                    ok = false;
                    showLoadDir404();
                } catch (FormatUnsupportedException e) {
                    ok = false;
                    e.printStackTrace();
                    showLoadUnSupportedFormat();
                } catch (NetErrorTimeoutException e) {
                    ok = false;
                    e.printStackTrace();
                    showNetErrorTimeOut(action_timeout_id_load_dir);
                }
                if (readBookInfo0.loaded()) {
                    if (runnable != null) {
                        dismissLoading();
                        runOnUiThread(runnable);
                    }
                    return;
                }
            }
        });

    }

    /**
     * These helpers exist so background code can report an error with one call. All of them go
     * through showOpenErrorDialog, which moves to the UI thread.
     */
    private void showOpenBookError() {
        showOpenErrorDialog(OpenErrorType.Type_Unkown);
    }

    private void showBookData404() {
        showOpenErrorDialog(OpenErrorType.Type_NOT_BOOK_DATA);
    }

    private void showLoadUnSupportedFormat() {
        showOpenErrorDialog(OpenErrorType.Type_NOT_FORMAT_ERROR);
    }

    private void showNetErrorTimeOut(int actionId) {
        showOpenErrorDialog(OpenErrorType.Type_NET_ERROR_TIMEOUT);
    }

    private void showUserCancel() {
        showOpenErrorDialog(OpenErrorType.Type_USER_CANCEL);
    }

    private void showLoadBookOffLine() {
        showOpenErrorDialog(OpenErrorType.Type_Book_OFFLINE);
    }

    private void showLoadDir404() {
        showOpenErrorDialog(OpenErrorType.Type_NOT_DIR);
    }

    private void showLoadChapterContent404(Chapter chapter) {
        showOpenErrorDialog(OpenErrorType.Type_NOT_CONTENT, chapter);
    }

    /**
     * The Callable form reports its outcome through the pool's AsyncCallback. The Runnable form
     * only queues the work.
     */
    public <T> void runOnBackThread(Callable<T> doSomething, AsyncCallback<T> callback) {
        XApp.getInstance().getExecutor().async(doSomething, callback);
    }

    public <T> void runOnBackThread(Runnable runnable) {
        XApp.getInstance().getExecutor().execute(runnable);
    }

    /**
     * Queries the database on the calling thread. With no book id the answer is false.
     */
    public boolean isFavBook() {
        if (readBookInfo != null && !TextUtils.isEmpty(readBookInfo.getBookId())) {
            return AppDBHelper.getHelper(XApp.getInstance()).isFavBook(readBookInfo.getBookId());

        } else
            return false;
    }

    /**
     * 章节正文加载模块
     */
    public static class ReadActionCallBack {

        /**
         * The two action kinds handleS3DownloadEvent tells apart: directory load and chapter load.
         */
        public static final int status_do_load_dir = 256;

        public static final int status_do_load_chapter = 257;

        public int action_id;

        /**
         * A random number from UUID bits written as text, so two loads for the same book and
         * action still compare unequal.
         */
        public String _id;

        public String book_id;
        public int bookType;
        public Chapter startReadChapter;
        public int startReadOffet;
        public BookContent3RdSource content3RdSource;

        /**
         * Compares identity fields only, so set lookups match the token whatever its payload.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ReadActionCallBack)) return false;

            ReadActionCallBack that = (ReadActionCallBack) o;

            if (action_id != that.action_id) return false;
            if (_id != null ? !_id.equals(that._id) : that._id != null) return false;
            return book_id != null ? book_id.equals(that.book_id) : that.book_id == null;
        }

        /**
         * Built from the same three fields as equals, which keeps the synchronized HashSet lookups
         * consistent.
         */
        @Override
        public int hashCode() {
            int result = _id != null ? _id.hashCode() : 0;
            result = 31 * result + action_id;
            result = 31 * result + (book_id != null ? book_id.hashCode() : 0);
            return result;
        }
    }

    /**
     * Runs only while the activity is alive and the book is loaded. While another flip is in
     * progress the call is dropped. With no next chapter the guard is released, and a finished
     * book goes to recommendations while an unfinished one shows the waiting dialog.
     */
    private static class NextChapterRunnable extends WRRunnable<BookReadActivity> {
        public NextChapterRunnable(BookReadActivity obj) {
            super(obj);
        }

        @Override
        public void run() {
            BookReadActivity activity = getWRObj();
            if (activity != null && !activity.isFinishing()) {
                ReadBookInfo readBookInfo0 = activity.readBookInfo;
                if (readBookInfo0 != null && readBookInfo0.loaded()) {
                    // The ad helper is told about the move and the guard is set before the lookup,
                    // so a second trigger during the jump is ignored.
                    if (!BookReadActivity.isIsFlipChapter()) {
                        XApp.getInstance().getReadAdHelper().nextChapter();
                        BookReadActivity.setIsFlipChapter(true);
                        Chapter nextChapter = null;
                        try {
                            nextChapter = readBookInfo0.getNextChapter();
                        } catch (DirectoryNotFoundException e) {
                            e.printStackTrace();
                        } catch (ReadBookInfo.ReadDataNotReadyException e) {
                            e.printStackTrace();
                        }
                        if (nextChapter != null) {
                            activity.doJumpChapter(nextChapter, 0);
                        } else {
                            BookReadActivity.setIsFlipChapter(false);
                            XApp.getInstance().getReadAdHelper().showInterAd();
                            if (readBookInfo0.isFinished()) {
                                ReadRecord readRecord = null;
                                try {
                                    readRecord = readBookInfo0.createReadRecord();
                                } catch (ReadBookInfo.BookDataNotReadyException e) {
                                    e.printStackTrace();
                                }
                                if (readRecord != null) {
                                    activity.startActivity(SysRecommendsActivity.Instance(activity.getApplicationContext(), readRecord, true));
                                }
                                activity.finish();
                            } else {
                                activity.showTipAuthorUpdateDialog();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same guard as the next-chapter runnable. At the first chapter the guard is released and a
     * toast is shown.
     */
    private static class preveChapterRunnable extends WRRunnable<BookReadActivity> {
        boolean toEnd;

        preveChapterRunnable(boolean toEnd, BookReadActivity obj) {
            super(obj);
            this.toEnd = toEnd;
        }

        @Override
        public void run() {
            BookReadActivity activity = getWRObj();
            if (activity != null && !activity.isFinishing()) {
                if (!BookReadActivity.isFlipChapter) {
                    BookReadActivity.isFlipChapter = true;
                    if (!toEnd) {
                        XApp.getInstance().getReadAdHelper().preChapter();
                    }
                    Chapter preChapter = null;
                    try {
                        preChapter = activity.readBookInfo.getPreviousChapter();
                    } catch (DirectoryNotFoundException e) {
                        e.printStackTrace();
                    } catch (ReadBookInfo.ReadDataNotReadyException e) {
                        e.printStackTrace();
                    }
                    if (preChapter != null) {
                        // -1 asks for the end of the chapter. onReadCacheChapterContentOk turns -1
                        // into cached true when opening it.
                        activity.doJumpChapter(preChapter, toEnd ? -1 : 0);
                    } else {
                        BookReadActivity.isFlipChapter = false;
                        ToastUtil.showToast(activity, activity.getApplicationContext().getResources().getString(R.string.txt_already_first_chapter));
                    }
                }
            }
        }
    }

    /**
     * Launch payload put in the Intent by the four factories. It has only the book id, the partial
     * chapter and the offset, and toReadBookInfo builds the full reading state.
     */
    private static class ReadData implements Serializable {
        String bookId;
        int readOffset;
        Chapter readingChapter;

        public static ReadData newReadData(String bookId, Chapter readingChapter, int readOffset) {
            ReadData data = new ReadData();
            data.bookId = bookId;
            data.readingChapter = readingChapter;
            data.readOffset = readOffset;
            return data;
        }

        ReadBookInfo toReadBookInfo() {
            return ReadBookInfo.newReadBookInfo(bookId, readingChapter, readOffset);
        }
    }

    /**
     * Passed to showNetErrorTimeOut to say which stage timed out.
     */
    public final int action_timeout_id_load_dir = 0;
    public final int action_timeout_id_load_chapter = 1;
    public final int action_timeout_id_load_bookdata = 2;

    /**
     * Runs on the main thread. It ignores events without a registered token. Each final state
     * unregisters the token before it reacts, so later events for the same load are dropped. A
     * finished directory download goes on to loadDirSyncly, and a finished chapter download goes
     * on to loadChapterContentSyncly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleS3DownloadEvent(S3DownloadStateEvent s3DownloadStateEvent) {
        if (s3DownloadStateEvent == null)
            return;
        ReadActionCallBack callBack = null;
        if (s3DownloadStateEvent.cbId instanceof ReadActionCallBack) {
            callBack = (ReadActionCallBack) s3DownloadStateEvent.cbId;
        }
        if (callBack == null || !mWorkingCallBackList.contains(callBack))
            return;

        if (callBack.action_id == ReadActionCallBack.status_do_load_dir) {
            switch (s3DownloadStateEvent.state_id) {
                case S3DownloadStateEvent.state_set_loading_tip:
                    setLoadingMessage(s3DownloadStateEvent.loading_tip);
                    break;
                case S3DownloadStateEvent.state_exception_params:
                    unRegisterDownloadUICallBack(callBack);
                    showOpenBookError();
                    break;
                case S3DownloadStateEvent.state_exception_res_404:
                    unRegisterDownloadUICallBack(callBack);
                    showLoadDir404();
                    break;
                case S3DownloadStateEvent.state_exception_unsupportformat:
                    unRegisterDownloadUICallBack(callBack);
                    showLoadUnSupportedFormat();
                    break;
                case S3DownloadStateEvent.state_download_ok:
                    unRegisterDownloadUICallBack(callBack);
                    loadDirSyncly(callBack.book_id, callBack.bookType, callBack.startReadChapter, callBack.startReadOffet, callBack.content3RdSource);
                    break;
                case S3DownloadStateEvent.state_exception_neterror:
                case S3DownloadStateEvent.state_download_failed:
                    unRegisterDownloadUICallBack(callBack);
                    showNetErrorTimeOut(action_timeout_id_load_dir);
                    break;
                case S3DownloadStateEvent.state_download_progress:
                    // A zero total would divide by zero, so 1 of 1 is used and the text reads
                    // 100.00%. A normal case: 512 of 2048 bytes gives 25.00%.
                    if (s3DownloadStateEvent.bytesTotal == 0) {
                        s3DownloadStateEvent.bytesCurrent = 1;
                        s3DownloadStateEvent.bytesTotal = 1;
                    }
                    String percent = String.format("%.2f%%", (float) s3DownloadStateEvent.bytesCurrent / s3DownloadStateEvent.bytesTotal * 100);
                    setLoadingMessage(XApp.getInstance().getString(R.string.ss_hint_loading_dir) + percent);
                    break;
                case S3DownloadStateEvent.state_canceled:
                    unRegisterDownloadUICallBack(callBack);
                    showUserCancel();
                    break;
            }
        } else if (callBack.action_id == ReadActionCallBack.status_do_load_chapter) {
            switch (s3DownloadStateEvent.state_id) {
                case S3DownloadStateEvent.state_set_loading_tip:
                    setLoadingMessage(s3DownloadStateEvent.loading_tip);
                    break;
                case S3DownloadStateEvent.state_exception_params:
                    unRegisterDownloadUICallBack(callBack);
                    showOpenBookError();
                    break;
                case S3DownloadStateEvent.state_exception_res_404:
                    unRegisterDownloadUICallBack(callBack);
                    showLoadChapterContent404(callBack.startReadChapter);
                    break;
                case S3DownloadStateEvent.state_exception_unsupportformat:
                    unRegisterDownloadUICallBack(callBack);
                    showLoadUnSupportedFormat();
                    break;
                case S3DownloadStateEvent.state_download_ok:
                    unRegisterDownloadUICallBack(callBack);
                    loadChapterContentSyncly(callBack.book_id, callBack.bookType, callBack.startReadChapter, callBack.startReadOffet);
                    break;
                case S3DownloadStateEvent.state_exception_neterror:
                case S3DownloadStateEvent.state_download_failed:
                    unRegisterDownloadUICallBack(callBack);
                    showNetErrorTimeOut(action_timeout_id_load_chapter);
                    break;
                case S3DownloadStateEvent.state_download_progress:
                    // With a zero total this branch uses 1 of 100, so the text reads 1.00%.
                    if (s3DownloadStateEvent.bytesTotal == 0) {
                        s3DownloadStateEvent.bytesCurrent = 1;
                        s3DownloadStateEvent.bytesTotal = 100;
                    }
                    String percent = String.format("%.2f%%", (float) s3DownloadStateEvent.bytesCurrent / s3DownloadStateEvent.bytesTotal * 100);
                    setLoadingMessage(XApp.getInstance().getString(R.string.ss_hint_loading_chapter) + percent);
                    break;
                case S3DownloadStateEvent.state_canceled:
                    unRegisterDownloadUICallBack(callBack);
                    showUserCancel();
                    break;
            }
        }
    }

    /**
     * Both calls go through the synchronized set, because loads register tokens from executor
     * threads while events remove them on the main thread.
     */
    private void registerDownloadUICallBack(ReadActionCallBack callBack) {
        mWorkingCallBackList.add(callBack);
    }

    private void unRegisterDownloadUICallBack(ReadActionCallBack callBack) {
        mWorkingCallBackList.remove(callBack);
    }

    private void doJumpChapter(final Chapter chapter, final int startReadOffet) {
        doJumpChapter(chapter, startReadOffet, null);
    }

    /**
     * Resets the open and cancel flags, shows a loading dialog with a random tip, then works on
     * the executor. It makes sure book data exists, registers a directory token and starts the
     * async directory load. The token is registered before the load starts, so no event from that
     * load can arrive before its token is known.
     */
    private void doJumpChapter(final Chapter chapter, final int startReadOffet, final BookContent3RdSource source) {
        isOpenChapterOk = false;
        isCanceled = false;
        showLoading(loadTips.get(new Random(System.currentTimeMillis()).nextInt(loadTips.size())), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isCanceled = true;
                showOpenErrorDialog(OpenErrorType.Type_USER_CANCEL);
            }
        });
        runOnBackThread(() -> {
            boolean ok = true;
            BookData bookData = null;
            // Book data already present on readBookInfo is reused. Only a missing copy is fetched.
            if (!readBookInfo.bookDataLoaded()) {
                //1 加载BookData
                try {
                    bookData = CacheBookManager.loadBookData(readBookInfo.getBookId());
                    if (bookData == null) {
                        throw new BookData404ErrorException();
                    } else
                        readBookInfo.setBookData(bookData);
                    ok = true;
                } catch (BookData404ErrorException be) {
                    ok = false;
                    be.printStackTrace();
                    showBookData404();
                } catch (NetErrorTimeoutException net) {
                    ok = false;
                    showNetErrorTimeOut(action_timeout_id_load_bookdata);
                }
            }
            if (!ok)
                return;
            try {
                bookData = readBookInfo.getBookData();
                if (bookData == null) {
                    ok = false;
                    showBookData404();
                } else
                    ok = true;
            } catch (ReadBookInfo.BookDataNotReadyException e) {
                ok = false;
                e.printStackTrace();
                showBookData404();
            }

            if (!ok)
                return;
            ReadActionCallBack callBack = getLoadDirActionCallBack(bookData.getBookId(), bookData.getBookType(), chapter, startReadOffet, source);
            try {
                registerDownloadUICallBack(callBack);
                CacheHelper.loadDirWithCacheHighProprityAsyncly(bookData, callBack);
            } catch (FormatUnsupportedException e) {
                e.printStackTrace();
                unRegisterDownloadUICallBack(callBack);
                showLoadUnSupportedFormat();
            }

        });
    }

    /**
     * Directory-stage token. It carries the optional source that loadDirSyncly needs for a source
     * change.
     */
    private ReadActionCallBack getLoadDirActionCallBack(String bookId, int bookType, Chapter chapter, int startReadOffet, BookContent3RdSource source) {
        String _id = "" + UUID.randomUUID().getMostSignificantBits();
        ReadActionCallBack callBack = new ReadActionCallBack();
        callBack.action_id = ReadActionCallBack.status_do_load_dir;
        callBack._id = _id;
        callBack.book_id = bookId;
        callBack.bookType = bookType;
        callBack.startReadChapter = chapter;
        callBack.startReadOffet = startReadOffet;
        callBack.content3RdSource = source;
        return callBack;
    }

    /**
     * Chapter-stage token. It has no source because any source change was already applied during
     * the directory stage.
     */
    private ReadActionCallBack getLoadChapterActionCallBack(String bookId, int bookType, Chapter chapter, int startReadOffet) {
        String _id = "" + UUID.randomUUID().getMostSignificantBits();
        ReadActionCallBack callBack = new ReadActionCallBack();
        callBack.action_id = ReadActionCallBack.status_do_load_chapter;
        callBack.book_id = bookId;
        callBack.bookType = bookType;
        callBack._id = _id;
        callBack.startReadChapter = chapter;
        callBack.startReadOffet = startReadOffet;
        return callBack;
    }

    /**
     * Registers the token and asks the book's loader to put the chapter into the cache
     * asynchronously. An unsupported format unregisters the token at once and shows the format
     * error.
     */
    private void getChapterFromS3Asyncly(final String bookId, final int bookType, final Chapter chapter, final int startReadOffet) {
        ReadActionCallBack callBack = getLoadChapterActionCallBack(bookId, bookType, chapter, startReadOffet);
        try {
            registerDownloadUICallBack(callBack);
            BookLoader.newLoader(bookId, bookType).saveChapterToCacheAsyncly(chapter, callBack);
        } catch (FormatUnsupportedException e) {
            e.printStackTrace();
            unRegisterDownloadUICallBack(callBack);
            showLoadUnSupportedFormat();
        }
    }

    /**
     * The last step of a jump, on the UI thread. The going chapter and offset become the reading
     * ones and the going fields are cleared. The requested offset decides the cached flag: -1,
     * from previous-chapter-to-end, gives true, and any other value gives false.
     */
    private void onReadCacheChapterContentOk(final int startReadOffet) {
        runOnUiThread(() -> {
            if (isFinishing())
                return;
            dismissLoading();
            boolean cached;
            synchronized (readBookInfo) {
                readBookInfo.setReadingChapter(readBookInfo.getGoingChapter());
                readBookInfo.setReadOffset(readBookInfo.getGoingReadOffset());
                readBookInfo.setGoingChapter(null);
                readBookInfo.setGoingReadOffset(0);
                cached = startReadOffet == -1;
            }
            handleGetText(cached);
        });
    }


    /**
     * Finds the requested chapter in the loaded directory with List.contains and indexOf, so
     * Chapter.equals does the matching. If it is missing or empty, the first chapter at offset 0
     * is used. For example, a stale id from a shelf entry opens chapter one at the top.
     */
    private void adjustReadingChapter(final Chapter adj_chapter, final Integer adj_offset) {
        Chapter chapter = null;
        int offset_chapter = adj_offset;
        List<Chapter> chapterList = null;
        try {
            chapterList = readBookInfo.getReadingDir().getData();
        } catch (ReadBookInfo.ReadDataNotReadyException e) {
            e.printStackTrace();
        }
        if (adj_chapter != null) {
            if (chapterList.contains(adj_chapter))
                chapter = chapterList.get(chapterList.indexOf(adj_chapter));
        }
        if (null == chapter || (null != chapter && chapter.isEmpty())) {
            //没有或者有但无效
            chapter = chapterList.get(0);
            offset_chapter = 0;
        }
        if (chapter != null && !chapter.isEmpty()) {
            readBookInfo.setGoingReadOffset(offset_chapter);
            readBookInfo.setGoingChapter(chapter);
        } else {
            showOpenBookError();
        }
    }

    /**
     * Runs on the executor from loadDirSyncly. It clears the cached chapter and fetches it from
     * the chosen source, so the download stage that follows finds it already cached.
     */
    private void doChangeSourceSyncly(final Chapter chapter, final BookContent3RdSource content3RdSource) {
        if (content3RdSource != null) {
            CacheHelper.clearChapterCache(readBookInfo.getBookId(), chapter);
            CacheHelper.getChapterContentFromNetSyncBySource(content3RdSource, readBookInfo.getBookId(), chapter);
        }
    }

    /**
     * Called on the main thread after the chapter download reports success. It opens only if the
     * chapter is really in the cache. A canceled load is dropped without a dialog, and a chapter
     * missing from the cache shows the missing-chapter error with its title.
     */
    private void loadChapterContentSyncly(final String bookId, final int bookType, final Chapter chapter, final int startReadOffet) {
        if (CacheHelper.isChapterCached(bookId, chapter)){
            if (!isCanceled)
                onReadCacheChapterContentOk(startReadOffet);
        } else {
            showLoadChapterContent404(chapter);
        }
    }

    /**
     * Reads the directory from cache on the executor, and applies a source change if one was
     * requested. On success it stores the directory, settles the going chapter and offset through
     * adjustReadingChapter, then downloads that chapter. Errors become the directory-missing or
     * generic dialog.
     */
    private void loadDirSyncly(final String bookId, final int bookType, final Chapter chapter, final int startReadOffet, final BookContent3RdSource content3RdSource) {
        runOnBackThread(new Callable<DirInfo>() {
            @Override
            public DirInfo call() throws Exception {
                DirInfo dirInfo = CacheHelper.loadDirFromCacheSync(bookId);
                if (content3RdSource != null)
                    doChangeSourceSyncly(chapter, content3RdSource);
                return dirInfo;
            }
        }, new AsyncCallback<DirInfo>() {
            @Override
            public void onFailed(Throwable e) {
                if (e instanceof DirectoryNotFoundException) {
                    showOpenErrorDialog(OpenErrorType.Type_NOT_DIR);
                } else
                    showOpenBookError();
            }

            @Override
            public void onStart(String id) {

            }

            @Override
            public void onSuccess(DirInfo dirInfo) {
                readBookInfo.setReadingDir(dirInfo);
                adjustReadingChapter(chapter,startReadOffet);
                getChapterFromS3Asyncly(bookId, bookType, readBookInfo.getGoingChapter(), readBookInfo.getGoingReadOffset());
            }
        });
    }

    /**
     * Every permission here must be granted before the speech engine starts. Granting only some
     * does not start TTS.
     */
    private static final String requiredPermissions[] = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };

    /**
     * Returns false, which opts this screen out of the base class's night handling. The night
     * theme's brightness is applied in initSetting instead.
     */
    @Override
    protected boolean isNightAllowed() {
        return false;
    }

    /**
     * Checks the permissions and starts speech when all are held, or else asks for them. The
     * annotation makes EasyPermissions call this method again once request code 100 is fully
     * granted.
     */
    @AfterPermissionGranted(RC_ALL_KEY_PERMS)
    protected void requireTTSAllKeyPermissions() {
        if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
            // Already have permission, do the thing
            initTTS(true);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.ss_tip_rationale_sdcard),
                    RC_ALL_KEY_PERMS, requiredPermissions);
        }
    }

    /**
     * Also called for partial grants, so all permissions are checked again before speech starts.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
            // Already have permission, do the thing
            initTTS(true);
        }
    }

    /**
     * Only a permanent denial leads to the app-settings dialog, which uses the same request code.
     * An ordinary denial does nothing, and the user can tap read-aloud again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(requiredPermissions))) {
            new AppSettingsDialog.Builder(this).setTitle(getResources().getString(R.string.title_settings_dialog))
                    .setPositiveButton(getResources().getString(R.string.setting)).setRationale(R.string.ss_rationale_ask_again)
                    .setNegativeButton(getResources().getString(R.string.ss_hint_title_cancel))
                    .setRequestCode(RC_ALL_KEY_PERMS)
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EasyPermissions only learns the outcome through this forwarding, and it then calls the
     * granted and denied callbacks above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Toggles shelf membership. A book already saved is deleted and shelf screens get a delete
     * message with the book id. Otherwise a shelf entry stamped with the current time is saved and
     * an add-or-update message is posted. Both paths end with a toast.
     */
    private static class ChangeFavBookRunnable extends WRRunnable<BookReadActivity> {
        public ChangeFavBookRunnable(BookReadActivity obj) {
            super(obj);
        }

        @Override
        public void run() {
            BookReadActivity activity = getWRObj();
            if (activity != null && !activity.isFinishing()) {
                ReadBookInfo readBookInfo0 = activity.readBookInfo;
                if (readBookInfo0 == null)
                    return;
                if (!readBookInfo0.bookDataLoaded())
                    return;
                if (activity.isFavBook()) {
                    String title = "";
                    try {
                        title = readBookInfo0.getBookName();
                    } catch (ReadBookInfo.BookDataNotReadyException e) {
                        e.printStackTrace();
                    }
                    AppDBHelper.getHelper(XApp.getInstance()).deleteFavBookById(readBookInfo0.getBookId());
                    XMessage msg0 = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_DELETE_BOOK);
                    msg0.obj = readBookInfo0.getBookId();
                    EventBus.getDefault().post(msg0);

                    ToastUtil.showToast("\u300a" + title + "\u300b\u4ece\u4e66\u67b6\u79fb\u9664\u6210\u529f");
                } else {
                    try {
                        FavBook favBook0 = readBookInfo0.createFavBook();
                        favBook0.setLastReadTime(System.currentTimeMillis());
                        AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateFavBook(favBook0);
                        XMessage msg0 = XMessage.obtain(MessageManager.MSG_FT_UI_SHELF_ADD_OR_UPADATE);
                        msg0.obj = favBook0;
                        EventBus.getDefault().post(msg0);
                        ToastUtil.showToast("\u300a" + favBook0.getBookName() + "\u300b" + activity.getApplicationContext().getResources().getString(R.string.ss_hint_shelf_add_book_success));
                    } catch (ReadBookInfo.BookDataNotReadyException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shared runnable that downloadBook runs at once or after book data loads.
     */
    private Runnable downloadBookRunnable = new DownloadBookRunnable(BookReadActivity.this);
    /**
     * Static list of loading tips, filled from resources by the first onCreate and shared by every
     * later instance.
     */
    private static final List<String> loadTips = new ArrayList<String>();

    /**
     * Starts the whole-book download only when the rate-us setting is true and the download
     * service exists. It also saves the book to the shelf so download progress shows there.
     * Otherwise it opens the rate-us reward dialog.
     */
    private static class DownloadBookRunnable extends WRRunnable<BookReadActivity> {
        public DownloadBookRunnable(BookReadActivity obj) {
            super(obj);
        }

        @Override
        public void run() {
            BookReadActivity activity = getWRObj();
            if (activity != null && !activity.isFinishing()) {
                if (activity.readBookInfo != null) {
                    if (activity.readBookInfo.bookDataLoaded()) {
                        if (AppSettings.getInstance().getRateUs()) {
                            LocalDownloadManagerService service = LocalDownloadManagerService.Instance();
                            if (service != null) {
                                service.startDownloadBook(DownloadBook.createFromReadInfo(activity.readBookInfo));
                                try {
                                    FavBook favBook0 = activity.readBookInfo.createFavBook();
                                    AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateFavBook(favBook0);
                                    ToastUtil.showToast(activity, "开始缓存图书内容，可以书架中查看下载进度！");
                                } catch (ReadBookInfo.BookDataNotReadyException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            AppFrameActivity.doShowRateUpWithRewardTipDialog(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared runnable that doChangeFavBook runs at once or after book data loads.
     */
    ChangeFavBookRunnable changeFavBookRunnable = new ChangeFavBookRunnable(BookReadActivity.this);
}
