/*
 * Shows up to three recommended books after reading, along with a banner ad and a button that
 * redraws the picks from the same results. initData reads the launch extras, sets the title,
 * starts the ad and calls loadData. loadData picks either a local-database source or a remote
 * book-list source from the server config and delivers one list to onDataLoaded, keeping a copy in
 * recommendBooks so that doChange can redraw without reloading. onPause, onResume and onDestroy
 * pass lifecycle events on to the banner.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.base.BaseFragmentActivity;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ListUtil;
import com.app.base.utils.LogUtil;
import com.app.base.vo.ListBook;
import com.aws.dao.ListBookDao;
import com.aws.dao.xdata.AppInfoDao;
import com.aws.dao.xdata.XDataIDHelper;
import com.aws.ddb.DDBUtil;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.milevia.ad.AdHelper;
import com.milevia.db.RecommendBook;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.store.BaseBookItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.mx.ad.v2.FeedAdCallback;
import org.mx.ad.v2.FeedBannerAdView;

public class ReadRecommendActivity extends BaseFragmentActivity implements FeedAdCallback {
    String bookDbId;
    String categoryName;
    FeedBannerAdView bannerAdView;
    @BindView(R.id.l_recommend)
    View vRecommendContent;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.v_base_book_1)
    public BaseBookItemView bookItemView1;
    @BindView(R.id.v_base_book_2)
    public BaseBookItemView bookItemView2;
    @BindView(R.id.v_base_book_3)
    public BaseBookItemView bookItemView3;
    @BindView(R.id.v_base_book_4)
    public BaseBookItemView bookItemView4;
    @BindView(R.id.v_base_book_5)
    public BaseBookItemView bookItemView5;

    @BindView(R.id.ad_container)
    ViewGroup vAdRoot;
    private List<Object> recommendBooks = new ArrayList<>();

    /**
     * The extra keys set here must match the ones read back in initData and onNewIntent. CLEAR_TOP
     * removes any activities above an existing instance of this one in the task.
     */
    public static Intent Instance(Context context, String bookDbId, String srcId, String cateName, boolean endFlag) {
        Intent intent = new Intent(context, ReadRecommendActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("srcBookId", srcId);
        intent.putExtra("cateName", cateName);
        intent.putExtra("endFlag", endFlag);
        intent.putExtra("dbId", bookDbId);
        return intent;
    }

    @Override
    public int getViewResId() {
        return R.layout.ss_read_over_recommend_act;
    }

    AppRepo appRepo = new AppRepo();

    private void loadData() {
        Observable<List<?>> observable = RxUtil.IO2Main(new ObservableOnSubscribe<List<?>>() {
            @Override
            public void subscribe(ObservableEmitter<List<?>> emitter) {
                AppInfoDao config = XApp.getInstance().getAppServerInfo();
                // Without server config, the flag defaults to 1.
                int recommendFlag = config != null ? config.getRecommendFlag() : 1;
                String recommendLId = "";
                switch (recommendFlag) {
                    case 1:
                        recommendLId = config != null ? config.getRecommendLId() : XDataIDHelper.defaultRListId();
                        break;
                    case 2:
                        // Flag 2 picks a list by the book's category. If either the category or
                        // the derived id is empty, it falls back to the configured list id.
                        recommendLId = XDataIDHelper.recommendBookListId(categoryName);
                        if (TextUtils.isEmpty(recommendLId) || TextUtils.isEmpty(categoryName)) {
                            recommendLId = config.getRecommendLId();
                        }
                        break;
                }
                // flag 0 reads the local database, any other flag reads the remote book list
                if (recommendFlag == 0) {
                    List<RecommendBook> books = new ArrayList<>();
                    try {
                        // Books are looked up by the database id from the intent. Any failure is
                        // only printed, and the empty list is still emitted, so onNext still
                        // dismisses the loading indicator.
                        books = XApp.getInstance().getDBHelper().recommendBookDao().queryRecommendBooksByDBIdWithCover(bookDbId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    emitter.onNext(books);
                } else {
                    List<Object> books = new ArrayList<>();
                    try {
                        // Remote failures are caught the same way, so an empty list is emitted
                        // instead of an error.
                        books.addAll(DDBUtil.listBookData(recommendLId, recommendLId, null).getResults());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    emitter.onNext(books);
                }
            }
        });

        observable.subscribe(new EmptyObserver<List<?>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The loading indicator is given the subscription's Disposable.
                showLoading(R.string.txt_loading, d);
            }

            @Override
            public void onNext(List<?> bookDaos) {
                dismissLoading();
                // recommendBooks keeps its own copy because onDataLoaded removes items from the
                // list it is handed.
                recommendBooks.clear();
                recommendBooks.addAll(bookDaos);
                onDataLoaded(bookDaos);
            }
        });
    }

    /**
     * Fills the first three book slots from the head of the list, one item per slot, removing each
     * item as it goes, and hides any slot left without an item. For example, a two-item list shows
     * slots 1 and 2 and hides slot 3. The list passed in is consumed, and an empty list leaves
     * vRecommendContent at its previous visibility.
     */
    private void onDataLoaded(List<?> data) {
        dismissLoading();
        List<?> bookDaos = data;
        // The list goes through ListUtil.randList before the first three items are taken, so which
        // books appear depends on what that call does to the order.
        ListUtil.randList(bookDaos);
        Object dao;
        if (bookDaos.size() > 0) {
            vRecommendContent.setVisibility(View.VISIBLE);
            bookItemView1.setVisibility(View.VISIBLE);
            dao = bookDaos.remove(0);
            // Each item is routed to the setData overload for its runtime type. An item of any
            // other type leaves the slot visible with whatever it showed before.
            if (dao instanceof ListBookDao) {
                bookItemView1.setData((ListBookDao) dao);
            } else if (dao instanceof ListBook) {
                bookItemView1.setData((ListBook) dao);
            } else if (dao instanceof RecommendBook) {
                bookItemView1.setData((RecommendBook) dao);
            }
        } else {
            bookItemView1.setVisibility(View.GONE);
        }

        if (bookDaos.size() > 0) {
            bookItemView2.setVisibility(View.VISIBLE);
            dao = bookDaos.remove(0);
            if (dao instanceof ListBookDao) {
                bookItemView2.setData((ListBookDao) dao);
            } else if (dao instanceof ListBook) {
                bookItemView2.setData((ListBook) dao);
            } else if (dao instanceof RecommendBook) {
                bookItemView2.setData((RecommendBook) dao);
            }
        } else {
            bookItemView2.setVisibility(View.GONE);
        }

        if (bookDaos.size() > 0) {
            bookItemView3.setVisibility(View.VISIBLE);
            dao = bookDaos.remove(0);
            if (dao instanceof ListBookDao) {
                bookItemView3.setData((ListBookDao) dao);
            } else if (dao instanceof ListBook) {
                bookItemView3.setData((ListBook) dao);
            } else if (dao instanceof RecommendBook) {
                bookItemView3.setData((RecommendBook) dao);
            }
        } else {
            bookItemView3.setVisibility(View.GONE);
        }
        // Slots 4 and 5 are hidden on every call, whatever the list size.
        bookItemView4.setVisibility(View.GONE);
        bookItemView5.setVisibility(View.GONE);
    }

    @OnClick(R.id.txt_change)
    public void doChange() {
        // Passes a fresh copy so the removals in onDataLoaded do not drain the cached results;
        // each press redraws from the full set.
        List<Object> books = new ArrayList<>();
        books.addAll(recommendBooks);
        onDataLoaded(books);
    }

    @Override
    public void initData() {
        // Strings come back through getSerializableExtra because String is Serializable; a missing
        // extra yields null.
        String bookId = (String) getIntent().getSerializableExtra("srcBookId");
        this.bookDbId = (String) getIntent().getSerializableExtra("dbId");
        this.categoryName = (String) getIntent().getSerializableExtra("cateName");
        boolean endFlag = getIntent().getBooleanExtra("endFlag", false);
        // endFlag decides which end-of-reading message the title shows.
        if (endFlag) {
            txtTitle.setText(R.string.bl_hint_read_over_tip);
        } else {
            txtTitle.setText(R.string.wm_hint_tip_read_end);
        }

        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The content stays hidden until onDataLoaded receives a non-empty list.
        vRecommendContent.setVisibility(View.GONE);
        mTitleBar.setMiddleText("您可能喜欢");
        initAdmobAD();
        loadData();
    }

    /**
     * Shows the banner only when AdHelper allows it and otherwise collapses the container. When it
     * is shown, the banner is added at full width, this activity is registered for load results,
     * and an ad is requested.
     */
    private void initAdmobAD() {
        boolean showBoolean = AdHelper.Instance().isShowReadBannerAd();
        LogUtil.e("XREAD", "initReadAdmobAD:" + showBoolean);
        if (!showBoolean) {
            vAdRoot.setVisibility(View.GONE);
            return;
        }
        vAdRoot.setVisibility(View.VISIBLE);
        String id = XApp.getInstance().getResources().getString(R.string.feed_small_main_v2);
        bannerAdView = new FeedBannerAdView(this, id);
        vAdRoot.addView(bannerAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bannerAdView.addCallback(this);
        bannerAdView.loadAd(1);
    }

    @Override
    public void onFeedAdDataLoaded(UnifiedNativeAd ad) {
        // bannerAdView is null when ads are disabled or after onDestroy, hence the check.
        if (bannerAdView != null) {
            bannerAdView.render();
        }
    }

    @Override
    public void onFeedAdDataFailed(int reason) {
        // A failed load hides the whole ad area rather than leaving blank space.
        vAdRoot.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        setTitleBarEnable(true);
        mTitleBar.hideRightView();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner and the repository before the base class tears the activity down.
        if (bannerAdView != null) {
            bannerAdView.onDestroy();
        }
        bannerAdView = null;
        if (appRepo != null) {
            appRepo.clean();
        }
        appRepo = null;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Looks up the title view again rather than using the bound field. Only its visibility
        // follows the new intent's endFlag; the other extras are not re-read here.
        TextView txtTitle = findViewById(R.id.txt_title);
        boolean endFlag = intent.getBooleanExtra("endFlag", false);
        txtTitle.setVisibility(endFlag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        // Banner pause and resume follow the activity's lifecycle.
        if (bannerAdView != null) bannerAdView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (bannerAdView != null) bannerAdView.onResume();
        super.onResume();
    }
}
