/*
 * Shows one book's detail page. It reads a source book id from the launching intent, loads the
 * book on an IO thread, and on the main thread fills the cover, text fields, shelf button and
 * status badge, then fetches a recommendation list. The bookData field is set only by updateView,
 * so the read, download, shelf-toggle and share-menu paths do nothing until a load has succeeded.
 * Shelf toggles and download starts post an EventBus Message with what 257, which handleMessage
 * answers by calling updateView again, and that reloads the recommendations. Download progress
 * comes through the LocalDownloadManagerService callbacks and is passed to the single
 * DownloadDialog the activity owns.
 */
package com.milevia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.base.BaseFragmentActivity;
import com.app.base.PApp;
import com.app.base.TipDialogUtil;
import com.app.base.content.BaseBookContentFetcher;
import com.app.base.content.BookUtil;
import com.app.base.content.ShelfDataHelper;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ContentUtils;
import com.app.base.utils.DateFormatUtil;
import com.app.base.utils.ListUtil;
import com.app.base.vo.ListBook;
import com.aws.dao.ListBookDao;
import com.aws.dao.xdata.AppInfoDao;
import com.aws.dao.xdata.XDataIDHelper;
import com.aws.ddb.DDBUtil;
import com.download.LocalDownloadManagerService;
import com.download.RemoteDownloadState;
import com.nex3z.flowlayout.FlowLayout;
import com.milevia.MainActivity;
import com.milevia.ad.AdHelper;
import com.milevia.db.BookData;
import com.milevia.db.FavBook;
import com.milevia.db.NovelReadRecord;
import com.milevia.db.RecommendBook;
import com.milevia.firebase.AccountSyncService;
import com.milevia.ppdata.PayUtil;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.store.SimpleBookItemView;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mx.ad.v2.XFBannerV2;

/**
 * Also receives download callbacks. It registers with LocalDownloadManagerService and EventBus in
 * initView and unregisters from both in onDestroy, so each initView must be paired with one
 * onDestroy.
 */
public class NovelDetailActivity extends BaseFragmentActivity implements LocalDownloadManagerService.LoalDownloadCallBack {
    @BindView(R.id.v_content)
    public SmartRefreshLayout vContent;
    @BindView(R.id.iv_cover)
    public ImageView ivCover;
    @BindView(R.id.iv_book_status)
    public ImageView ivBookWriteStatusTip;
    /**
     * The three book slots that doHyh fills at random when recommendations are not shown as text
     * tags. Any slot without a book is set to GONE.
     */
    @BindView(R.id.ss_base_book_1)
    public SimpleBookItemView gameHyhBook1;
    @BindView(R.id.ss_base_book_2)
    public SimpleBookItemView gameHyhBook2;
    @BindView(R.id.ss_base_book_3)
    public SimpleBookItemView gameHyhBook3;
    /**
     * Filled by doHyh with at most eight clickable book names when the first recommendation has
     * style 1. Each tag's view tag holds the source id.
     */
    @BindView(R.id.v_flowlayout)
    public FlowLayout tagFlowLayout;
    @BindView(R.id.txt_name)
    public TextView txtName;
    @BindView(R.id.txt_author)
    public TextView txtAuthor;
    @BindView(R.id.txt_update_time)
    public TextView txtUpdateDate;
    @BindView(R.id.txt_other)
    public TextView txtOther;
    @BindView(R.id.txt_other2)
    public TextView txtOther1;
    @BindView(R.id.txt_brief)
    public TextView txtBrief;
    /**
     * The label and value for word count are shown or hidden together by updateView, and both are
     * hidden when the count is not positive.
     */
    @BindView(R.id.txt_hint_words)
    public TextView txtWordsHint;
    @BindView(R.id.txt_words)
    public TextView txtWords;
    /**
     * The content view and the loading view are swapped by loadRecommendBookList: loading is shown
     * on subscribe, and content is shown only when at least three books arrive.
     */
    @BindView(R.id.v_recommend_content)
    View recommendContent;

    @BindView(R.id.v_recommend_loading)
    View recommendLoadingView;
    /**
     * The ad lifecycle is forwarded in onResume, onPause and onDestroy. The field is nulled after
     * destroy, and that is why each of those callbacks checks for null.
     */
    @BindView(R.id.adView)
    public XFBannerV2 mAdView;
    @BindView(R.id.v_scrollview)
    public ScrollView scrollView;
    @BindView(R.id.v_book_info)
    public View vBookInfo;
    @BindView(R.id.v_recommend)
    public View vRecommend;
    @BindView(R.id.v_recommend_title)
    public View vRecommendTitle;
    @BindView(R.id.iv_refresh)
    public ImageView ivRefresh;
    /**
     * Hidden in initView. Its text is set only by updateDownloadButtonView.
     */
    @BindView(R.id.btn_download)
    TextView txtDownlad;
    /**
     * At most one live dialog is kept. showDownloadDialog dismisses the old one before creating a
     * new one, and the download callbacks reach it only while it is showing.
     */
    DownloadDialog downloadDialog;
    /**
     * Taken from the "srcBookId" intent extra in initData. When it is empty, the activity shows a
     * toast and finishes.
     */
    private String srcBookId;
    private String bookName;
    /**
     * The loaded book. It is written only in updateView and read by nearly every action and
     * callback, which all return early while it is null.
     */
    private BookData bookData;

    /**
     * Released with clean() in onDestroy.
     */
    AppRepo appRepo = new AppRepo();
    /**
     * Holds RecommendBook, ListBookDao or ListBook objects, depending on which source
     * loadRecommendBookList used. doHyh decides how to render them from the type of the first
     * element.
     */
    private List<Object> recommendLists = new ArrayList<>();

    /**
     * Builds the launch intent. The keys "srcBookId" and "bookName" must match the ones initData
     * reads back. FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context, such as the
     * application context used by the recommendation tags.
     */
    public static Intent Instance(Context ctx, String srcBookId, String bookName) {
        Intent intent = new Intent(ctx, NovelDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("srcBookId", srcBookId);
        intent.putExtra("bookName", bookName);
        return intent;
    }

    /**
     * Redraws the recommendation area from recommendLists without fetching anything. An empty list
     * returns at once and leaves the current slots and tags as they were.
     */
    private void doHyh() {
        if (this.recommendLists.isEmpty()) {
            return;
        }
        Object o = this.recommendLists.get(0);
        if (o instanceof RecommendBook) {
            // Style 1 hides all three book slots and shows book names as text tags in the flow
            // layout, after clearing the old tags.
            if (((RecommendBook) o).getStyle() == 1) {
                gameHyhBook1.setVisibility(View.GONE);
                gameHyhBook2.setVisibility(View.GONE);
                gameHyhBook3.setVisibility(View.GONE);
                tagFlowLayout.removeAllViews();
                // One listener is shared by all tags. It opens this activity again using the
                // clicked tag's stored source id and its visible text as the book name.
                View.OnClickListener itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String srcId = v.getTag().toString();
                        String bookName = ((TextView) v).getText().toString();
                        startActivity(Instance(NovelDetailActivity.this, srcId, bookName));
                    }
                };
                // The shared list is passed to ListUtil.randList and then capped at eight. For
                // example, 12 books produce 8 tags and 5 books produce 5 tags.
                ListUtil.randList(recommendLists);
                int maxCount = recommendLists.size();
                if (maxCount > 8) {
                    maxCount = 8;
                }
                for (int i = 0; i < maxCount; i++) {
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Inflated with a null parent, so the wrap-content params passed to addView
                    // set the tag's size.
                    TextView tagView = (TextView) LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.xw_tag_view_item, null);
                    tagView.setTag(((RecommendBook) recommendLists.get(i)).getSrcId());
                    XMViewUtil.setText(tagView, ((RecommendBook) recommendLists.get(i)).getName());
                    tagView.setTextColor(0xff404040);
                    tagView.setOnClickListener(itemClickListener);
                    tagFlowLayout.addView(tagView, lp);
                }
            } else {
                // Other styles copy the list and draw up to three books at random without
                // replacement. With 5 books, the picks come from 5, then 4, then 3 remaining. With
                // only 2 books, the third slot is set to GONE.
                List<RecommendBook> books = new ArrayList<>();
                for (RecommendBook book1 : (List<RecommendBook>) (Object) recommendLists) {
                    books.add(book1);
                }
                // Seeded from the clock, so each call, for example from onRefresh, can pick a
                // different trio.
                Random rand = new Random(System.currentTimeMillis());
                RecommendBook book1 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
                RecommendBook book2 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
                RecommendBook book3 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
                if (book1 != null) {
                    gameHyhBook1.setVisibility(View.VISIBLE);
                    gameHyhBook1.setData(book1);
                } else {
                    gameHyhBook1.setVisibility(View.GONE);
                }
                if (book2 != null) {
                    gameHyhBook2.setVisibility(View.VISIBLE);
                    gameHyhBook2.setData(book2);
                } else {
                    gameHyhBook2.setVisibility(View.GONE);
                }
                if (book3 != null) {
                    gameHyhBook3.setVisibility(View.VISIBLE);
                    gameHyhBook3.setData(book3);
                } else {
                    gameHyhBook3.setVisibility(View.GONE);
                }

            }
        } else if (o instanceof ListBookDao) {
            // The same three-slot random pick as the style-other branch, but for items from the
            // remote list source.
            List<ListBookDao> books = new ArrayList<>();
            for (ListBookDao book : (List<ListBookDao>) (Object) recommendLists) {
                books.add(book);
            }
            Random rand = new Random(System.currentTimeMillis());
            ListBookDao book1 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
            ListBookDao book2 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
            ListBookDao book3 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
            if (book1 != null) {
                gameHyhBook1.setVisibility(View.VISIBLE);
                gameHyhBook1.setData(book1);
            } else {
                gameHyhBook1.setVisibility(View.GONE);
            }
            if (book2 != null) {
                gameHyhBook2.setVisibility(View.VISIBLE);
                gameHyhBook2.setData(book2);
            } else {
                gameHyhBook2.setVisibility(View.GONE);
            }
            if (book3 != null) {
                gameHyhBook3.setVisibility(View.VISIBLE);
                gameHyhBook3.setData(book3);
            } else {
                gameHyhBook3.setVisibility(View.GONE);
            }
        } else if (o instanceof ListBook) {
            // The same three-slot random pick for ListBook items.
            List<ListBook> books = new ArrayList<>();
            for (ListBook book : (List<ListBook>) (Object) recommendLists) {
                books.add(book);
            }
            Random rand = new Random(System.currentTimeMillis());
            ListBook book1 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
            ListBook book2 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
            ListBook book3 = !books.isEmpty() ? books.remove(rand.nextInt(books.size())) : null;
            if (book1 != null) {
                gameHyhBook1.setVisibility(View.VISIBLE);
                gameHyhBook1.setData(book1);
            } else {
                gameHyhBook1.setVisibility(View.GONE);
            }
            if (book2 != null) {
                gameHyhBook2.setVisibility(View.VISIBLE);
                gameHyhBook2.setData(book2);
            } else {
                gameHyhBook2.setVisibility(View.GONE);
            }
            if (book3 != null) {
                gameHyhBook3.setVisibility(View.VISIBLE);
                gameHyhBook3.setData(book3);
            } else {
                gameHyhBook3.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The Read button delegates to the private doRead, which DownloadDialog's enter-read button
     * also calls.
     */
    @OnClick(R.id.btn_read)
    public void doRead(View v) {
        doRead();
    }

    /**
     * 根据书架及阅读历史确定是进行书架阅读还是跳转到阅读历史
     * 没有则跳转到目录
     */
    private void doRead() {
        // Nothing happens before a book is loaded, because the lookups below need the db id from
        // bookData.
        if (TextUtils.isEmpty(srcBookId) || bookData == null) {
            return;
        }
        RxUtil.IO2Main(e -> {
            // A shelf entry takes priority. A read record is checked only when the book is not on
            // the shelf.
            String dbId = bookData.getDbIdSafty();
            FavBook favBook = ShelfDataHelper.getFavBookById(dbId);
            if (favBook != null) {
                e.onNext(favBook);
            } else {
                // Read records are keyed by both the current account id and the db id, so another
                // account's history is not used.
                NovelReadRecord readRecord = XApp.getInstance().getDBHelper()
                        .readRecordDao()
                        .getReadRecord(AccountSyncService.getCurrentUserID(), dbId);
                if (readRecord != null) {
                    e.onNext(readRecord);
                } else {
                    // A plain exception here only means that neither a shelf entry nor a record
                    // was found. onError turns it into opening the directory.
                    e.onError(new Exception());
                }
            }
        }).subscribe(new EmptyObserver<Object>() {

            @Override
            public void onSubscribe(Disposable d) {
                showLoading("加载中...", d);
            }

            @Override
            public void onNext(Object obj) {
                dismissLoading();
                if (obj instanceof FavBook) {
                    FavBook favBook = (FavBook) obj;
                    // A shelf entry opens the reader in shelf mode, and a read record reopens the
                    // reader from that history.
                    startActivity(ReadActivity.InstanceForShelf(getApplicationContext(), favBook));
                } else if (obj instanceof NovelReadRecord) {
                    NovelReadRecord readRecord = (NovelReadRecord) obj;
                    startActivity(ReadActivity.InstanceForReadHistory(getApplicationContext(), readRecord));
                } else {
                    // Any other emitted type also falls back to the directory view.
                    startActivity(ReadActivity.InstanceForDirectory(getApplicationContext(), srcBookId));
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                // This runs on every error, including database failures, so the user always ends
                // up on the directory.
                startActivity(ReadActivity.InstanceForDirectory(getApplicationContext(), srcBookId));
            }
        });

    }

    /**
     * A paid book opens the download dialog and starts downloading. An unpaid book shows the
     * upgrade dialog. Nothing happens while bookData is still null.
     */
    @OnClick(R.id.btn_download)
    public void download() {
        if (TextUtils.isEmpty(srcBookId)) {
            return;
        }
        if (bookData != null) {
            if (PayUtil.isPayed(bookData.getDbIdSafty())) {
                showDownloadDialog();
            } else {
                TipDialogUtil.doShowUpgradeVIPDialog(this);
            }
        }
    }

    /**
     * Returns null when no service instance exists. DownloadDialog treats null the same as "not
     * downloading".
     */
    RemoteDownloadState getDownloadState(String bookId) {
        LocalDownloadManagerService service = LocalDownloadManagerService.Instance();
        if (service != null) {
            return service.getDownloadState(bookId);
        }
        return null;
    }

    /**
     * Runs on the main thread because of the subscription mode. It ignores messages once the
     * activity is destroyed, since updateView touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(Message msg) {
        if (AndroidP.isActivityDestroyed(this)){
            return;
        }
        switch (msg.what) {
            // what 273 carries a source id in obj and a chapter count in arg1. It applies only
            // when the id matches this page's srcBookId, and the count then decides whether
            // updateView picks the "gengxin" badge for a shelved, unfinished book.
            case 273: {
                String srcId = (String) msg.obj;
                int newChapterCount = msg.arg1;
                if (srcId != null && srcBookId != null && srcBookId.equals(srcId) && bookData != null) {
                    bookData.setNewChapterCount(newChapterCount);
                    updateView(bookData);
                }
            }
            break;
            // what 257 re-renders any loaded book. This activity posts it after shelf toggles and
            // download starts, so it also receives its own posts.
            case 257: {
                if (bookData != null) {
                    updateView(bookData);
                }
            }
            break;
            default:
        }
    }

    /**
     * Redraws the recommendations from the list already in memory, so the user gets a new random
     * pick without a network call.
     */
    @OnClick({R.id.iv_refresh, R.id.txt_change})
    public void onRefresh(View v) {
        ivRefresh.startAnimation(
                AnimationUtils.loadAnimation(XApp.getInstance().getApplicationContext(),
                        R.anim.anim_full_rotation_infinitely));
        doHyh();
        ivRefresh.clearAnimation();
    }


    /**
     * Entry point for each load: called from pull-to-refresh, onNewIntent and refresh. It resets
     * scroll and the recommendation area before each fetch.
     */
    @Override
    public void initData() {
        srcBookId = getIntent().getStringExtra("srcBookId");
        bookName = getIntent().getStringExtra("bookName");
        if (TextUtils.isEmpty(srcBookId)) {
            ToastUtil.showToast("参数错误");
            finish();
            return;
        }
        scrollView.scrollTo(0, 0);
        // The recommendation block stays hidden until loadRecommendBookList decides it has enough
        // books.
        vRecommend.setVisibility(View.GONE);
        RxUtil.<BookData>IO2Main(e -> {
            BookData data = BookUtil.loadBookForDetail(srcBookId);
            e.onNext(data);
        }).subscribe(new EmptyObserver<BookData>() {
            @Override
            public void onNext(BookData bookData) {
                dismissLoading();
                // Ends the pull-to-refresh spinner when this load was started by a pull.
                if (vContent.getState() == RefreshState.Refreshing) {
                    vContent.finishRefresh();
                }
                // A null result returns before anything is rendered.
                if (bookData == null) {
                    return;
                }
                setLoadViewEnable(false, false);
                updateView(bookData);
            }

            @Override
            public void onError(Throwable e) {
                if (vContent.getState() == RefreshState.Refreshing) {
                    vContent.finishRefresh();
                }
                // An offline or not-found book shows a dialog whose callback finishes the
                // activity. No error view is shown in that case.
                if (e != null && (e instanceof BookOffLineException || e instanceof NetErrorResourceNotFoundException)) {
                    TipDialogUtil.showBookOffLineTipDialog(NovelDetailActivity.this, srcBookId, "detail", () -> {
                        finish();
                    });
                    return;
                }
                ToastUtil.showToast(R.string.ss_hint_neterror_timeout);
                setLoadViewEnable(false, false);
                // refresh() hides this error view again before retrying.
                setErrorViewEnable(true, true);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The load view is shown as soon as the fetch starts, and the success path hides
                // it.
                setLoadViewEnable(true, false);
            }
        });
    }


    @Override
    public int getViewResId() {
        return R.layout.book_detail_info;
    }

    @Override
    public void initView() {
        // This placeholder title is replaced by the book title in onResume once bookData exists.
        mTitleBar.setMiddleText(R.string.hint_book_detail);
        mTitleBar.setLeftImageViewOnClickListener((v) -> {
            finish();
        });
        mTitleBar.setRightImageViewOnClickListener((v) ->
        {
            startActivity(MainActivity.Instance(this));
        });
        vContent.setEnableRefresh(true);
        // Pulling to refresh re-runs the full book load, not only the recommendations.
        vContent.setOnRefreshListener((refreshLayout) -> initData());
        vContent.setEnableLoadMore(false);
        // The content stays invisible until updateView runs for the first time, so an empty layout
        // is never shown.
        vContent.setVisibility(View.INVISIBLE);
        txtDownlad.setVisibility(View.GONE);
        // Paired with unregister in onDestroy. Without that pairing, the service would keep
        // calling a dead activity.
        LocalDownloadManagerService.register(this);
        initAdmobAD();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initData, because initData reads the extras through
        // getIntent(). Without it, the old book id would be loaded again.
        setIntent(intent);
        initData();

    }

    @Override
    public void refresh() {
        setErrorViewEnable(false, false);//重新刷新时需要关闭错误View，否则再次作出错误出来
        initData();
    }

    /**
     * The banner is made visible and loaded only when AdHelper allows the detail banner. Otherwise
     * it is set to GONE.
     */
    private void initAdmobAD() {
        if (!AdHelper.Instance().isShowDetilBannerAd()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
            mAdView = (XFBannerV2) findViewById(R.id.adView);
            mAdView.loadData();
        }
    }

    /**
     * Replaces the shared list contents rather than the list object, then draws. Null or empty
     * input hides the recommendation content instead.
     */
    private void initRecommendBooksView(List<?> books) {
        if (books == null || books.isEmpty()) {
            findViewById(R.id.v_recommend_content).setVisibility(View.GONE);
        } else {
            recommendLists.clear();
            recommendLists.addAll(books);
            vRecommendTitle.setVisibility(View.VISIBLE);
            doHyh();
        }
    }

    /**
     * Chooses a recommendation source from the server flag, fetches on an IO thread, and shows the
     * block only when at least three books come back. Nothing is fetched before bookData is set.
     */
    private void loadRecommendBookList() {
        if (bookData == null) {
            return;
        }
        RxUtil.<List<?>>IO2Main((e) -> {
            AppInfoDao appInfoDao = XApp.getInstance().getAppServerInfo();
            // Defaults to flag 1 (the overall list) when no server info is cached.
            int recommendFlag = 1;
            if (appInfoDao != null) {
                recommendFlag = appInfoDao.getRecommendFlag();
            }
            String ddbRecommendListId = "";
            // Flag 1 uses the server's list id or the helper's default. Flag 2 uses a category
            // list and falls back to the server's id when the category or its list id is empty.
            if (recommendFlag == 1) {
                //总推荐榜单
                ddbRecommendListId = appInfoDao != null ? appInfoDao.getRecommendLId() : XDataIDHelper.defaultRListId();

            } else if (recommendFlag == 2) {
                //分类推荐榜单
                ddbRecommendListId = XDataIDHelper.recommendBookListId(bookData.getCateName());
                if (TextUtils.isEmpty(ddbRecommendListId) || TextUtils.isEmpty(bookData.getCateName())) {
                    ddbRecommendListId = appInfoDao.getRecommendLId();
                }
            }
            // Flag 0 reads local recommendations for this book: cover-style entries first, then
            // text-tag entries when none have covers.
            if (recommendFlag == 0) {
                List<RecommendBook> books = new ArrayList<>();
                try {
                    books = XApp.getInstance().getDBHelper()
                            .recommendBookDao()
                            .queryRecommendBooksByDBIdWithCover(bookData.getDbIdSafty());
                    if (books == null || books.isEmpty()) {
                        books = XApp.getInstance().getDBHelper()
                                .recommendBookDao()
                                .queryRecommendBooksByDBIdWithTextTag(bookData.getDbIdSafty());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.onNext(books);
            } else {
                List books = new ArrayList<>();
                try {
                    // Any other flag reads the remote list with the chosen id and keeps only
                    // getResults(). A failure again yields an empty list.
                    books.addAll(DDBUtil.listBookData(ddbRecommendListId, ddbRecommendListId, null).getResults());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.onNext(books);
            }
        }).subscribe(new EmptyObserver<List<?>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Hands the subscription to the base activity, then shows the loading placeholder
                // in place of the content.
                storeDisposable(d);
                recommendLoadingView.setVisibility(View.VISIBLE);
                recommendContent.setVisibility(View.GONE);
            }

            @Override
            public void onNext(List<?> books) {
                if (books == null) {
                    vRecommend.setVisibility(View.GONE);
                    return;
                }
                recommendLoadingView.setVisibility(View.GONE);
                // Fewer than three books hides the whole section. For example, 2 books give GONE
                // and 3 books show the tags or slots.
                if (books.size() >= 3) {
                    vRecommend.setVisibility(View.VISIBLE);
                    recommendContent.setVisibility(View.VISIBLE);
                    initRecommendBooksView(books);
                } else {
                    vRecommend.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                vRecommend.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Renders one book and becomes the single owner of bookData. Shelf membership is read before
     * the field is assigned and is used only for this render's button and badge.
     */
    private void updateView(BookData data) {
        String srcId = data.getDbIdSafty();
        boolean isFav = ShelfDataHelper.isFavBook(srcId);
        this.bookData = data;
        // The options menu refuses to build while bookData is null, so it must be rebuilt now that
        // the book exists.
        invalidateOptionsMenu();
        vContent.setVisibility(View.VISIBLE);
        XMViewUtil.setText(txtName, data.getTitle());
        XMViewUtil.setText(txtAuthor, data.getAuthor());
        String briefStr = data.getBrief();
        // The brief goes through both formatters before display.
        briefStr = BaseBookContentFetcher.formatBrief(briefStr);
        briefStr = ContentUtils.formatParagraph(briefStr);
        XMViewUtil.setText(txtBrief, briefStr);

        // Word count is shown only when it is positive. Zero or a negative value hides the label
        // and the value together.
        if (data.getWords() > 0) {
            txtWordsHint.setVisibility(View.VISIBLE);
            txtWords.setVisibility(View.VISIBLE);
            XMViewUtil.setText(txtWords, "" + data.getWords());
        } else {
            txtWordsHint.setVisibility(View.GONE);
            txtWords.setVisibility(View.GONE);
        }
        String cateName = data.getCateName();
        // A missing category falls back to a fixed category name, so the "category" line is never
        // blank.
        if (TextUtils.isEmpty(cateName)) {
            cateName = "都市言情";
        }
        XMViewUtil.setText(txtOther, "类别：" + cateName);
        XMViewUtil.setText(txtOther1, "状态：" + (data.isFinished() ? "已完结" : "连载中"));
        XMViewUtil.setCoverData(ivCover, data.getCover(), R.drawable.ic_default_cover);
        findViewById(R.id.v_dir).setVisibility(View.VISIBLE);
        findViewById(R.id.v_dir_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.txt_dir).setOnClickListener((v) -> {
            startActivity(BookIndexActivity.Instance(getApplicationContext(), srcBookId, data.getTitle(), null));
        });
        long lastUpdateTime = data.getLastUpdateTime();
        if (lastUpdateTime > 0) {
            // Only 10- or 13-digit values are treated as timestamps. For example, 1234567890 has
            // 10 digits and becomes 1234567890000 ms, 1234567890123 is used as it is, and 12345
            // hides the line.
            if (String.valueOf(lastUpdateTime).length() == 10 || String.valueOf(lastUpdateTime).length() == 13) {
                boolean isT = AppSettings.getInstance().isTransLanMode();
                long timeStamp = lastUpdateTime;
                // 10 位为秒级时间戳，转换为毫秒
                if (String.valueOf(lastUpdateTime).length() == 10) {
                    timeStamp = lastUpdateTime * 1000;
                }
                String formatDate = DateFormatUtil.formatChineseShort(timeStamp);
                String datetime;
                // When AppSettings reports trans-language mode, the whole HTML string, not just
                // the date, passes through ContentUtils.s2t.
                if (isT) {
                    datetime = ContentUtils.s2t("最近更新:<font color=#e5262a>" + formatDate + "</font>");
                } else {
                    datetime = "最近更新:<font color=#e5262a>" + formatDate + "</font>";
                }
                XMViewUtil.setText(txtUpdateDate,
                        AndroidP.fromHtml(datetime));
                txtUpdateDate.setVisibility(View.VISIBLE);
            } else {
                txtUpdateDate.setVisibility(View.GONE);
            }
        } else {
            txtUpdateDate.setVisibility(View.GONE);
        }

        TextView addToFav = (TextView) findViewById(R.id.btn_add_fav);
        // Badge rule: a finished book always shows "wanben". An unfinished shelved book shows
        // "gengxin" when its new chapter count is non-zero and "lianzai" otherwise. An unfinished
        // unshelved book shows "lianzai".
        int statusTipResId = R.drawable.ft_read_book_status_wanben;
        if (isFav) {
            addToFav.setSelected(true);
            if (!data.isFinished()) {
                if (data.getNewChapterCount() != 0) {
                    statusTipResId = R.drawable.ft_read_book_status_gengxin;
                } else {
                    statusTipResId = R.drawable.ft_read_book_status_lianzai;
                }
            }
            ivBookWriteStatusTip.setImageResource(statusTipResId);
            addToFav.setBackgroundResource(R.drawable.xw_button_bg_4);
            XMViewUtil.setText(addToFav, getResources().getString(R.string.xw_hint_delete_to_fav));
        } else {
            addToFav.setSelected(false);
            if (!data.isFinished()) {
                statusTipResId = R.drawable.ft_read_book_status_lianzai;
            }
            ivBookWriteStatusTip.setImageResource(statusTipResId);
            addToFav.setBackgroundResource(R.drawable.xw_button_bg_2);
            XMViewUtil.setText(addToFav, getResources().getString(R.string.xw_hint_add_to_fav));
        }
        // The listener checks shelf membership again on the IO thread, so it acts on the current
        // state rather than on isFav from render time. It emits true after a delete and false
        // after an add.
        addToFav.setOnClickListener((v) -> {
            if (!TextUtils.isEmpty(srcBookId) && bookData != null) {
                RxUtil.<Boolean>IO2Main(e -> {
                    if (ShelfDataHelper.isFavBook(srcId)) {
                        try {
                            ShelfDataHelper.deleteBook(srcId);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // A failed delete or add is sent to onError, which shows a failure
                            // toast and changes no buttons.
                            e.onError(e1);
                            return;
                        }
                        e.onNext(true);
                    } else {
                        try {
                            ShelfDataHelper.createOrUpdateFavBook(FavBook.createFromFullBook(data));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            e.onError(e1);
                            return;
                        }
                        e.onNext(false);
                    }
                }).subscribe(new EmptyObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading("操作中...", d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        ToastUtil.showToast("操作失败");
                    }

                    @Override
                    public void onNext(Boolean isDelete) {
                        dismissLoading();
                        // Updates the button and badge directly with the same rule as above,
                        // without waiting for the re-render. The "gengxin" badge can appear only
                        // after an add, because a removed book is no longer shelved.
                        if (isDelete) {
                            ToastUtil.showToast("《" + data.getTitle() + "》" + getResources().getString(R.string.xw_hint_delete_to_fav_success));
                            addToFav.setSelected(false);
                            int statusTipResId = R.drawable.ft_read_book_status_lianzai;
                            if (data.isFinished()) {
                                statusTipResId = R.drawable.ft_read_book_status_wanben;
                            }
                            ivBookWriteStatusTip.setImageResource(statusTipResId);
                            addToFav.setBackgroundResource(R.drawable.xw_button_bg_2);
                            XMViewUtil.setText(addToFav, getResources().getString(R.string.xw_hint_add_to_fav));
                        } else {
                            addToFav.setSelected(true);
                            int statusTipResId = R.drawable.ft_read_book_status_lianzai;
                            if (data.isFinished()) {
                                statusTipResId = R.drawable.ft_read_book_status_wanben;
                            } else if (data.getNewChapterCount() != 0) {
                                statusTipResId = R.drawable.ft_read_book_status_gengxin;
                            }
                            ivBookWriteStatusTip.setImageResource(statusTipResId);
                            addToFav.setBackgroundResource(R.drawable.xw_button_bg_4);
                            XMViewUtil.setText(addToFav, getResources().getString(R.string.xw_hint_delete_to_fav));
                            ToastUtil.showToast("《" + data.getTitle() + "》" + getResources().getString(R.string.xw_hint_title_add_fav_success));
                        }
                        // Posting what 257 sends control back through handleMessage to updateView,
                        // which recomputes the shelf state and reloads the recommendations.
                        EventBus.getDefault().post(Message.obtain(null, 257));
                    }
                });
            }
        });

        // The recommendations are reloaded on every render, including the re-renders caused by 257
        // and 273 messages.
        loadRecommendBookList();
    }

    /**
     * Sets the download button's label by the book's paid state. It returns early when the
     * activity is destroyed or no book is loaded.
     */
    private void updateDownloadButtonView() {
        if (AndroidP.isActivityDestroyed(this) || bookData == null || TextUtils.isEmpty(srcBookId)) {
            return;
        }

        if (PayUtil.isPayed(bookData.getDbIdSafty())) {
            XMViewUtil.setText(txtDownlad, getResources().getString(R.string.xw_download_offline_free));
        } else {
            XMViewUtil.setText(txtDownlad, String.format(getResources().getString(R.string.xw_download_offline_pay)));
        }
    }

    /**
     * Returns false until a book is loaded, and the invalidateOptionsMenu call in updateView
     * causes this to run again. The share text joins the book title with a tip formatted from the
     * package name and the app name.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (TextUtils.isEmpty(srcBookId) || bookData == null) {
            return false;
        }
        try {
            getMenuInflater().inflate(R.menu.ft_book_detail, menu);
            ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.ab_share));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "读《" + bookData.getTitle() + "》" +
                            String.format(
                                    getResources().getString(R.string.ft_share_book_tip), PApp.getApp().getPackageName(),
                                    XApp.getInstance().getString(R.string.app_name)));
            if (mShareActionProvider != null) {
                mShareActionProvider.setShareIntent(shareIntent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean fitsImmersion() {
        return false;
    }

    /**
     * The selected state of the toggle means "expanded": two lines with a down arrow when
     * collapsed, up to 100 lines with an up arrow when expanded. The state flips after the views
     * are updated.
     */
    @OnClick(R.id.txt_more)
    public void moreBrief(View view) {
        TextView moreView = (TextView) view;
        if (moreView.isSelected()) {
            ((ImageView) findViewById(R.id.iv_indicator)).setImageResource(R.drawable.ic_read_arrow_down);
            txtBrief.setMaxLines(2);
            moreView.setText(R.string.xw_open_more_brief);
        } else {
            txtBrief.setMaxLines(100);
            moreView.setText(R.string.xw_show_short_brief);
            ((ImageView) findViewById(R.id.iv_indicator)).setImageResource(R.drawable.ic_read_arrow_up);
        }
        moreView.setSelected(!moreView.isSelected());
    }

    /**
     * Builds a bottom-anchored, full-width upgrade prompt. Its OK button opens the subscription
     * pay screen and cancel only dismisses. The dialog is shown only when the activity is not
     * destroyed.
     */
    private void showUpgradeVIPTipDialog(Activity Instance) {
        final Dialog dialog = new Dialog(Instance, R.style.dialog_noboder);
        View view = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.xw_upgrade_vip_dilaog, null);

        dialog.setContentView(view,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(XPayActivity.InstanceForSub(getApplicationContext()));
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView txtTip = (TextView) view.findViewById(R.id.txt_tip);
        txtTip.setText(AndroidP.fromHtml(String.format(getResources().getString(R.string.xw_title_upgrade_vip_tip))));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        // Sets the width to the display width so the sheet spans the screen. Height stays
        // wrap-content from the content params.
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(params);
        if (!AndroidP.isActivityDestroyed(this)) {
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.onResume();
        }
        if (bookData != null) {
            // The title switches to the book name once loaded. Before that, the placeholder title
            // is restored.
            mTitleBar.setMiddleText(bookData.getTitle());
        } else {
            mTitleBar.setMiddleText(R.string.hint_book_detail);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters EventBus first so that no 257 or 273 message reaches a destroyed activity
        // during teardown.
        EventBus.getDefault().unregister(this);
        if (mAdView != null) {
            mAdView.onDestroy();
        }
        mAdView = null;
        if (appRepo != null) {
            appRepo.clean();
        }
        try {
            // Errors while dismissing are swallowed, and the field is always cleared in finally,
            // so the dialog is not held after destroy.
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            downloadDialog = null;
        }
        // Matches the register call in initView.
        LocalDownloadManagerService.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDownloadStateChanged(final String bookId, final int process, final int max) {
        // The cheap checks run on the calling thread before posting. The posted block checks
        // destruction again, because the activity may be destroyed before it runs.
        if (AndroidP.isActivityDestroyed(this) || bookData == null || TextUtils.isEmpty(bookId)) {
            return;
        }

        runOnUiThread(() -> {
            if (AndroidP.isActivityDestroyed(this)) {
                return;
            }
            // Updates for other books are ignored. Only a visible dialog is updated.
            if (bookId.equals(bookData.getDbIdSafty())) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    // A process value of 0 or less puts the dialog in its "waiting" state and does
                    // not compute a percentage.
                    downloadDialog.updateProgress(process <= 0, process, max);
                }
            }
        });
    }

    @Override
    public void onDownloadDeleted(String bookId) {

    }

    @Override
    public void onDownloadStateFinished(final String bookId, final boolean suc) {
        if (AndroidP.isActivityDestroyed(this) || bookData == null || TextUtils.isEmpty(bookId)) {
            return;
        }

        runOnUiThread(() -> {
            if (AndroidP.isActivityDestroyed(this)) {
                return;
            }
            // As with progress, only this book's result is passed on, and only to a showing
            // dialog.
            if (bookId.equals(bookData.getDbIdSafty())) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.onFinished(suc);
                }
            }
        });
    }

    /**
     * Replaces any open dialog with a new one that reads its starting progress from the service,
     * shows it, and then starts the download.
     */
    public void showDownloadDialog() {
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            downloadDialog = null;
        }
        downloadDialog = new DownloadDialog(this);
        downloadDialog.show();
        downloadBook();
    }

    /**
     * Makes sure the book is on the shelf before downloading. Shelf errors are only logged and
     * true is always emitted, so the download starts even if the add failed.
     */
    private void downloadBook() {
        RxUtil.<Boolean>IO2Main((e) -> {
            try {
                if (bookData != null) {
                    if (!ShelfDataHelper.isFavBook(bookData.getDbIdSafty())) {
                        ShelfDataHelper.createOrUpdateFavBook(FavBook.createFromFullBook(bookData));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.onNext(true);
        }).subscribe(new EmptyObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading("初始化中...", d);
            }

            @Override
            public void onNext(Boolean value) {
                dismissLoading();
                LocalDownloadManagerService service = LocalDownloadManagerService.Instance();
                if (service != null && bookData != null) {
                    // No download starts when the service has no instance. The 257 message is
                    // still posted, so the shelf button re-renders.
                    service.startDownloadBook(bookData.getDbIdSafty(), bookData.getSrcId());
                }
                EventBus.getDefault().post(Message.obtain(null, 257));
            }
        });


    }

    /**
     * A non-static inner dialog. It reads the activity's bookData and window manager, so it must
     * be built only after a book is loaded, as download() ensures.
     */
    private class DownloadDialog extends Dialog {
        TextView progressText;
        ProgressBar progressBar;

        DownloadDialog(NovelDetailActivity Instance) {
            super(Instance, R.style.dialog_noboder);
            init();
        }

        private void init() {
            final DownloadDialog dialog = this;
            View view = LayoutInflater.from(XApp.getInstance().getApplicationContext())
                    .inflate(R.layout.xw_download_book_dialog, null);

            dialog.setContentView(view,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Enter-read closes the dialog and then uses the same shelf, history and directory
            // choice as the Read button.
            view.findViewById(R.id.btn_enter_read).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        dismiss();
                    }
                    doRead();
                }
            });
            progressText = (TextView) view.findViewById(R.id.txt_download_persent);
            progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
            // Anchors the dialog to the bottom at full display width, the same layout as the
            // upgrade prompt.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setWindowAnimations(R.style.dialog_noboder);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            params.width = getWindowManager().getDefaultDisplay().getWidth();
            window.setAttributes(params);

            // The first view comes from the service's current snapshot. For example, process 3
            // with max 12 shows 300 / 12 = 25 percent and "3/12".
            RemoteDownloadState downloadState = getDownloadState(bookData.getDbIdSafty());
            if (downloadState != null && downloadState.isDownloading()) {
                int maxProgress = downloadState.getMax();
                // A max below 1 is replaced with 100 to avoid dividing by zero. For example,
                // process 45 with max 0 becomes 45/100 and shows 45 percent.
                if (maxProgress < 1) {
                    maxProgress = 100;
                }
                int persent = (downloadState.getProcess() * 100) / maxProgress;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(persent);
                XMViewUtil.setText(progressText, "下载进度：" + downloadState.getProcess() + "/" + maxProgress + "章");

            } else {
                XMViewUtil.setText(progressText, "等待下载中...");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(0);
            }
        }

        /**
         * Called from onDownloadStateChanged on the UI thread. When not starting, it uses the same
         * percentage and zero-max rule as init. The chapter text shows the adjusted max, so a max
         * of 0 is shown as 100.
         */
        void updateProgress(final boolean isStarting, int process, int maxProgress) {
            if (!isStarting) {
                if (maxProgress < 1) {
                    maxProgress = 100;
                }
                int persent = (process * 100) / maxProgress;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(persent);
                XMViewUtil.setText(progressText, "下载进度：" + process + "/" + maxProgress + "章");
            } else {
                XMViewUtil.setText(progressText, "等待下载中...");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(0);
            }
        }

        /**
         * Success sets the bar to 100 and shows a completion toast, and failure shows a failure
         * toast. The dialog is dismissed in both cases, with dismissal errors only logged.
         */
        void onFinished(boolean isSuccess) {
            if (isSuccess) {
                ToastUtil.showToast("下载完成. . . ");
                progressBar.setProgress(100);
            } else {
                ToastUtil.showToast("下载失败");
            }
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
