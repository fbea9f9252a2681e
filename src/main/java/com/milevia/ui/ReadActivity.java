/*
 * Runs the reading screen for one book at a time. A ReadStartData arrives from the launch intent
 * or saved state, and it holds the current chapter and offset. From it the activity loads the
 * BookData, the chapter directory and the chapter text on an IO thread through RxUtil.IO2Main,
 * then hands the cached text to BookView on the main thread. The usual opening order is
 * doOpenBook, then doOpenAfterCheckReadInfo, then openBookWithContentCachedReady, then
 * doAfterOpenBookContentOk, then doReadContentRenderOk. Chapter moves reuse the last three steps
 * and page in more directory segments when needed. Around each render it coordinates
 * text-to-speech, auto-read mode, banner, interstitial, reward and mid-page feed ads, shelf and
 * history records, and download progress. State shared across these steps lives in readStartData,
 * readBookData, readingDirInfo and the isOpenChapterOk and static isFlipChapter flags.
 */
package com.milevia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.BaseActivity;
import com.app.base.PApp;
import com.app.base.TipDialogUtil;
import com.app.base.client.BookContent3RdSource;
import com.app.base.content.BaseBookContentFetcher;
import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.BookUtil;
import com.app.base.content.Chapter;
import com.app.base.content.ReadDirInfo;
import com.app.base.content.ShelfDataHelper;
import com.app.base.dialog.ChangeSourceDialog;
import com.app.base.dialog.ConfirmDialog;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.ChapterContentErrorException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.js.UriHelper;
import com.app.base.kikat.StatusBarCompat;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.DateHelper;
import com.app.base.utils.LogUtil;
import com.app.base.utils.TimeUtil;
import com.aws.dao.BookDataDao;
import com.aws.dao.BookErrorDao;
import com.aws.ddb.DDBUtil;
import com.download.LocalDownloadManagerService;
import com.download.RemoteDownloadState;
import com.milevia.ad.AdHelper;
import com.milevia.bdtts.TTSCallback;
import com.milevia.bdtts.TTSContentNotReadyException;
import com.milevia.bdtts.TTSPageReadToEndException;
import com.milevia.bdtts.TTSUtil;
import com.milevia.db.BookData;
import com.milevia.db.BookMarkInfo;
import com.milevia.db.FavBook;
import com.milevia.db.NovelReadRecord;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.reader.core.Tools;
import com.milevia.reader.core.model.ReadStartData;
import com.milevia.reader.core.model.setting.FlipType;
import com.milevia.reader.core.model.setting.SettingInfoV1;
import com.milevia.reader.core.view.BookView;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;
import com.milevia.xw.ui.view.readmenu.ReadContextMenu;
import com.milevia.xw.ui.view.readmenu.ReadThemeName;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mx.ad.v2.FeedMidAdView;
import org.mx.ad.v2.InterAdCallBack;
import org.mx.ad.v2.RewardAdCallback;
import org.mx.ad.v2.XFBannerV2;
import org.mx.ad.v2.XFInterAdV2;
import org.mx.ad.v2.XRewardAdV2;

/**
 * The three callback interfaces are served from the download service, the interstitial ad and the
 * reward ad. The download and interstitial callbacks hop to the UI thread with runOnUiThread and
 * return early once the activity is destroyed.
 */
public class ReadActivity extends BaseActivity implements LocalDownloadManagerService.LoalDownloadCallBack, InterAdCallBack, RewardAdCallback {
    private static final String READ_START_KEY = "read_start_key";
    /**
     * While this is true, nextChapter and previousChapter return at once. Within this class it is
     * only ever cleared: after an open succeeds or fails, when the end of the book leads to the
     * recommend page, and in onPause. Setting it to true goes through the public static setter.
     * Because it is static, the value is shared by every instance.
     */
    private static volatile boolean isFlipChapter = false;
    /**
     * loadTip picks one of these four messages at random as the text of the loading dialog shown
     * during book, directory and chapter fetches.
     */
    private static final List<String> loadTips = new ArrayList<>();

    static {
        loadTips.add("首次阅读本书，时间可能会久一点！");
        loadTips.add("获取内容中...");
        loadTips.add("努力加载中...");
        loadTips.add("获取目录中...");
    }

    private BookView bookView = null;
    /**
     * This is a one-shot flag. previousChapter(toEnd) sets it, and openBookWithContentCachedReady
     * reads it into openAtEnd and clears it straight away, so only the next open is affected.
     * nextChapter clears it as well.
     */
    private boolean isReachedEnd = false;
    /**
     * Holds the display density, read in initView.
     */
    private float scale = 0;
    private List<BookDataDao> optionBookDatas = null;

    @BindView(R.id.adView)
    XFBannerV2 bannerV2;

    private XFInterAdV2 readInterAD;// 阅读插屏广告
    private XRewardAdV2 rewardAdV2;// 激励广告

    /**
     * Becomes true when the reward ad reports ready, or when onResume finds a reward ad already
     * loaded.
     */
    private volatile boolean isRewardReady = false;

    private FeedMidAdView feedMidAdView;
    @BindView(R.id.ft_read_main_menu)
    ReadContextMenu readMenuWidget;

    /**
     * Directory of the open book. It is null after a failed directory load.
     * doOpenAfterCheckReadInfo replaces it, and the loadMore paging in nextChapter and
     * preloadNextChapter replaces it again. The write in doOpenAfterCheckReadInfo happens on the
     * IO thread inside a lock on the activity.
     */
    private ReadDirInfo readingDirInfo;
    /**
     * This single mutable object is the reading position. Each navigation path changes its start
     * chapter and offset in place before calling openBookWithContentCachedReady. Shelf saves,
     * history records, bookmarks and saved state all read from it.
     */
    private ReadStartData readStartData; // 开始阅读参数

    private BookData readBookData;
    /**
     * Set by onNewIntent. onResume consumes it once by calling showBannerAdView.
     */
    private boolean resetBannerViewFlag = false;

    /**
     * Wall-clock time in milliseconds at which the current foreground stretch began. onResume sets
     * it, and onPause adds the elapsed minutes to the weekly total and then resets it to 0. A
     * value of 0 means nothing is counted.
     */
    long readStartTime = System.currentTimeMillis();

    /**
     * True from onResume until onPause. onBus message 2311 only shows the reward tip while this is
     * true.
     */
    private boolean isFrontUI = false;
    private String content = "";

    /**
     * These values are passed to ReadMidPage.addAdView and come back through continueRead. There
     * they tell a mid-chapter ad page apart from the chapter-end one, which still owes a deferred
     * render.
     */
    private static final int AD_POS_READ_MID = 0;
    private static final int AD_POS_READ_END = 1;

    /**
     * Tells doAfterOpenBookContentOk how the chapter was reached. Only NextChapter lets an
     * interstitial or a chapter-end feed page run before the text is rendered.
     */
    public enum ReadChapterPos {
        CurrentChapter,
        NextChapter,
        PreChapter
    }

    /**
     * The numeric code is logged as the "msg" field of the read-error event. Type_USER_CANCEL also
     * changes the button labels and the message of the error dialog.
     */
    public enum OpenErrorType {
        Type_Unkown(0),
        Type_USER_CANCEL(1),
        TYPE_NOT_DIR(2),
        TYPE_NOT_CONTENT(3),
        Type_USER_RETRY(4);

        private int mType;

        OpenErrorType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        @Override
        public String toString() {
            // Returns the code as a decimal string, so Type_USER_RETRY prints as "4".
            return "" + mType;
        }
    }

    public static Intent InstanceForDirectory(Context context, String srcBookId) {
        return InstanceForDirectory(context, srcBookId, null);
    }

    /**
     * Builds the launch intent with an empty database id and offset 0. A null startChapter makes
     * doOpenAfterCheckReadInfo fall back to the first directory chapter. NEW_TASK lets a
     * non-activity context start the screen, and CLEAR_TOP removes activities above an existing
     * instance. Each factory resets AdHelper before it returns the intent.
     */
    public static Intent InstanceForDirectory(Context context, String srcBookId, @Nullable Chapter startChapter) {
        Intent intent = new Intent(context, ReadActivity.class);

        ReadStartData readStartData = new ReadStartData();
        readStartData.setDbId("");
        readStartData.setOffset(0);
        readStartData.setSrcBookId(srcBookId);
        readStartData.setStartChapter(startChapter);
        intent.putExtra(READ_START_KEY, readStartData);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AdHelper.Instance().reset();
        return intent;
    }

    /**
     * Same launch flags and AdHelper reset as InstanceForDirectory, but the position comes from
     * the shelf entry through ReadStartData.createFromFavBook.
     */
    public static Intent InstanceForShelf(Context context, FavBook favBook) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(READ_START_KEY, ReadStartData.createFromFavBook(favBook));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AdHelper.Instance().reset();
        return intent;
    }

    /**
     * Starts reading at a saved bookmark. Its ReadStartData is built by createFromBookMark, and
     * the flags match the other factories.
     */
    public static Intent InstanceForBookmark(Context context, BookMarkInfo bookMarkInfo) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(READ_START_KEY, ReadStartData.createFromBookMark(bookMarkInfo));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AdHelper.Instance().reset();
        return intent;
    }


    /**
     * Resumes from a read-history record. createFromHistory builds the position, and the launch
     * flags match the other factories.
     */
    public static Intent InstanceForReadHistory(Context context, NovelReadRecord readRecord) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(READ_START_KEY, ReadStartData.createFromHistory(readRecord));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AdHelper.Instance().reset();
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        closePopDialog();
    }

    /**
     * Hands the current book and position to BookView, which stores the bookmark. Nothing happens
     * until both the position and the book data have been loaded.
     */
    private void addBookMark() {
        if (this.readStartData == null)
            return;
        if (this.readBookData == null)
            return;
        if (this.readStartData == null)
            return;
        this.bookView.addBookMark(this.readBookData, this.readStartData);
    }

    /**
     * Shows the rate dialog at most once every 45 minutes (2700 seconds) until the user has rated.
     * For example, with the last prompt at 1000 s and the time now 3800 s, the gap of 2800 exceeds
     * 2700, so the dialog shows and the stored time moves to now. Returns true only when the
     * dialog was shown.
     */
    private boolean checkRateUsDialog() {
        long currentTime = TimeUtil.getTimeInSeconds();
        if (AppSettings.getInstance().getRateUs() != true && currentTime - AppSettings.getInstance().lastRateTime() > 45 * 60) {
            TipDialogUtil.showRateUsDialog(this);
            AppSettings.getInstance().updateRateTime();
            return true;
        }
        return false;
    }

    /**
     * Synchronized together with the other TTS entry points, so the engine is not stopped while
     * another thread is starting or pausing speech. The callback is dropped along with the engine.
     */
    private synchronized void destroyTTS() {
        if (ttsUtil != null) {
            ttsUtil.stop();
            ttsUtil.destroy();
        }
        ttsUtil = null;
        ttsCallback = null;
    }

    /**
     * Opens a chapter chosen by navigation. isOpenChapterOk is cleared first, so a back press
     * during the jump just finishes. A cached chapter opens straight away. Otherwise the text is
     * fetched on the IO thread, and the offset and start chapter change only once it is cached, so
     * a failed fetch leaves the old position in readStartData.
     */
    private void doJumpChapter(final Chapter chapter, ReadChapterPos offsetPos) {
        isOpenChapterOk = false;
        if (chapter == null || TextUtils.isEmpty(chapter.getId()))
            return;
        if (BookContentFetcherCollection.hasChapterCached(readBookData, chapter)) {
            readStartData.setOffset(0);
            readStartData.setStartChapter(chapter);
            openBookWithContentCachedReady(offsetPos);
            return;
        }
        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // The cache is checked again on the IO thread because another path, such as
                // preloadChapter, may have filled it between the first check and this
                // subscription.
                if (!BookContentFetcherCollection.hasChapterCached(readBookData, chapter)) {
                    BookContentFetcherCollection.getChapterContentFromNetSync(readBookData, chapter);
                }
                e.onNext(BookContentFetcherCollection.hasChapterCached(readBookData, chapter));
            }
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                dismissLoading();
                // Maps fetch failures to dialogs. An offline book shows the offline tip, which
                // finishes the activity. Bad chapter content offers a report. Timeouts and every
                // other error show the retry dialog.
                if (e instanceof DirectoryNotFoundException) {//全本下架
                    BookOffLineException bookOffLineException = (BookOffLineException) e;
                    String bookId = bookOffLineException.getBookId();
                    showBookOffLineTipDialog(bookId);
                } else if (e instanceof BookOffLineException) {
                    String bookId = ((BookOffLineException) e).getBookId();
                    showBookOffLineTipDialog(bookId);
                } else if (e instanceof ChapterContentErrorException) { //当前章节内容需要举报
                    showReportChapterContentErrorDialog(readStartData, chapter);
                } else if (e instanceof NetErrorTimeoutException) {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ss_hint_neterror_timeout));
                } else {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ss_hint_neterror_timeout));
                }
            }

            @Override
            public void onSubscribe(Disposable e) {
                // The loading dialog gets the disposable. The runnable given to showLoading shows
                // the cancel-type error dialog, whose OK button reopens the book.
                showLoading(loadTip(), e, () -> {
                    showOpenErrorDialog(OpenErrorType.Type_USER_CANCEL, getResources().getString(R.string.ft_hint_quit_read_confirm));
                });
            }

            @Override
            public void onNext(Boolean ok) {
                dismissLoading();
                if (ok) {
                    readStartData.setOffset(0);
                    readStartData.setStartChapter(chapter);
                    openBookWithContentCachedReady(offsetPos);
                } else {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ft_hint_get_chapter_content_err));
                }
            }
        });
    }

    /**
     * Resolves where to start reading once the BookData is known. It loads the directory from the
     * primary cache, maps the requested start chapter onto a directory entry, and makes sure that
     * chapter's text is cached. Only then does it hand off to openBookWithContentCachedReady,
     * using the position given by the caller.
     */
    private void doOpenAfterCheckReadInfo(final ReadChapterPos offsetPos) {
        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws DirectoryNotFoundException, BookOffLineException, NetErrorTimeoutException, ChapterContentErrorException, FormatUnsupportedException, BookParamErrorException {
                ReadDirInfo newDir = null;
                try {
                    // The fetcher is chosen by the source book id. An empty or null directory is
                    // turned into a DirectoryNotFoundException and clears readingDirInfo.
                    newDir = BookContentFetcherCollection.getContentFetcher(readStartData.getSrcBookId()).getDirectoryFromPrimaryCacheSync(readBookData, readStartData.getStartChapter());
                    if (newDir == null || newDir.isEmpty()) {
                        readingDirInfo = null;
                        throw new DirectoryNotFoundException(readStartData.getSrcBookId());
                    }
                } catch (DirectoryNotFoundException e1) {
                    //全本下架
                    e1.printStackTrace();
                    // A missing or offline directory is rethrown as BookParamErrorException
                    // whenever optionBookDatas is null or non-empty. Only an empty list keeps the
                    // offline meaning. The two exceptions lead to different dialogs in onError.
                    if (optionBookDatas == null || !optionBookDatas.isEmpty())
                        throw new BookParamErrorException(readStartData.getSrcBookId());
                    else
                        throw new BookOffLineException(readStartData.getSrcBookId());
                } catch (BookOffLineException e2) {
                    if (optionBookDatas == null || !optionBookDatas.isEmpty())
                        throw new BookParamErrorException(readStartData.getSrcBookId());
                    throw e2;
                }

                // The new directory is published under the activity lock before the start chapter
                // is looked up in it.
                synchronized (ReadActivity.this) {
                    readingDirInfo = newDir;
                }

                Chapter jumpChapter = readStartData.getStartChapter();
                // Takes a copy of the chapter list so the lookups below work on a fixed snapshot.
                List<Chapter> chapterList = new ArrayList<>(readingDirInfo.getRealChapterList());
                String idcmp = readStartData.getStartChapter() != null ? readStartData.getStartChapter().id : null;
                String namecmp = readStartData.getStartChapter() != null ? readStartData.getStartChapter().name : null;

                // Matches by chapter name rather than id, so a chapter from a bookmark, history
                // record or other source finds its entry in this directory. The first entry with
                // an equal name wins and replaces the start chapter with the directory's own
                // object.
                if (jumpChapter != null) {
                    l1:
                    for (Chapter item : chapterList) {//按章节名在目录中定位起始章节
                        if (item.getName().equals(jumpChapter.getName())) {
                            readStartData.setStartChapter(item);
                            jumpChapter = readStartData.getStartChapter();
                            break l1;
                        }
                    }
                }

                // Falls back to the first chapter when there is no start chapter, or when the
                // requested one had an empty id or name. For example, a history record with a name
                // but an empty id starts at chapter one even if the name matched above.
                if (jumpChapter == null || ((TextUtils.isEmpty(idcmp) || TextUtils.isEmpty(namecmp)) && !readingDirInfo.isEmpty())) {
                    readStartData.setStartChapter(chapterList.get(0));
                }
                jumpChapter = readStartData.getStartChapter();

                // Downloads the text only when it is not cached yet. The boolean sent to onNext
                // reports whether the chapter is cached afterwards.
                if (!BookContentFetcherCollection.hasChapterCached(readBookData, jumpChapter)) {
                    BookContentFetcherCollection.getChapterContentFromNetSync(readBookData, jumpChapter);
                }
                e.onNext(BookContentFetcherCollection.hasChapterCached(readBookData, jumpChapter));
            }
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                dismissLoading();
                // In this open path a missing directory leads to the retry dialog, not the offline
                // tip. The offline tip here comes only from BookOffLineException.
                if (e instanceof DirectoryNotFoundException) {
                    //全本下架
                    DirectoryNotFoundException e1 = (DirectoryNotFoundException) e;
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ss_hint_neterror_timeout));
                } else if (e instanceof BookOffLineException) {
                    String bookId = ((BookOffLineException) e).getBookId();
                    showBookOffLineTipDialog(bookId);
                } else if (e instanceof ChapterContentErrorException) {
                    //当前章节内容需要举报
                    showReportChapterContentErrorDialog(readStartData, readStartData.getStartChapter());
                } else if (e instanceof BookParamErrorException) {
                    // The parameter error produced above leads to the same report dialog as bad
                    // chapter content, for the current start chapter.
                    showReportChapterContentErrorDialog(readStartData, readStartData.getStartChapter());
                } else if (e instanceof NetErrorTimeoutException) {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ss_hint_neterror_timeout));
                } else {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ss_hint_neterror_timeout));
                }
            }

            @Override
            public void onSubscribe(Disposable e) {
                showLoading(loadTip(), e, () -> {
                    showOpenErrorDialog(OpenErrorType.Type_USER_CANCEL, getResources().getString(R.string.ft_hint_quit_read_confirm));
                });
            }

            @Override
            public void onNext(Boolean ok) {
                dismissLoading();
                if (ok) {
                    openBookWithContentCachedReady(offsetPos);
                } else {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ss_hint_neterror_timeout));
                }
            }
        });
    }

    /**
     * First step of every open. It stores the position and loads the BookData on the IO thread. A
     * null result becomes NetErrorTimeoutException, which shows the retry dialog. The null check
     * before that finishes the activity when the intent or saved state held no ReadStartData.
     */
    private void doOpenBook(@NonNull ReadStartData readStartData) {
        isOpenChapterOk = false;
        if (null == readStartData) {
            finish();
            return;
        }
        this.readStartData = readStartData;
        RxUtil.<BookData>IO2Main(e -> {
            BookData book = BookUtil.loadBookForRead(this.readStartData.getSrcBookId());
            if (book == null)
                throw new NetErrorTimeoutException();
            e.onNext(book);
        }).subscribe(new EmptyObserver<BookData>() {
            @Override
            public void onError(Throwable e) {
                dismissLoading();
                if (e instanceof BookOffLineException) {
                    TipDialogUtil.showBookOffLineTipDialog(ReadActivity.this, ReadActivity.this.readStartData.getSrcBookId(), "read", () -> {
                        finish();
                    });
                } else {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ft_hint_get_book_info_error));
                }
            }

            @Override
            public void onSubscribe(Disposable e) {
                showLoading(loadTip(), e, () -> {
                    showOpenErrorDialog(OpenErrorType.Type_USER_CANCEL, getResources().getString(R.string.ft_hint_quit_read_confirm));
                });
            }

            @Override
            public void onNext(BookData book) {
                dismissLoading();
                readBookData = book;
                // Copies the database id into the position. The download callbacks compare against
                // this id, and shelf records are built from it.
                ReadActivity.this.readStartData.setDbId(readBookData.getDbIdSafty());
                doOpenAfterCheckReadInfo(ReadChapterPos.CurrentChapter);
            }
        });
    }

    /**
     * Auto-read takes precedence over TTS; it starts from repaintForcely's composing callback,
     * so here the page is only repainted. History is recorded after every render.
     */
    private void doReadContentRenderOk() {
        if (this.bookView == null)
            return;
        if (!isAutoReadMode() && isTTSOpening())
            doStartTTS();
        else
            this.bookView.repaint();
        menuAddBookHistory();
    }

    /**
     * Pauses auto-reading and speech. It is paired with doReadResume around reward dialogs and ad
     * pages.
     */
    private void doReadOnPause() {
        if (bookView != null) {
            bookView.pauseAutoReading();
        }
        pauseTTS();
    }


    private void doReadResume() {
        if (bookView != null) {
            bookView.resumeAutoReading();
        }
        resumeTTS();
    }

    /**
     * Returns true only when the reward tip dialog was shown. Reading then stays paused until the
     * dialog's cancel handler resumes it. If the ad is not loaded yet, a load is started and false
     * is returned; onReadPageAnimationOver calls this again after the next page turn.
     */
    private boolean doShowRewardAd() {
        XRewardAdV2 rewardAdV2 = this.rewardAdV2;
        if (!AdHelper.Instance().isShowReadReward() || rewardAdV2 == null) {
            rewardTip.setVisibility(View.GONE);
            return false;
        }
        if (rewardAdV2.isLoaded()) {
            // The dialog is shown only when the tip, another dialog and the mid ad page are all
            // absent and the config allows it. Otherwise the loaded ad is offered through the
            // small tip view instead.
            if (rewardTip.getVisibility() != View.VISIBLE
                    && !isShowingDialog()
                    && readMidPage.getVisibility() != View.VISIBLE
                    && AdHelper.Instance().isShowReadRewardDilaog()) {
                TipDialogUtil.showRewardTipDialog(ReadActivity.this, rewardAdV2, new TipDialogUtil.AlertDialogListener() {
                    @Override
                    public void onCancel() {
                        doReadResume();
                        if (AdHelper.Instance().isShowReadReward() && ReadActivity.this.rewardAdV2 != null && ReadActivity.this.rewardAdV2.isLoaded()) {
                            rewardTip.startAnimation(AnimationUtils.loadAnimation(ReadActivity.this, R.anim.fui_slide_in_right));
                            rewardTip.setVisibility(View.VISIBLE);
                        } else
                            rewardTip.setVisibility(View.GONE);
                    }

                    @Override
                    public void onOk() {
                        showReward();
                    }
                });
                doReadOnPause();
                return true;
            } else {
                rewardTip.setVisibility(View.VISIBLE);
            }
        } else {
            rewardAdV2.loadAd();
        }
        return false;
    }

    //返回下一章Chapter,根据dirinfo
    private Chapter getNextChapter(ReadDirInfo readingDirInfo, Chapter jumpChapter) {
        if (jumpChapter == null || readingDirInfo == null || readingDirInfo.isEmpty()) return null;
        List<Chapter> nextList = new ArrayList<>(readingDirInfo.getRealChapterList());
        boolean hasFind = false;
        Chapter out = null;
        for (Chapter item : nextList) {
            if (hasFind) {
                out = item;
                break;
            }
            if (item != null && item.getId() != null
                    && item.getId().equals(jumpChapter.getId())) {
                hasFind = true;
            }
        }
        return out;
    }

    //返回Chapter
    private Chapter getNextChapter(Chapter jumpChapter) {
        return getNextChapter(readingDirInfo, jumpChapter);
    }

    //返回上一章Chapter,根据dirinfo
    private Chapter getPreviousChapter(Chapter jumpChapter) {
        if (jumpChapter == null || readingDirInfo == null || readingDirInfo.isEmpty()) return null;
        List<Chapter> nextList = new ArrayList<>(readingDirInfo.getRealChapterList());
        boolean hasFind = false;
        Chapter out = null;
        for (int i = nextList.size() - 1; i >= 0; i--) {
            Chapter item = nextList.get(i);
            if (hasFind) {
                out = item;
                break;
            }
            if (item != null && item.getId() != null
                    && item.getId().equals(jumpChapter.getId())) {
                hasFind = true;
            }
        }
        return out;
    }

    /**
     * Set in onCreate before super.onCreate. initData uses it to choose between restoring and
     * reading the intent.
     */
    Bundle savedBundle;

    /**
     * A null bundle means a fresh start, and the position is read from the current intent.
     * Otherwise the position saved by onSaveInstanceState is reopened.
     */
    private void handleReadBookAction(Bundle savedState) {
        if (savedState == null) {
            receiveMessage();
        } else {
            onRestore(savedState);
        }
    }

    /**
     * Creates each ad object once and asks it to load on every call, so this is safe to run again
     * from onBus message 2311. The config from AdHelper decides which ads exist at all. The banner
     * background follows the reading theme.
     */
    private void initAdmobAD() {
        if (!AdHelper.Instance().isShowReadBannerAd()) {
            bannerV2.setVisibility(View.GONE);
        } else {
            bannerV2.setVisibility(View.VISIBLE);
            bannerV2.loadData();
        }

        setReadBannerStyle();
        if (AdHelper.Instance().isShowReadReward()) {
            if (rewardAdV2 == null) {
                // The reward ad is created lazily, with its ad unit id taken from string
                // resources, and this activity is registered as its callback.
                rewardAdV2 = XRewardAdV2.create(this, XApp.getInstance().getResources().getString(R.string.reward_read_v2));
                rewardAdV2.addCallBack(this);
            }
            rewardAdV2.loadAd();
        }

        if (AdHelper.Instance().isShowReadInterADWithConfg()) {
            if (readInterAD == null) {
                readInterAD = new XFInterAdV2(ReadActivity.this, XApp.getInstance().getResources().getString(R.string.inter_read_v2));
                readInterAD.addInterAdCallBack(this);
            }
            readInterAD.loadAdData();
        }

        if (AdHelper.Instance().isShowReadEndMidAdConfig()) {
            if (feedMidAdView == null) {
                feedMidAdView = new FeedMidAdView(ReadActivity.this, XApp.getInstance().getResources().getString(R.string.feed_big_read_v2));
            }
            feedMidAdView.loadAd();
        }
    }

    private void initData() {
        handleReadBookAction(savedBundle);
    }


    /**
     * Does nothing once the engine has reported initOk. isAutoStartSpeak is kept for the initOk
     * callback, which starts speaking when it is set. Any engine left from an earlier attempt is
     * stopped and destroyed before a new one is created. isbTTSInited stays false until initOk
     * arrives.
     */
    private void initTTS(boolean isAutoStartSpeak) {
        if (isbTTSInited())
            return;
        this.isAutoStartSpeak = isAutoStartSpeak;
        if (ttsUtil != null) {
            ttsUtil.stop();
            ttsUtil.destroy();
        }
        ttsUtil = new org.obdanor.tts.TTSUtil();
        ttsUtil.init(getApplicationContext(), ttsCallback);
    }

    /**
     * The order matters. Settings and the menu come first. The banner layout listener is attached
     * before the ads load, so a banner that changes size makes BookView lay out again 20 ms later.
     * BookView is created last and inserted at index 0, so it sits beneath the container's other
     * children.
     */
    private void initView() {
        scale = getResources().getDisplayMetrics().density;
        initSetting();
        this.readMenuWidget.init(this);
        FrameLayout container = (FrameLayout) findViewById(R.id.f_container);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // 广告布局变化后重新布局阅读视图
                if (bookView != null) {
                    bookView.postDelayed(() -> {
                        if (bookView != null) {
                            bookView.requestLayout();
                        }
                    }, 20);
                }
            };
            bannerV2.addOnLayoutChangeListener(layoutChangeListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            StatusBarCompat.compat(this, Color.BLACK);
        initAdmobAD();
        bookView = new BookView(this);
        container.addView(bookView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    public static boolean isIsFlipChapter() {
        return isFlipChapter;
    }

    /**
     * The engine counts as ready only when it exists and its initOk callback has run.
     */
    private boolean isbTTSInited() {
        return ttsUtil != null && bTTSInited;
    }

    /**
     * Seeds a new Random with the current time and picks one of the four tips with equal chance.
     */
    private final static String loadTip() {
        Random rd = new Random(System.currentTimeMillis());
        return loadTips.get(rd.nextInt(loadTips.size()));
    }

    /**
     * Reopens from the ReadStartData written by onSaveInstanceState. When the key is absent,
     * doOpenBook receives null and finishes the activity.
     */
    private void onRestore(Bundle bundle) {
        if (null != bundle) {
            doOpenBook((ReadStartData) bundle.getSerializable(READ_START_KEY));
        }
    }

    /**
     * Shared final step of every open. It clears the page and shows a loading dialog that cannot
     * be cancelled. BookView then opens the cached chapter on the IO thread, and any exception
     * there is reported as false. On the main thread the page is repainted before the success or
     * failure follow-up runs.
     */
    @UiThread
    private void openBookWithContentCachedReady(ReadChapterPos chapterPos) {
        // previousChapter(true) asks for this one open to start at the chapter end.
        final boolean openAtEnd = isReachedEnd;
        isReachedEnd = false;
        RxUtil.<Boolean>IO2Main(e -> {
            boolean ok = false;
            if (bookView != null) {
                try {
                    ok = bookView.openBookWithContentCachedReady(readBookData, readStartData, openAtEnd);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            e.onNext(ok);
            e.onComplete();
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable e) {
                // The old content is cleared and repainted before the IO work starts, so the
                // previous chapter does not stay on screen during loading.
                try {
                    if (null != bookView) {
                        bookView.clearContent();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                if (null != bookView) {
                    bookView.repaint();
                }
                showLoading(loadTip(), e, false);
            }

            @Override
            public void onNext(Boolean ok) {
                LogUtil.e("BookView openBookWithContentCachedReady onNext repaint");
                repaintForcely();
                dismissLoading();
                if (ok) {
                    doAfterOpenBookContentOk(chapterPos);
                } else {
                    doAterOpenBookContentFailed();
                }
            }
        });
    }

    /**
     * Fetches a chapter's text in the background to warm the cache. It skips chapters that have no
     * id or are already cached. Fetch errors are printed and dropped, true is emitted in every
     * case, and the observer shows no UI. The disposable goes to storeDisposable.
     */
    private void preloadChapter(final Chapter chapter) {
        if (chapter == null || TextUtils.isEmpty(chapter.getId()))
            return;
        if (BookContentFetcherCollection.hasChapterCached(readBookData, chapter))
            return;
        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    if (!BookContentFetcherCollection.hasChapterCached(readBookData, chapter)) {
                        BookContentFetcherCollection.getChapterContentFromNetSync(readBookData, chapter);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                e.onNext(true);
            }
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onSubscribe(Disposable e) {
                storeDisposable(e);
            }

            @Override
            public void onNext(Boolean ok) {
            }
        });
    }

    /**
     * Called once after each successful open, on the first page animation end. If the directory
     * already knows the next chapter, that chapter is preloaded. Otherwise, when more directory
     * segments exist, they are loaded until the next chapter appears, and that chapter is then
     * preloaded. Errors are ignored.
     */
    private void preloadNextChapter() {
        Chapter nextChapter = getNextChapter(readStartData.getStartChapter());
        if (nextChapter != null && !TextUtils.isEmpty(nextChapter.getId())) {
            //preload next chapter;
            preloadChapter(nextChapter);
        } else if (readingDirInfo != null && !readingDirInfo.isHasLoaded()) {
            RxUtil.<ReadDirInfo>IO2Main(e -> {
                BaseBookContentFetcher fetcher = BookContentFetcherCollection.getContentFetcher(readStartData.getSrcBookId());
                ReadDirInfo newdir = fetcher.loadMore(readBookData, readingDirInfo);
                if (newdir == null)
                    throw new DirectoryNotFoundException(readStartData.getSrcBookId());
                //继续加载分段目录，直到找到下一章
                while (newdir != null && !TextUtils.isEmpty(newdir.getNextSplitDir()) && getNextChapter(newdir, readStartData.getStartChapter()) == null)
                    newdir = fetcher.loadMore(readBookData, readingDirInfo);
                e.onNext(newdir);
            }).subscribe(new EmptyObserver<ReadDirInfo>() {
                @Override
                public void onSubscribe(Disposable e) {
                    storeDisposable(e);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(ReadDirInfo rd) {
                    readingDirInfo = rd;
                    Chapter jumpChapter = getNextChapter(readStartData.getStartChapter());
                    if (jumpChapter != null && !TextUtils.isEmpty(jumpChapter.getId())) {
                        preloadChapter(jumpChapter);
                    }
                }
            });
        }
    }

    /**
     * Reads the ReadStartData extra from the current intent. onNewIntent replaces the intent
     * first, so a relaunch opens the new book.
     */
    private void receiveMessage() {
        Intent intent = getIntent();
        ReadStartData info = (ReadStartData) intent.getSerializableExtra(READ_START_KEY);
        doOpenBook(info);
    }

    /**
     * Asks BookView to delete the bookmark for the page shown. It needs both the view and a loaded
     * position.
     */
    private void removeBookMark() {
        if (bookView == null)
            return;
        if (readStartData == null)
            return;
        if (readStartData == null)
            return;
        this.bookView.deleteBookMark();
    }

    /**
     * Runs when no further chapter exists. The save only touches a book already on the shelf,
     * updating its read time to now and its read flag to 0. Save errors are printed and still let
     * the flow continue. It then posts message 257, finishes, and opens the recommend screen for
     * this book.
     */
    private void saveProcessAndJumpToRecommend() {
        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                try {
                    final FavBook saveBook = FavBook.createFromFullBook(readBookData, readStartData);
                    if (ShelfDataHelper.isFavBook(readBookData.getDbIdSafty())) {
                        saveBook.setReadTime(System.currentTimeMillis());
                        saveBook.setReadFlag(0);
                        ShelfDataHelper.createOrUpdateFavBook(saveBook);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                e.onNext(true);
            }
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable e) {
                showLoading("保存进度中...", e);
            }

            @Override
            public void onNext(Boolean ok) {
                dismissLoading();
                EventBus.getDefault().post(Message.obtain(null, 257));
                finish();
                UriHelper.startActivitySafty(ReadActivity.this, ReadRecommendActivity.Instance(getApplicationContext(), readBookData.getDbIdSafty(), readStartData.getSrcBookId(), readBookData.getCateName(), readBookData.isFinished()));
            }

        });


    }

    public static void setIsFlipChapter(boolean isFlipChapter) {
        ReadActivity.isFlipChapter = isFlipChapter;
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window. onCreate calls it with the stored
     * keep-screen-on setting.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Gives the banner the reading background colour so it matches the page. It is called again
     * after every theme change.
     */
    private final void setReadBannerStyle() {
        if (bannerV2 == null)
            return;
        int value = XApp.getInstance().getAppSetting().getBgColor();
        bannerV2.setBackgroundColor(value);
    }

    private void showBookOffLineTipDialog(String bookId) {
        TipDialogUtil.showBookOffLineTipDialog(this, bookId, "read", () -> {
            finish();
        });
    }

    /**
     * Shown instead of starting speech the first time TTS is requested. The confirm button turns
     * off future tips and records the user's choice to use TTS. It then speaks from the page start
     * if the engine is ready, or starts the engine with auto-start. The width is the display width
     * minus 40 px, so 1080 becomes 1040.
     */
    private void showFirstOpenTTSTipDialog() {
        final Dialog dlg = new Dialog(this, R.style.dialog_noboder);
        View v = LayoutInflater.from(XApp.getInstance().getApplicationContext()).inflate(R.layout.wm_exchange_vip_confirm_dialog, null);
        dlg.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.findViewById(R.id.txt_vip).setOnClickListener(v1 -> {
            dlg.dismiss();
            AppSettings.getInstance().hideFirstOpenTTSTipDialog();
            isUserOpenTTS = true;
            AppSettings.getInstance().saveOpenTTS(true);
            if (isbTTSInited()) {
                if (bookView.isShowChapterStartTip())
                    bookView.gotoPosition(0);
                bookView.startTTS();
                doTTSWork();
            } else {
                initTTS(true);
            }
        });
        v.findViewById(R.id.txt_cancel).setVisibility(View.GONE);
        XMViewUtil.setText((TextView) v.findViewById(R.id.txt_tip), AndroidP.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;首次使用听书功能，请保持您电话<font color=\"#ff1010\">网络通信功能处于连通可用状态</font>，以便听书引擎能够正确初始化！<br/>请您知晓。</p> "));

        Window win = dlg.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            win.setWindowAnimations(R.style.dialog_noboder);
        }
        win.setGravity(Gravity.CENTER);
        lp.width = getWindowManager().getDefaultDisplay().getWidth() - 40;
        win.setAttributes(lp);
        if (!AndroidP.isActivityDestroyed(this))
            dlg.show();
    }

    /**
     * Clears isOpenChapterOk before showing the dialog, so a later back press finishes the
     * activity without the shelf prompt.
     */
    private void showOpenErrorDialog(OpenErrorType type, String msg) {
        isOpenChapterOk = false;
        showOpenReadContentErrorTipDialog(type, msg);
    }

    /**
     * Logs the error event, then shows a centred dialog 90% of the screen wide, so 1080 px becomes
     * 972. One button finishes. The other retries from doOpenBook when the book data never loaded,
     * or from the directory step when it did. For Type_USER_CANCEL the buttons are relabelled and
     * the message is replaced.
     */
    private void showOpenReadContentErrorTipDialog(OpenErrorType type, String msg) {
        Map eventMap = new HashMap();
        eventMap.put("id", readStartData != null ? readStartData.getSrcBookId() : "null");
        eventMap.put("msg", type.getType());
        eventMap.put("pos", "read");
        UMEvt.logEvent("evt_app_read_error", eventMap);

        final Dialog dlg = new Dialog(this, R.style.dialog_noboder);

        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wm_open_book_error_tip_dialog, null);
        dlg.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.findViewById(R.id.btn_see_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                ReadActivity.this.finish();
            }
        });
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (readBookData == null) {
                    doOpenBook(readStartData);
                } else {
                    doOpenAfterCheckReadInfo(ReadChapterPos.CurrentChapter);
                }
            }
        });
        TextView txt = (TextView) v.findViewById(R.id.txt_tip);
        if (OpenErrorType.Type_USER_CANCEL == type) {
            XMViewUtil.setText((TextView) v.findViewById(R.id.btn_see_other), "我一会儿再看");
            XMViewUtil.setText((TextView) v.findViewById(R.id.btn_ok), "重新打开");
            msg = "小主，马上就出来了？不要放弃啊";
        }
        XMViewUtil.setText(txt, msg);
        Window win = dlg.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            win.setWindowAnimations(R.style.dialog_noboder);
        }
        win.setGravity(Gravity.CENTER);
        lp.width = (int) (XApp.getInstance().getScreenWidth() * 0.9f);
        win.setAttributes(lp);
        if (!AndroidP.isActivityDestroyed(this))
            dlg.show();
    }

    /**
     * Logs a chapter-content error event and offers two choices. The other-books button opens the
     * recommend screen and finishes. OK saves a BookErrorDao for the book and chapter, using
     * "null" when the chapter is missing, then shows a loading dialog. The runnable given to that
     * dialog shows the thanks toast and finishes.
     */
    private void showReportChapterContentErrorDialog(ReadStartData bkParam, Chapter chapter) {
        Map eventMap = new HashMap();
        eventMap.put("id", bkParam != null ? bkParam.getSrcBookId() : "null");
        eventMap.put("msg", "chapter-content-error");
        eventMap.put("pos", "read");
        UMEvt.logEvent("evt_app_read_error", eventMap);

        final Dialog dlg = new Dialog(this, R.style.dialog_noboder);

        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wm_report_chapter_error_tip_dialog, null);
        dlg.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The chapter id is read without a null check, so bkParam and the chapter must be non-null
        // here. The OK handler below accepts a null chapter.
        XMViewUtil.setText((TextView) v.findViewById(R.id.txt_tip), chapter.id);
        v.findViewById(R.id.btn_see_other).setOnClickListener(v1 -> {
            dlg.dismiss();
            if (readStartData != null) {
                startActivity(ReadRecommendActivity.Instance(getApplicationContext(), readBookData.getDbIdSafty(), readStartData.getSrcBookId(), readBookData.getCateName(), readBookData.isFinished()));
            }
            finish();
        });
        v.findViewById(R.id.btn_ok).setOnClickListener(v1 -> {
            dlg.dismiss();
            String cptId = "null";
            if (chapter != null) {
                cptId = chapter.id;
            }
            BookErrorDao errorInfo = BookErrorDao.createWithErrorContent(bkParam.getSrcBookId(), cptId, "", "");

            // The upload runs on the IO thread. Both success and error only dismiss the loading
            // dialog, and they skip even that once the activity is destroyed.
            Disposable subscription = RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    DDBUtil.saveOrUpdateDDB(errorInfo);
                    e.onNext(true);
                }
            }).subscribe(ok -> {
                if (AndroidP.isActivityDestroyed(this))
                    return;
                dismissLoading();
            }, error -> {
                runOnUiThread(() -> {
                    if (AndroidP.isActivityDestroyed(this))
                        return;
                    dismissLoading();
                });
            });
            // The loading dialog is posted to the UI thread with the already created subscription,
            // so it can dispose of the upload.
            runOnUiThread(() -> showLoading("操作中...", subscription, () -> {
                ToastUtil.showToast("非常感谢！\r\n您的反馈让我们变得更好!");
                finish();
            }));
        });
        Window win = dlg.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            win.setWindowAnimations(R.style.dialog_noboder);
        }
        win.setGravity(Gravity.CENTER);
        lp.width = (int) (XApp.getInstance().getScreenWidth() * 0.9f);
        win.setAttributes(lp);
        if (!AndroidP.isActivityDestroyed(this))
            dlg.show();
    }

    //返回是否成功展示激励广告
    private boolean showReward() {
        if (AdHelper.Instance().isShowReadReward() && rewardAdV2 != null && rewardAdV2.showReward()) {
            return true;
        } else {
            ToastUtil.showToast("抱歉，视频已过期");
            return false;
        }
    }

    /**
     * Hides the reading menu and brings back the banner. The reward tip slides in only when a
     * loaded reward ad is available, so the tip never points at an ad that cannot play.
     */
    public void closePopDialog() {
        if (readMenuWidget != null) {
            readMenuWidget.hide(null);
            showBannerAdView();
        }

        if(AdHelper.Instance().isShowReadReward() && rewardAdV2 != null && rewardAdV2.isLoaded()){
                        rewardTip.startAnimation(AnimationUtils.loadAnimation(ReadActivity.this, R.anim.fui_slide_in_right));
                        rewardTip.setVisibility(View.VISIBLE);
        } else
            rewardTip.setVisibility(View.GONE);
    }

    /**
     * Called when the mid ad page closes. A mid-chapter page decides on the reward tip, using
     * isShowMainReward rather than isShowReadReward. A chapter-end page performs the render that
     * doAfterOpenBookContentOk put off. In both cases the feed ad starts loading again if it has
     * no content.
     */
    public void continueRead(int position) {
        readMidPage.setVisibility(View.GONE);
        if (position == AD_POS_READ_MID) {
            if (AdHelper.Instance().isShowMainReward() && rewardAdV2 != null && rewardAdV2.isLoaded()) {
                                rewardTip.startAnimation(AnimationUtils.loadAnimation(ReadActivity.this, R.anim.fui_slide_in_right));
                                rewardTip.setVisibility(View.VISIBLE);
            } else
                rewardTip.setVisibility(View.GONE);
        } else if (position == AD_POS_READ_END) {
            doReadContentRenderOk();
        }
        if (feedMidAdView != null && !feedMidAdView.hasLoaded()){
            feedMidAdView.loadAd();
        }
    }

    public void deleteDownloadTask(String dbId) {
        LocalDownloadManagerService dlService = LocalDownloadManagerService.Instance();
        if (dlService != null)
            dlService.deleteDownloadTask(dbId);
    }

    /**
     * Releases every ad object. The banner stays referenced here, and onDestroy clears it after
     * this call.
     */
    void destroyAd() {
        if (readInterAD != null)
            readInterAD.onDestroy();
        readInterAD = null;
        if (rewardAdV2 != null)
            rewardAdV2.onDestroy();
        rewardAdV2 = null;
        if (bannerV2 != null)
            bannerV2.onDestroy();
        if (feedMidAdView != null)
            feedMidAdView.onDestroy();
        feedMidAdView = null;

        if (readMidPage != null)
            readMidPage.onDestroy();
        readMidPage = null;
    }

    /**
     * 确认加入书架
     *
     * @param afterAdd
     */
    public void doAddShelf(FavBook addfavBook, Runnable afterAdd) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance("ss_read_add_shelf", this, new ConfirmDialog.ConfirmDialogClickListener() {
            @Override
            public void onClicked(ConfirmDialog.ConfirmDialogClickedBtn type) {
                switch (type) {
                    case RIGHT:
                        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                try {
                                    addfavBook.setReadTime(System.currentTimeMillis());
                                    addfavBook.setReadFlag(0);
                                    ShelfDataHelper.createOrUpdateFavBook(addfavBook);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                                e.onNext(true);
                            }
                        }).subscribe(new EmptyObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable e) {
                                showLoading("保存中...", e);
                            }

                            @Override
                            public void onNext(Boolean ok) {
                                dismissLoading();
                                EventBus.getDefault().post(Message.obtain(null, 257));
                                ToastUtil.showToast("《" + addfavBook.getName() + "》" + getResources().getString(R.string.hint_shelf_add_book_success));
                                if (afterAdd != null)
                                    afterAdd.run();
                            }

                        });
                        break;
                    case LEFT:
                        if (afterAdd != null)
                            afterAdd.run();
                        break;
                    default:
                        break;
                }
            }
        }, null, getResources().getString(R.string.ft_hint_title_cancel), getResources().getString(R.string.ft_hint_title_confirm), getResources().getString(R.string.hint_read_addshelf_tips), ConfirmDialog.HightLightingButtonType.RIGHT);
        confirmDialog.show(this);
    }

    /**
     * Marks the open as successful and arms the next-chapter preload for the next page animation
     * end. Reaching a chapter through NextChapter may show an interstitial first, in which case
     * onInterAdClose renders. It may instead show a loaded chapter-end feed page, in which case
     * continueRead renders. Every other case renders at once.
     */
    public void doAfterOpenBookContentOk(ReadChapterPos chapterPos) {
        setIsFlipChapter(false);
        isOpenChapterOk = true;
        preloadChapterFlag = true;
        rewardTip.setVisibility(View.GONE);
        if (chapterPos == ReadChapterPos.NextChapter) {
            if (AdHelper.Instance().isShowReadInterAd() && readInterAD != null && readInterAD.isReady()) {
                AdHelper.Instance().showReadInterAd(this);
            } else {
                if (AdHelper.Instance().isShowReadEndMidAd()) {
                    if (feedMidAdView != null) {
                        if (feedMidAdView.hasLoaded()) {
                            readMidPage.setVisibility(View.VISIBLE);
                            readMidPage.addAdView(this, feedMidAdView,AD_POS_READ_END, XApp.getInstance().getAppSetting().getBgColor(), AdHelper.Instance().getReadEndMidAdSkipTime());
                        } else {
                            // When the feed ad is not loaded, this chapter is rendered without it
                            // and the load starts for a later chapter end.
                            feedMidAdView.loadAd();
                            doReadContentRenderOk();
                        }
                    } else {
                        doReadContentRenderOk();
                    }
                } else {
                    doReadContentRenderOk();
                }
            }
        } else {
            doReadContentRenderOk();
        }
    }

    /**
     * Any failure of BookView to open cached text ends here. The TYPE_NOT_CONTENT dialog offers a
     * retry through the directory step.
     */
    public void doAterOpenBookContentFailed() {
        setIsFlipChapter(false);
        isOpenChapterOk = false;
        showOpenReadContentErrorTipDialog(OpenErrorType.TYPE_NOT_CONTENT, getResources().getString(R.string.ft_hint_get_chapter_content_err));
    }

    /**
     * Toggles shelf membership on the IO thread. onNext receives true when the book was removed
     * and false when it was added, and that chooses the toast. Message 257 is posted either way
     * before afterChnagedRunnable runs.
     */
    public void doChangeFavBook(Runnable afterChnagedRunnable) {
        if (this.readStartData == null)
            return;
        if (this.readBookData == null)
            return;
        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                if (isFavBook()) {
                    ShelfDataHelper.deleteBook(readBookData.getDbIdSafty());
                    e.onNext(true);
                } else {
                    FavBook book = FavBook.createFromFullBook(readBookData, readStartData);
                    book.setReadFlag(0);
                    ShelfDataHelper.createOrUpdateFavBook(book);
                    e.onNext(false);
                }
            }
        }).subscribe(new EmptyObserver<Boolean>() {

            @Override
            public void onSubscribe(Disposable e) {
                showLoading(R.string.txt_loading, e);
            }

            @Override
            public void onNext(Boolean needDeleted) {
                dismissLoading();
                EventBus.getDefault().post(Message.obtain(null, 257));
                if (needDeleted)
                    ToastUtil.showToast("《" + readBookData.getTitle() + "》从书架移除成功");
                else
                    ToastUtil.showToast("《" + readBookData.getTitle() + "》" + getResources().getString(R.string.hint_shelf_add_book_success));
                if (afterChnagedRunnable != null)
                    afterChnagedRunnable.run();
            }

        });

    }

    /**
     * Switches BookView's lan mode and repaints so the change shows at once.
     */
    public void doChangeLanMode() {
        if (this.bookView == null)
            return;
        this.bookView.doChangeLanMode();
        this.bookView.repaint();
    }

    /**
     * Fetches the reading chapter again from the chosen source into the book's chapter cache, then
     * reopens it from the top.
     */
    public void doChangeSourceReadChapter(BookContent3RdSource source, ReadStartData readStartData) {
        if (source == null || readStartData == null || readStartData.getStartChapter() == null || readBookData == null)
            return;
        final Chapter chapter = readStartData.getStartChapter();
        RxUtil.<Boolean>IO2Main(e -> {
            BookContentFetcherCollection.getChapterContentFromNetSyncBySource(source, readBookData, chapter);
            e.onNext(BookContentFetcherCollection.hasChapterCached(readBookData, chapter));
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable e) {
                showLoading(loadTip(), e, false);
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ft_hint_get_chapter_content_err));
            }

            @Override
            public void onNext(Boolean ok) {
                dismissLoading();
                if (ok) {
                    // The new source's text always opens at the chapter top, because the offset is
                    // reset before the reopen.
                    readStartData.setOffset(0);
                    openBookWithContentCachedReady(ReadChapterPos.CurrentChapter);
                } else {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ft_hint_get_chapter_content_err));
                }
            }
        });
    }

    /**
     * When settings changed, they are flushed and the night helper refreshed. The banner colour
     * and a forced repaint are then posted 30 ms later on the main looper.
     */
    public void doChangeStyle(boolean needFlushSetting) {
        if (needFlushSetting) {
            XApp.getInstance().getAppSetting().flush();
            if (this.mNightHelper != null)
                this.mNightHelper.onResume();
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(() -> {
            setReadBannerStyle();
            repaintForcely();
        }, 30);
    }

    public void doClose() {
        doClose(true);
    }
    /**
     * If no chapter opened successfully, it just finishes. Otherwise it records history, then
     * checks the shelf on the IO thread. A book not on the shelf leads to the add prompt when
     * needPover is true, or to finish when it is false. A book already on the shelf gets its read
     * time and progress saved, then message 257 is posted and the activity finishes.
     */
    public void doClose(boolean needPover) {
        if(!isOpenChapterOk){
            finish();
            return;
        }

        menuAddBookHistory();
        // Built on the UI thread right after menuAddBookHistory has copied the view's offset into
        // readStartData, so the shelf entry carries the latest position.
        final FavBook addFavBook = FavBook.createFromFullBook(readBookData, readStartData);
        Observable<Boolean> observable = RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                e.onNext(ShelfDataHelper.isFavBook(addFavBook.getDbId()));
            }
        });
        observable.subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onNext(Boolean isShelfExist) {
                if (isShelfExist == false) {
                    if(needPover)
                    doAddShelf(addFavBook, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    else
                        finish();
                } else {
                    RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
                        @Override
                        public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                            try {
                                addFavBook.setReadTime(System.currentTimeMillis());
                                addFavBook.setReadFlag(0);
                                ShelfDataHelper.createOrUpdateFavBook(addFavBook);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                            e.onNext(true);
                        }
                    }).subscribe(new EmptyObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable e) {
                            showLoading("正在保存进度..", e);
                        }

                        @Override
                        public void onNext(Boolean ok) {
                            EventBus.getDefault().post(Message.obtain(null, 257));
                            finish();
                        }

                    });
                }
            }
        });

    }

    public void doRefresh() {
        doOpenAfterCheckReadInfo(ReadChapterPos.CurrentChapter);
    }

    /**
     * Keeps the current flip type in bakeupFlipType before switching to auto_read and flushing it.
     * stopAutoRead and onDestroy put the kept type back. The forced repaint is what starts
     * auto-reading.
     */
    public void doStartAutoRead() {
        closePopDialog();
        bakeupFlipType = XApp.getInstance().getAppSetting().getReadFlipType();
        XApp.getInstance().getAppSetting().setReadFlipType(FlipType.auto_read);
        XApp.getInstance().getAppSetting().flush();
        if (AndroidP.isActivityDestroyed(this))
            return;
        repaintForcely();
    }

    /**
     * The first request shows the TTS tip dialog and stops there. Later requests record the user's
     * choice. If the engine is ready, speech starts from the page start when the chapter start tip
     * is showing. Otherwise the engine is initialised with auto-start, so initOk calls back into
     * this method.
     */
    public synchronized void doStartTTS() {
        if (AppSettings.getInstance().showFirstOpenTTSTipDialog()) {
            closePopDialog();
            showFirstOpenTTSTipDialog();
            return;
        }
        isUserOpenTTS = true;
        AppSettings.getInstance().saveOpenTTS(true);
        if (isbTTSInited()) {
            if (bookView.isShowChapterStartTip())
                bookView.gotoPosition(0);
            bookView.startTTS();
            doTTSWork();
        } else {
            initTTS(true);
        }
    }

    /**
     * Creates or updates the shelf entry for this book at the current position, ignoring save
     * errors. It then posts message 257 and asks the download service to fetch the whole book.
     * When the service is not running, no download starts and no toast is shown.
     */
    public void downloadBook() {
        if (readBookData == null) {
            return;
        }
        AccountSyncService.getCurrentUser();
        RxUtil.IO2Main(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                try {
                    final FavBook saveBook = FavBook.createFromFullBook(readBookData, readStartData);
                    ShelfDataHelper.createOrUpdateFavBook(saveBook);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                e.onNext(true);
            }
        }).subscribe(new EmptyObserver<Boolean>() {

            @Override
            public void onSubscribe(Disposable e) {
                showLoading("初始化中...", e);
            }

            @Override
            public void onNext(Boolean ok) {
                dismissLoading();
                EventBus.getDefault().post(Message.obtain(null, 257));
                LocalDownloadManagerService dlService = LocalDownloadManagerService.Instance();
                if (dlService != null) {
                    dlService.startDownloadBook(readBookData.getDbIdSafty(), readBookData.getSrcId());
                    ToastUtil.showToast(ReadActivity.this, "开始缓存图书内容，可以书架中查看下载进度！");
                }
            }

        });

    }

    /**
     * Builds a bookmark from the start chapter, BookView's offset and first line, and the current
     * time. Both the start chapter and readBookData must be non-null, because neither is checked
     * here.
     */
    public BookMarkInfo getCurrentPageBookMark() {
        if (this.readStartData == null)
            return null;
        if (this.bookView == null)
            return null;
        BookMarkInfo bookMarkInfo = new BookMarkInfo();
        Chapter startChp = this.readStartData.getStartChapter();
        bookMarkInfo.setChapterId(startChp.id);
        bookMarkInfo.setChapterName(startChp.name);
        bookMarkInfo.setChapterUrl(startChp.url);
        bookMarkInfo.setDbId(this.readBookData.getDbIdSafty());
        bookMarkInfo.setReadoffset(this.bookView.getOffset());
        bookMarkInfo.setSrcId(this.readBookData.getSrcId());
        bookMarkInfo.setFirstLine(this.bookView.getFirstLine());
        bookMarkInfo.setReadTime(System.currentTimeMillis());
        return bookMarkInfo;
    }

    /**
     * Returns null when the download service is not running.
     */
    public RemoteDownloadState getDownloadState(String dbId) {
        LocalDownloadManagerService dlService = LocalDownloadManagerService.Instance();
        RemoteDownloadState info = null;
        if (dlService != null) {
            info = dlService.getDownloadState(dbId);
        }
        return info;
    }

    /**
     * The pair holds the current and total progress from BookView. onReadPageAnimationOver divides
     * the first by the second. The result is null before the view exists.
     */
    public Pair<Float, Float> getReadProgress() {
        if (bookView != null)
            return bookView.getReadProgress();
        return null;
    }

    public ReadStartData getReadStartData() {
        return readStartData;
    }

    /**
     * Returns an empty string until a start chapter is known.
     */
    public String getReadingChapter() {
        String out = "";
        if (readStartData != null && readStartData.getStartChapter() != null)
            out = readStartData.getStartChapter().getName();
        return out;
    }

    /**
     * The three TTS getters read from the engine directly, so they need it to have been created.
     */
    public int getRoleId() {
        return ttsUtil.getRoleID();
    }

    public int getTTSSPICH() {
        return ttsUtil.getPich();
    }

    public int getTTSSpeed() {
        return ttsUtil.getSpeed();
    }

    public void gotoNovelDetailActivity() {
        if (readStartData == null)
            return;
        String novelName = "";
        if (readBookData != null)
            novelName = readBookData.getTitle();
        startActivity(NovelDetailActivity.Instance(XApp.getInstance(), readStartData.getSrcBookId(), novelName));
    }

    /**
     * The value is stored as the reading offset and passed to gotoPosition unchanged, without
     * reopening the chapter.
     */
    public void gotoPercentlyPositionInSameChapter(int percentOffset) {
        if (bookView == null)
            return;
        readStartData.setOffset(percentOffset);
        bookView.gotoPosition(readStartData.getOffset());
    }

    /**
     * Opens the bookmark's chapter at its saved offset. It follows the same cache-or-fetch path as
     * doJumpChapter, except that the loading dialog cannot be cancelled and a timeout shows the
     * chapter-content message.
     */
    public void gotoPositionInSameChapter(final BookMarkInfo bookmark) {
        if (bookmark == null)
            return;
        isOpenChapterOk = false;
        final Chapter chapter = bookmark.getChapter();

        if (BookContentFetcherCollection.hasChapterCached(readBookData, chapter)) {
            readStartData.setStartChapter(chapter);
            readStartData.setOffset(bookmark.getReadoffset());
            openBookWithContentCachedReady(ReadChapterPos.CurrentChapter);
            return;
        }
        RxUtil.<Boolean>IO2Main(emitter -> {
            if (!BookContentFetcherCollection.hasChapterCached(readBookData, chapter)) {
                BookContentFetcherCollection.getChapterContentFromNetSync(readBookData, chapter);
            }
            emitter.onNext(BookContentFetcherCollection.hasChapterCached(readBookData, chapter));
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                dismissLoading();
                if (e instanceof DirectoryNotFoundException) {//全本下架
                    BookOffLineException bookOffLineException = (BookOffLineException) e;
                    String bookId = bookOffLineException.getBookId();
                    showBookOffLineTipDialog(bookId);
                } else if (e instanceof BookOffLineException) {
                    String bookId = ((BookOffLineException) e).getBookId();
                    showBookOffLineTipDialog(bookId);
                } else if (e instanceof ChapterContentErrorException) { //当前章节内容需要举报
                    showReportChapterContentErrorDialog(readStartData, chapter);
                } else if (e instanceof NetErrorTimeoutException) {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ft_hint_get_chapter_content_err));
                } else {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ft_hint_get_chapter_content_err));
                }
            }

            @Override
            public void onSubscribe(Disposable e) {
                showLoading(loadTip(), e, false);
            }

            @Override
            public void onNext(Boolean ok) {
                dismissLoading();
                if (ok) {
                    readStartData.setStartChapter(chapter);
                    readStartData.setOffset(bookmark.getReadoffset());
                    openBookWithContentCachedReady(ReadChapterPos.CurrentChapter);
                } else {
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ft_hint_get_chapter_content_err));
                }
            }
        });
    }

    public void hideBannerAdView() {
        bannerV2.setVisibility(View.GONE);
    }


    /**
     * Enters full screen and sets brightness. The night theme forces a level of 30. A negative
     * stored level, for example -1, means automatic brightness. Any other stored level is applied
     * as it is. Failures are printed and do not stop the view setup.
     */
    @UiThread
    public void initSetting() {
        try {
            SettingInfoV1 setting = XApp.getInstance().getAppSetting();
            //初始化全屏
            Tools.setFullScreen(this, true);

            //初始化亮度
            if (setting.getReadStyle() == ReadThemeName.NIGHT) {
                Tools.setBrightness(ReadActivity.this, 30);
            } else if (setting.getScreenlight() < 0) {
                Tools.setBrightnessAuto(this);
            } else {
                Tools.setBrightness(this, setting.getScreenlight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Auto-read is a flip type in the shared settings, not a separate flag.
     */
    public boolean isAutoReadMode() {
        return XApp.getInstance().getAppSetting().getReadFlipType() == FlipType.auto_read;
    }

    public boolean isFavBook() {
        if (readStartData == null || readBookData == null)
            return false;
        return ShelfDataHelper.isFavBook(readBookData.getDbIdSafty());
    }

    public boolean isHasBookmark() {
        if (bookView == null)
            return false;
        return this.bookView.hasBookmark();
    }

    public boolean isOpenMenu() {
        return readMenuWidget != null && readMenuWidget.isShowing();
    }

    /**
     * Speech counts as on only when the user turned it on and the engine reported initOk.
     */
    public boolean isTTSOpening() {
        return isUserOpenTTS && isbTTSInited();
    }

    /**
     * Copies the view's offset into readStartData, writes a history record for the start chapter,
     * then posts message 276 with the book's database id. readBookData and the start chapter must
     * both be non-null. It returns true in every case that does not throw.
     */
    public boolean menuAddBookHistory() {
        try {
            if (bookView != null && readStartData != null)
                readStartData.setOffset(bookView.getOffset());
        } catch (Exception e) {
            e.printStackTrace();
        }


        NovelReadRecord recordInfo = NovelReadRecord.createFromFullBook(readBookData);
        Chapter chapter = readStartData.getStartChapter();
        recordInfo.setReadChapterId(chapter.getId());
        recordInfo.setReadChapterName(chapter.getName());
        recordInfo.setReadChapterUrl(chapter.getUrl());
        recordInfo.setReadTime(System.currentTimeMillis());
        recordInfo.setReadOffset(readStartData.getOffset());
        XApp.getInstance().getDBHelper().createOrUpdateReadRecord(recordInfo);

        //发送消息
        Message msg = Message.obtain();
        msg.what = 276;
        msg.obj = recordInfo.getDbId();
        EventBus.getDefault().post(msg);
        return true;

    }

    /**
     * Setting a click handler makes the bound view clickable, so taps on it are consumed even
     * though the handler does nothing.
     */
    @OnClick(2131296737)
    public void midPageOnClick() {
    }

    /**
     * Moves forward one chapter. A known next chapter opens as NextChapter. At the end of the
     * loaded directory, more segments are fetched until the next chapter appears. It then opens as
     * CurrentChapter, so no chapter-end ad runs. When no chapter is left, or the directory is
     * already fully loaded, progress is saved and the recommend screen opens.
     */
    public void nextChapter() {
        if (isIsFlipChapter()) {
            return;
        }
        AdHelper.Instance().nextChapter();
        isReachedEnd = false;
        Chapter jumpChapter = getNextChapter(readStartData.getStartChapter());
        if (jumpChapter != null && !TextUtils.isEmpty(jumpChapter.getId())) {
            doJumpChapter(jumpChapter, ReadChapterPos.NextChapter);
            return;
        }
        if (readingDirInfo != null && !readingDirInfo.isHasLoaded()) {
            RxUtil.<ReadDirInfo>IO2Main(e -> {
                BaseBookContentFetcher fetcher = BookContentFetcherCollection.getContentFetcher(readStartData.getSrcBookId());
                ReadDirInfo newdir = fetcher.loadMore(readBookData, readingDirInfo);
                if (newdir == null)
                    throw new DirectoryNotFoundException(readStartData.getSrcBookId());
                while (newdir != null && !TextUtils.isEmpty(newdir.getNextSplitDir()) && getNextChapter(newdir, readStartData.getStartChapter()) == null)
                    newdir = fetcher.loadMore(readBookData, readingDirInfo);
                e.onNext(newdir);
            }).subscribe(new EmptyObserver<ReadDirInfo>() {
                @Override
                public void onError(Throwable e) {
                    dismissLoading();
                    ToastUtil.showToast(R.string.ss_hint_read_error_common_error);
                    showOpenErrorDialog(OpenErrorType.Type_USER_RETRY, getResources().getString(R.string.ft_hint_quit_read_confirm));
                }

                @Override
                public void onSubscribe(Disposable e) {
                    showLoading(loadTip(), e, () -> {
                        showOpenErrorDialog(OpenErrorType.Type_USER_CANCEL, getResources().getString(R.string.ft_hint_quit_read_confirm));
                    });
                }

                @Override
                public void onNext(ReadDirInfo rd) {
                    dismissLoading();
                    readingDirInfo = rd;
                    Chapter jumpChapter = getNextChapter(readStartData.getStartChapter());
                    if (jumpChapter != null && !TextUtils.isEmpty(jumpChapter.getId())) {
                        doJumpChapter(jumpChapter, ReadChapterPos.CurrentChapter);
                    } else {
                        setIsFlipChapter(false);
                        saveProcessAndJumpToRecommend();
                    }
                }
            });
        } else {
            setIsFlipChapter(false);
            saveProcessAndJumpToRecommend();
        }
    }

    /**
     * Opens the previous chapter. With toEnd set, it opens at the chapter end through
     * isReachedEnd. On the first chapter it shows a toast and leaves the position alone.
     */
    public void previousChapter(boolean toEnd) {
        if (isIsFlipChapter()) {
            return;
        }
        Chapter jumpChapter = getPreviousChapter(readStartData.getStartChapter());
        if (jumpChapter != null && !TextUtils.isEmpty(jumpChapter.getId())) {
            isReachedEnd = toEnd;
            doJumpChapter(jumpChapter, ReadChapterPos.PreChapter);
        } else {
            ToastUtil.showToast(R.string.txt_already_first_chapter);
        }
    }

    public void repaintForcely() {
        if (bookView != null)
            bookView.repaintForcely();
    }

    /**
     * The small tip view that offers a loaded reward ad. Its visibility always follows whether a
     * reward ad is ready and whether no menu or ad page covers the screen.
     */
    @BindView(R.id.ll_ad)
    View rewardTip;
    /**
     * The full-page feed ad shown in mid-chapter or at a chapter end. While it is visible, reward
     * dialogs and tips stay hidden.
     */
    @BindView(R.id.read_mid_page)
    ReadMidPage readMidPage;


    @Override
    public void onBackPressed() {
        doClose();
    }

    /**
     * Reading pauses before the ad plays and resumes at once if the ad cannot be shown.
     */
    @OnClick(R.id.ll_ad)
    void onShowReward() {
        doReadOnPause();
        if (!showReward())
            doReadResume();
    }

    /**
     * Sticky delivery means a message posted before this activity registered is still handled once
     * it registers. DAY_OF_WEEK equal to 1 is Calendar.SUNDAY. For message 279 on a Sunday,
     * readStartTime becomes 0, so the next onPause adds no read time. Messages 279 and 2310 hide
     * the banner, and 2311 reloads the ads and re-decides the reward tip.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBus(Message msg) {
        switch (msg.what) {
            case 279:
                Calendar cal = Calendar.getInstance();//使用日历类
                cal.setTime(new Date());//设置起时间
                int dayofweek = cal.get(Calendar.DAY_OF_WEEK);//得到这天是星期几
                if (dayofweek == 1) {
                    readStartTime = 0;
                }
                hideBannerAdView();
                break;
            case 2310:
                hideBannerAdView();
                break;
            case 2311:
                initAdmobAD();
                if (readMidPage.getVisibility() == View.VISIBLE)
                    return;
                if (isOpenMenu()) {
                    rewardTip.setVisibility(View.GONE);
                    return;
                }
                XRewardAdV2 rewardAdV2 = this.rewardAdV2;
                if (isFrontUI && AdHelper.Instance().isShowReadReward() && rewardAdV2 != null && rewardAdV2.isLoaded()) {
                    doReadOnPause();
                    rewardTip.setVisibility(View.VISIBLE);
                } else {
                    rewardTip.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * savedBundle is captured before super.onCreate. Views are bound before initView, and initView
     * creates BookView before initData starts the open. FLAG_SECURE keeps window content out of
     * screenshots and recordings. The download and EventBus registrations come after the open has
     * started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        savedBundle = savedInstanceState;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_read_main);
        ButterKnife.bind(this);

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        initView();
        initData();
        LocalDownloadManagerService.register(this);
        EventBus.getDefault().register(this);
        setKeepScreenOn(XApp.getInstance().getAppSetting().isKeepScreenOn());
    }

    @Override
    protected boolean allowNightMode() {
        return false;
    }

    /**
     * Releases listeners, TTS, ads, BookView and the menu. When auto-read was on, the kept flip
     * type, or none, is put back in the settings, but this call does not flush them.
     */
    @Override
    protected void onDestroy() {
        if (null != layoutChangeListener) {
            bannerV2.removeOnLayoutChangeListener(layoutChangeListener);
        }
        layoutChangeListener = null;
        EventBus.getDefault().unregister(this);
        this.destroyTTS();
        this.destroyAd();
        LocalDownloadManagerService.unregister(this);
        if (bookView != null) {
            bookView.onDestroy();
        }
        bookView = null;
        bannerV2 = null;
        if (readMenuWidget != null) {
            readMenuWidget.onDestroy();
        }
        readMenuWidget = null;
        if (isAutoReadMode()) {
            FlipType type = bakeupFlipType;
            if (type == null)
                type = FlipType.none;
            XApp.getInstance().getAppSetting().setReadFlipType(type);
            bakeupFlipType = null;
        }
        super.onDestroy();
    }

    /**
     * Each download callback hops to the UI thread and only updates the menu when it is open and
     * the event's database id matches the book being read.
     */
    @Override
    public void onDownloadDeleted(String mDbId) {
        runOnUiThread(() -> {
            if (AndroidP.isActivityDestroyed(ReadActivity.this))
                return;
            if (readMenuWidget != null && readMenuWidget.isShowing()) {
                if (readStartData != null && readStartData.getDbId() != null && readStartData.getDbId().equals(mDbId))
                    readMenuWidget.updateBookDownloadFinishedUI();
            }
        });
    }

    @Override
    public void onDownloadStateChanged(String mDbId, int curDownlaodChapterIndex, int totalChapterNum) {
        runOnUiThread(() -> {
            if (AndroidP.isActivityDestroyed(ReadActivity.this))
                return;
            if (readMenuWidget != null && readMenuWidget.isShowing()) {
                if (readStartData != null && readStartData.getDbId() != null && readStartData.getDbId().equals(mDbId))
                    readMenuWidget.updateBookDownloadStateUI(curDownlaodChapterIndex, totalChapterNum);
            }
        });
    }

    @Override
    public void onDownloadStateFinished(String mDbId, boolean isError) {
        runOnUiThread(() -> {
            if (AndroidP.isActivityDestroyed(ReadActivity.this))
                return;
            if (readMenuWidget != null && readMenuWidget.isShowing()) {
                if (readStartData != null && readStartData.getDbId() != null && readStartData.getDbId().equals(mDbId))
                    readMenuWidget.updateBookDownloadFinishedUI();

            }
        });
    }

    /**
     * Replacing the intent lets receiveMessage read the new book, because a null bundle is passed.
     * The banner is reset on the next resume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        resetBannerViewFlag = true;
        handleReadBookAction(null);
    }

    /**
     * Renders the chapter whose display doAfterOpenBookContentOk held back while the interstitial
     * played.
     */
    @Override
    public void onInterAdClose() {
        runOnUiThread(() -> {
            if (AndroidP.isActivityDestroyed(this)) {
                return;
            }
            doReadContentRenderOk();
        });
    }

    @Override
    public void onInterAdReady() {
    }

    /**
     * Auto-read is paused. Speech is stopped with stopTTSByTurnPage, which keeps the user's TTS
     * choice, so the render after the ad closes starts speaking again.
     */
    @Override
    public void onInterAdShow() {
        runOnUiThread(() -> {
            if (AndroidP.isActivityDestroyed(this)) {
                return;
            }
                if (bookView != null) {
                    if (bookView.isAutoReadMode()) {
                        bookView.pauseAutoReading();
                    } else if (isTTSOpening()) {
                        stopTTSByTurnPage();
                    }
                }
        });
    }

    /**
     * Both key down and key up go to BookView, which decides what consumes them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (bookView != null)
            return bookView.onKey(keyCode, event);
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (bookView != null)
            return bookView.onKey(keyCode, event);

        return false;
    }

    /**
     * Stops flip animations, pauses ads and auto-read, and adds this foreground time to the weekly
     * minute count. For example, resuming at 10:00:00 and pausing at 10:05:30 gives 330000 ms /
     * 60000 = 5.5, which rounds up to 6 minutes. When the stored week stamp differs, the total
     * restarts with this stretch, counted from no earlier than this week's Monday. Otherwise it is
     * added to the stored total.
     */
    @Override
    public void onPause() {
        isFlipChapter = false;
        isFrontUI = false;
        if (bookView != null) {
            // A page-flip animation still running is cancelled and the page repainted, so the view
            // comes back showing a static page.
            if (bookView.isFlipPageAnimation) {
                bookView.isFlipPageAnimation = false;
                bookView.repaint();
            }
        }

        if (bannerV2 != null) {
            bannerV2.onPause();
        }

        if (readInterAD != null)
            readInterAD.onPause(this);

        if (rewardAdV2 != null)
            rewardAdV2.onPause(this);

        if (bookView != null && bookView.isAutoReadMode()) {
            bookView.pauseAutoReading();
        }

        if (readStartTime > 0) {
            Calendar cal = Calendar.getInstance();//使用日历类
            cal.setTime(new Date());//设置起时间
            Date bkDate = DateHelper.getThisWeekMonday(new Date());
            String curTimeStamp = new SimpleDateFormat("yyyyMMdd").format(bkDate);
            if (!curTimeStamp.equals(AppSettings.getInstance().readTimeStamp())) {
                readStartTime = Math.max(readStartTime, bkDate.getTime());
                int readTimeM = (int) Math.ceil((System.currentTimeMillis() - readStartTime) / 60000f);
                AppSettings.getInstance().saveReadTimeMin(readTimeM);
                AppSettings.getInstance().saveReadTimeStamp(curTimeStamp);
                EventBus.getDefault().post(Message.obtain(null, 280));
            } else {
                int oldm = AppSettings.getInstance().getReadTimeMin();
                AppSettings.getInstance().saveReadTimeMin(oldm + (int) Math.ceil((System.currentTimeMillis() - readStartTime) / 60000f));
                EventBus.getDefault().post(Message.obtain(null, 280));
            }
        }
        readStartTime = 0;
        super.onPause();
    }

    /**
     * True only after a successful open, until the next navigation or error. doClose uses it to
     * decide between finishing at once and doing the shelf handling.
     */
    private boolean isOpenChapterOk = false;

    private View.OnLayoutChangeListener layoutChangeListener = null;

    /**
     * Called after each page-turn animation. The first call after an open preloads the next
     * chapter. A rate dialog has priority, and the rate check is skipped while another dialog is
     * showing. A loaded feed ad then appears as a mid ad page when progress is between 20% and
     * 80%, for example 30/100 = 0.3. A total of 0 gives NaN or infinity, which falls outside the
     * range.
     */
    public void onReadPageAnimationOver() {
        if (null == bookView)
            return;

        if (preloadChapterFlag) {
            preloadChapterFlag = false;
            preloadNextChapter();
        }
        Pair<Float, Float> readProgress = bookView.getReadProgress();
        float currentProgressTmp = readProgress.first;
        float totalProgressTmp = readProgress.second;
        float curRatio = currentProgressTmp / totalProgressTmp;
        // When no dialog is showing and the rate dialog appears now, the ad logic below is skipped
        // for this page turn.
        if (isShowingDialog() || !checkRateUsDialog()) {
            if (AdHelper.Instance().isShowReadInMidAd() && curRatio >= 0.2f && curRatio <= 0.8f && feedMidAdView != null) {
                if (feedMidAdView.hasLoaded()) {
                    doReadOnPause();
                    rewardTip.setVisibility(View.GONE);
                    readMidPage.setVisibility(View.VISIBLE);
                    readMidPage.addAdView(this, feedMidAdView,AD_POS_READ_MID, XApp.getInstance().getAppSetting().getBgColor(), AdHelper.Instance().getReadInMidAdSkipTime());
                    AdHelper.Instance().showReadInMidAd();
                    return;
                } else {
                    feedMidAdView.loadAd();
                }
            }
            doShowRewardAd();
        }
    }

    /**
     * Used by showTipAuthorUpdateDialog to delay its follow-up work.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The flip type in use before auto-read started. A null value makes stopAutoRead and onDestroy
     * fall back to FlipType.none.
     */
    private FlipType bakeupFlipType = null;

    /**
     * The reward tip follows whether a reward ad is loaded, and the read-time clock restarts. A
     * banner reset requested by onNewIntent is carried out once. The ads and auto-read are then
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        isFrontUI = true;
        if (AdHelper.Instance().isShowReadReward() && rewardAdV2 != null && rewardAdV2.isLoaded()) {
            rewardTip.setVisibility(View.VISIBLE);
            isRewardReady = true;
        } else {
            rewardTip.setVisibility(View.GONE);
        }
        readStartTime = System.currentTimeMillis();

        if (this.resetBannerViewFlag) {
            this.resetBannerViewFlag = false;
            showBannerAdView();
        }

        if (bannerV2 != null) {
            bannerV2.onResume();
        }
        if (readInterAD != null)
            readInterAD.onResume(this);
        if (rewardAdV2 != null)
            rewardAdV2.onResume(this);
        if (null != bookView && bookView.isAutoReadMode()) {
            bookView.resumeAutoReading();
        }
    }

    /**
     * The offset is refreshed from BookView before the position is saved. When BookView is gone
     * nothing is written, and a restore then finishes through doOpenBook(null).
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            if (bookView != null) {
                readStartData.setOffset(bookView.getOffset());
                outState.putSerializable(READ_START_KEY, readStartData);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRewardLoadFailed(int errorCode) {
    }

    @Override
    public void onRewardReady() {
        isRewardReady = true;
    }

    /**
     * Shows the reward toast with the count, tells AdHelper to start hiding ads for that count,
     * and posts message 2310, which onBus turns into hiding the banner.
     */
    @Override
    public void onRewardSuccess(String rewardName, int times) {
        ToastUtil.showToast(ReadActivity.this, AndroidP.fromHtml(String.format(PApp.getApp().getString(R.string.view_reward_success_tip), times)));
        AdHelper.Instance().startHideAd(times);
        Message msg = Message.obtain();
        msg.what = 2310;
        EventBus.getDefault().post(msg);
    }

    /**
     * Only pauses when speech is on, so it is safe to call from doReadOnPause and triggleMenu even
     * without an engine.
     */
    public synchronized void pauseTTS() {
        if (isTTSOpening())
            ttsUtil.pause();
    }

    TTSUtil ttsUtil;
    private boolean bTTSInited = false;
    private boolean isUserOpenTTS = false;
    private boolean isAutoStartSpeak = false;
    /**
     * Shared by every engine that initTTS creates. onPlayEnd moves on to the next paragraph
     * through doTTSWork, so speech runs one paragraph per callback.
     */
    TTSCallback ttsCallback = new TTSCallback() {

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayProgress(int curr) {


        }

        @Override
        public void onPlayEnd() {
            doTTSWork();
        }

        @Override
        public void onPlayError(final int errorCode, final String errorMessage) {
        }

        @Override
        public void initOk() {
            // Auto-start is consumed once. Speech begins only if the user still wants TTS, and
            // from the page start when the chapter start tip is showing.
            bTTSInited = true;

            if (isAutoStartSpeak) {
                isAutoStartSpeak = false;
                if (isTTSOpening()) {
                    if (bookView != null && bookView.isShowChapterStartTip()) {
                        bookView.gotoPosition(0);
                    }
                    doStartTTS();
                }
            }

        }

        @Override
        public void onTTSReleased() {
            // The engine reported its own release, so the reference is dropped and initTTS creates
            // a new one next time.
            bTTSInited = false;
            ttsUtil = null;
        }

        @Override
        public void initFailed(int errorCode, String errorMessage) {
            bTTSInited = false;
        }

        @Override
        public void changeRoleOk() {

        }

        @Override
        public void changeRoleFailed(int errorCode, String errorMessage) {

        }

    };

    /**
     * Armed by each successful open and consumed by the first onReadPageAnimationOver, so the next
     * chapter is preloaded only once per chapter.
     */
    private boolean preloadChapterFlag = false;

    /**
     * Speaks the next paragraph of the page; at the page end the page turns, at the chapter end
     * speech stops for the page turn and the next chapter opens (its render starts speech again).
     */
    private void doTTSWork() {
        if (bookView == null)
            return;
        try {
            String paragraph = bookView.getTTSReadContentParagraph();
            if (TextUtils.isEmpty(paragraph))
                throw new TTSPageReadToEndException();
            ttsUtil.doSpeak(paragraph);
            bookView.repaint();
        } catch (TTSPageReadToEndException e) {
            // The recursive call speaks the first paragraph of the new page. False from nextPage
            // means the chapter has ended.
            if (bookView.nextPage())
                doTTSWork();
            else {
                stopTTSByTurnPage();
                nextChapter();
            }
        } catch (TTSContentNotReadyException e) {
            // When the page text is not ready, speech simply stops here, and this method does not
            // retry.
            e.printStackTrace();
        }
    }

    public void resumeAutoRead() {
        if (null != this.bookView)
            bookView.resumeAutoReading();
    }

    /**
     * After resuming, the engine speaks the current text again when isModifiyMode reports true.
     */
    public synchronized void resumeTTS() {
        if (isTTSOpening()) {
            ttsUtil.resume();
            if (ttsUtil.isModifiyMode()) {
                ttsUtil.doRespeak();
            }
        }
    }


    /**
     * Ignored until BookView exists.
     */
    public void setAutoReadSpeed(int speed) {
        if (null == bookView) {
            return;
        }
        bookView.setAutoReadSpeed(speed);
    }

    /**
     * The TTS setters are ignored before an engine has been created.
     */
    public void setTTSPICH(int pich) {
        if (null != ttsUtil) {
            ttsUtil.setSpeakPICH(pich);
        }
    }

    public void setTTSRoleId(int roleId) {
        if (null != ttsUtil) {
            ttsUtil.setRole(roleId);
        }
    }

    public void setTTSSpeed(int speed) {
        if (null != ttsUtil) {
            ttsUtil.setSpeakSpeed(speed);
        }
    }

    /**
     * Same delayed banner restyle and forced repaint as doChangeStyle, without flushing the
     * settings.
     */
    public void setThemeBgColor() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(() -> {
            setReadBannerStyle();
            repaintForcely();
        }, 30);
    }

    /**
     * Shows and loads the banner only when the config allows it, and hides it otherwise.
     */
    public void showBannerAdView() {
        if (AdHelper.Instance().isShowReadBannerAd()) {
            bannerV2.setVisibility(View.VISIBLE);
            if (bannerV2 != null)
                bannerV2.loadData();
        } else {
            bannerV2.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the chapter index for this book, marking the chapter being read.
     */
    public void showCategory() {
        if (readBookData == null)
            return;
        startActivity(BookIndexActivity.Instance(getApplicationContext(), readBookData.getSrcId(), readBookData.getTitle(), readStartData.getStartChapter()));
    }

    public void showExchangeSourceDialog() {
        if (this.readStartData == null)
            return;
        showExchangeSourceDialog(this.readStartData);
    }

    public void showExchangeSourceDialog(ReadStartData source) {
        new ChangeSourceDialog(this, source).show();
    }

    /**
     * Returns whatever doShowAd reports, or false when the config or readiness check fails.
     */
    public boolean showInterAD() {
        if (AdHelper.Instance().isShowReadInterAd() && readInterAD != null && readInterAD.isReady())
            return readInterAD.doShowAd();
        return false;
    }

    /**
     * A bottom dialog with two buttons, both of which open the recommend screen. The first also
     * shows a loading dialog and, 3000 or 4000 ms later, finishes this activity and shows a toast.
     * The number in that toast is drawn at random from 2000 to 11999.
     */
    public void showTipAuthorUpdateDialog() {
        final Dialog dlg = new Dialog(ReadActivity.this, R.style.dialog_noboder);
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wm_tip_author_dialog, null);
        dlg.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.findViewById(R.id.txt_tip_author).setOnClickListener(v1 -> {
            dlg.dismiss();
            showLoading("正在把您的热情送达作者..", null);
            Random random = new Random(System.currentTimeMillis());
            mainHandler.postDelayed(() -> {
                if (AndroidP.isActivityDestroyed(this))
                    return;
                if (!AndroidP.isActivityDestroyed(this)) {
                    dismissLoading();
                    finish();
                }
                String tips = String.format("催更成功！截止到现止，共有<font color=#ff0000>%d</font>人和您一样等待作者更新。请先耐心等待下吧。", 2000 + new Random(System.currentTimeMillis()).nextInt(10000));
                ToastUtil.showToast(XApp.getInstance().getApplicationContext(), AndroidP.fromHtml(tips), true);
            }, 3000 + (random.nextInt(2)) * 1000);
            startActivity(ReadRecommendActivity.Instance(getApplicationContext(), readBookData.getDbIdSafty(), readStartData.getSrcBookId(), readBookData.getCateName(), readBookData.isFinished()));
        });
        v.findViewById(R.id.txt_tip_read_other).setOnClickListener(v12 -> {
            dlg.dismiss();
            startActivity(ReadRecommendActivity.Instance(getApplicationContext(), readBookData.getDbIdSafty(), readStartData.getSrcBookId(), readBookData.getCateName(), readBookData.isFinished()));
        });
        Window win = dlg.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            win.setWindowAnimations(R.style.dialog_noboder);
        }
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        win.setAttributes(lp);
        if (!AndroidP.isActivityDestroyed(this))
            dlg.show();
    }

    /**
     * Puts the kept flip type, or none, back in the settings, flushes them, stops BookView's
     * auto-read and repaints. bakeupFlipType is left as it is.
     */
    public void stopAutoRead() {
        FlipType type = bakeupFlipType;
        if (type == null)
            type = FlipType.none;
        XApp.getInstance().getAppSetting().setReadFlipType(type);
        XApp.getInstance().getAppSetting().flush();
        if (null != this.bookView) {
            bookView.stopAutoRead();
        }
        if (AndroidP.isActivityDestroyed(this))
            return;
        repaintForcely();

    }

    /**
     * Unlike stopTTSByTurnPage, this also clears the user's TTS choice in memory and in settings,
     * so the next render does not start speaking again.
     */
    public synchronized void stopTTS() {
        stopTTSByTurnPage();
        isUserOpenTTS = false;
        AppSettings.getInstance().saveOpenTTS(false);
    }

    /**
     * Stops the engine if it is speaking, calls save on it, and makes BookView leave TTS display
     * before a forced repaint. The user's TTS choice is kept, so the next render restarts speech.
     */
    public synchronized void stopTTSByTurnPage() {
        if (bookView == null)
            return;
        if (isTTSOpening())
            ttsUtil.stop();
        ttsUtil.save();
        bookView.closeTTS();
        repaintForcely();
    }

    /**
     * Returns the new state, which is true when a bookmark was just added.
     */
    public boolean triggleBookmark() {
        boolean hasBookmark = isHasBookmark();
        if (hasBookmark)
            removeBookMark();
        else
            addBookMark();
        return !hasBookmark;
    }

    /**
     * Hides the reward tip and the banner, then opens the menu that suits the mode. Auto-read
     * pauses and shows its own menu, active speech pauses and shows the TTS menu, and otherwise
     * the full menu opens once the book data is loaded.
     */
    public void triggleMenu() {
        rewardTip.setVisibility(View.GONE);
        hideBannerAdView();
        if (null != bookView && bookView.isAutoReadMode() && readMenuWidget != null) {
            bookView.pauseAutoReading();
            readMenuWidget.doShowAutoRead();
        } else if (isTTSOpening() && readMenuWidget != null) {
            pauseTTS();
            readMenuWidget.doShowTTSMenu();
        } else if (readMenuWidget != null) {
            if (readBookData != null)
                readMenuWidget.show(readBookData, false, true);
        }
    }

    public void triggleStatusBar() {
    }
}
