/*
 * Runs the book search screen: a keyword typed, picked from history or passed in the intent is
 * converted by ContentUtils.t2s, saved as a search record and expanded by
 * SearchKeyUtil.buildSearchKey into a queue of candidate keys. searchFor runs on the app executor
 * and pages through one query helper at a time, first over the "searchbook" index and then over
 * "tagsbook". When nothing is found it falls back to recommended books behind a leading null tip
 * row. Each result batch reaches fillList on the callback, which also closes the refresh layout's
 * load-more state. queryHelper, dstSearchKeys and dstTagKeys are shared between the UI thread and
 * the background callable, so initSearch must reset them before the first searchFor of a new
 * keyword. In parallel, loadDataAsync fills the history tag panel and the recommendation list.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.aws.bb.IS3BaseBook;
import com.aws.bb.S3BaseBook;
import com.aws.bb.hashkey_util;
import com.aws.dao.S3DBMapper;
import com.aws.ddb.query.DDBPageQueryHelper;
import com.bumptech.glide.Glide;
import com.fenrivex.glide.GlideUtils;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.library.radiusview.RadiusTextView;
import com.nex3z.flowlayout.FlowLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.ss.base.mvp.BaseActivity;

import braletro.dataloader.LoadDataHelper;
import braletro.widget.OnTextChangeListener;
import braletro.widget.PowerEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import lib.common.KeyBoardUtil;
import lib.common.SearchKeyUtil;
import lib.common.activity.StatusBarCompat;
import lib.common.bean.RecommendBook;
import lib.common.bean.SearchRecord;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.utils.ContentUtils;
import lib.common.utils.ToastUtil;
import lib.common.widget.MAdapter;
import lib.common.widget.XMViewUtil;

import org.mx.ad.XFBanner;

public class DoSearchActivity extends BaseActivity {
    /**
     * Time-seeded generator shared by every MasonryView for its random text size and colour.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Palette used as keyword text colours in MasonryView.setData; one entry is picked at random
     * for each bind.
     */
    private static int[] bgColorList = new int[]{
            0xFF660000,
            0xFF330099,
            0xFF009900,
            0xFF006600,
            0xFFCC9900,
            0xFFFF00CC,
            0xFF990000
    };
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.RefreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.EditText)
    PowerEditText mEditText;
    @BindView(R.id.search)
    TextView mSearch;
    @BindView(R.id.iv_delete_search)
    View mClear;
    @BindView(R.id.recommend_RecyclerView)
    RecyclerView mRcommRecyclerView;
    @BindView(R.id.recommend_freshlayout)
    SmartRefreshLayout mRcommRefreshLayout;
    @BindView(R.id.HisPanel)
    View mHisPanel;
    /**
     * Cursor of the currently open paged query. Null means no query is open, so the next searchFor
     * moves on to the next queued key; initSearch sets it to null to restart from the first key.
     */
    DDBPageQueryHelper queryHelper;
    private XFBanner mAdView;
    private View vAdRoot;
    private boolean bShowBannerAD;
    /**
     * Holds the intent extra at first, then the converted keyword of the latest search.
     */
    private String searchKey;
    /**
     * In-memory search history, kept newest first by initSearch and shown as tags by
     * initSearchRecordsView.
     */
    private List<SearchRecord> searchKeys = new ArrayList<SearchRecord>();
    private List<S3BaseBook> searchResult = new ArrayList<S3BaseBook>();
    protected SearchResultAdapter searchResultAdapter;
    protected RecommendResultAdapter recommendResultAdapter;
    FlowLayout historyFlowLayout;
    /**
     * The IME search key runs the same path as the search button and consumes the event; any other
     * action returns false so the default handling still runs.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    clickSearch();
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP removes activities
     * stacked above an existing instance in the task.
     */
    public static Intent Instance(Context context) {
        Intent intent = new Intent(context, DoSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The extra is added only for a non-empty key, so initData reads null and starts no search
     * when none is given.
     */
    public static Intent Instance(Context context, String searchKey) {
        Intent intent = new Intent(context, DoSearchActivity.class);
        if (!TextUtils.isEmpty(searchKey)) {
            intent.putExtra("searchKey", searchKey);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The second argument is true when more pages or keys remain. During a user-triggered
     * load-more only that state is closed, marked as no more data when false. On a first page the
     * loading dialog is hidden, the list is shown and the no-more flag is set directly.
     */
    private void fillList(List<S3BaseBook> novels, boolean isReFreshLayoutLoding) {

        if (mRefreshLayout.getState() == RefreshState.Loading) {
            if (isReFreshLayoutLoding == false) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else {
            dismissLoading();
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setNoMoreData(!isReFreshLayoutLoding);
        }

        // A null first item marks the no-result batch (tip row plus recommendations). The adapter
        // is cleared first so the tip sits at position 0, where getItemViewType maps null to type
        // 0.
        if (novels != null && !novels.isEmpty()) {
            if (novels.get(0) == null) {
                searchResultAdapter.clear();
            }
        }

        // The batch may be an empty list when a later page finds nothing; the load-more state is
        // still closed above.
        searchResultAdapter.addAll(novels);
        searchResultAdapter.notifyDataSetChanged();
    }

    /**
     * While results are shown the button reads "取消", and a click only empties the box, which fires
     * the text listener that restores "搜索". Otherwise it searches the typed text, then the hint,
     * and shows a toast if both are blank.
     */
    @OnClick(R.id.search)
    public void clickSearch() {
        if (mSearch.getText().toString().equals("取消")) {
            mEditText.setText("");
            return;
        }
        CharSequence hkey = mEditText.getHint();
        Editable kw = mEditText.getText();
        // Blankness is tested on the trimmed text, but the untrimmed text is what gets searched.
        if (kw != null && !TextUtils.isEmpty(kw.toString().trim())) {
            initSearch(kw.toString());
        } else if (hkey != null && !TextUtils.isEmpty(hkey.toString().trim())) {
            initSearch(hkey.toString());
        } else {
            ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.ss_hint_search_kw_tip));
        }
    }

    /**
     * Recommendations arrive as one batch, so load-more is always closed or marked as having no
     * more data.
     */
    private void initRecommendView(List<S3BaseBook> novels) {
        if (mRcommRefreshLayout.getState() == RefreshState.Loading) {
            mRcommRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mRcommRefreshLayout.setVisibility(View.VISIBLE);
            mRcommRefreshLayout.setNoMoreData(true);
        }
        recommendResultAdapter.addAll(novels);
        recommendResultAdapter.notifyDataSetChanged();
    }

    /**
     * An empty list hides the whole history panel. Otherwise the tags are removed and rebuilt from
     * scratch, so repeated calls do not duplicate them.
     */
    private void initSearchRecordsView(List<SearchRecord> searchRecords) {
        if (searchRecords.isEmpty()) {
            mHisPanel.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams lp;
            View view;
            historyFlowLayout.removeAllViews();
            mHisPanel.setVisibility(View.VISIBLE);

            // One listener serves every tag and reads the record text from the view's tag.
            // Newline, carriage-return, tab and backspace characters are stripped and the text is
            // cut to 15 characters. For example, a 20-character record searches its first 15, and
            // that text is also placed in the box.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String txt = v.getTag().toString();
                    txt = txt.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").replaceAll("\b", "");
                    if (txt.length() > 15) {
                        txt = txt.substring(0, 15);
                    }
                    mEditText.setText(txt);
                    mEditText.setSelection(mEditText.getText().length());
                    initSearch(txt);
                }
            };
            for (int i = 0; i < searchRecords.size(); i++) {
                // The item is inflated without a parent, so wrap-content params are passed
                // explicitly when it is added to the flow layout.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ss_tag_view_item, null);
                RadiusTextView tagView = (RadiusTextView) view.findViewById(R.id.tag_view);
                tagView.setTag(searchRecords.get(i).val);
                XMViewUtil.setText(tagView, searchRecords.get(i).val);
                tagView.getDelegate().setTextColor(0xFF66BBFF);
                tagView.getDelegate().setStrokeColor(0xFF66BBFF);
                tagView.setTextSize(16);
                tagView.setOnClickListener(listener);
                historyFlowLayout.addView(view, lp);
            }
        }
    }

    /**
     * Reads the banner flag from app config. When it is off the container is hidden and mAdView
     * stays null, so the lifecycle forwards below skip the banner.
     */
    private void initAdmobAD() {
        bShowBannerAD = XApp.getInstance().getAppConfig().isShowSearchBannerAd();
        vAdRoot = findViewById(R.id.ad_container);
        if (!bShowBannerAD) {
            vAdRoot.setVisibility(View.GONE);
            return;
        } else {
            mAdView = findViewById(R.id.adView);
            vAdRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // The banner is only found when the config flag is on, hence the null checks in each
        // lifecycle forward.
        if (mAdView != null) {
            mAdView.onResume();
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
        if (mAdView != null) {
            mAdView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Sets up the toolbar, the search box listeners, both lists and their adapters. The back arrow
     * simply finishes the activity.
     */
    @Override
    public void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.ss_hint_hot_search_title);
        setSupportActionBar(mToolbar);
        // Wrapped so that a failure enabling the up arrow does not stop the rest of the setup.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        StatusBarCompat.compat(this);

        mEditText.setOnEditorActionListener(onEditorActionListener);
        // Any edit hides the result list, resets the button label to "搜索" and refreshes the result
        // adapter.
        mEditText.setOnTextChangeListener(new OnTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                mRefreshLayout.setVisibility(View.GONE);
                mSearch.setText("搜索");
                searchResult.clear();
                searchResultAdapter.notifyDataSetChanged();
            }
        });

        if (!TextUtils.isEmpty(searchKey)) {
            XMViewUtil.setText(mEditText, searchKey);
        }
        // Pull-to-refresh is off. Each load-more calls searchFor, which continues from the open
        // queryHelper or from the next queued key.
        mRefreshLayout.setEnableRefresh(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                searchFor();
            }
        });
        // Registers the editor action and text listeners again; this text listener empties the
        // result adapter itself before refreshing it.
        mEditText.setOnEditorActionListener(onEditorActionListener);
        mEditText.setOnTextChangeListener(new OnTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                mRefreshLayout.setVisibility(View.GONE);
                mSearch.setText("搜索");
                searchResultAdapter.clear();
                searchResultAdapter.notifyDataSetChanged();
            }
        });

        // Deletes the listed records from the local store, empties the in-memory list and rebuilds
        // the panel, which hides it because the list is now empty.
        findViewById(R.id.iv_delete_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDBHelper.getHelper(XApp.getInstance()).deleteSearchRecords(searchKeys);
                searchKeys.clear();
                initSearchRecordsView(searchKeys);
            }
        });
        searchResultAdapter = new SearchResultAdapter(getApplicationContext());
        mRecyclerView.setAdapter(searchResultAdapter);

        // The recommendation list only shows the single batch from loadDataAsync;
        // initRecommendView finishes load-more with no more data.
        mRcommRefreshLayout.setEnableRefresh(false);
        mRcommRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRcommRefreshLayout.setEnableLoadMore(true);

        recommendResultAdapter = new RecommendResultAdapter(getApplicationContext());
        mRcommRecyclerView.setAdapter(recommendResultAdapter);
        recommendResultAdapter.notifyDataSetChanged();

        // Looked up here because initSearchRecordsView adds the history tags to it.
        historyFlowLayout = (FlowLayout) findViewById(R.id.v_flowlayout);

        searchResultAdapter.notifyDataSetChanged();

    }

    @Override
    public void initData() {
        // A passed key is converted, shown with the cursor at its end and searched at once.
        // History and recommendations are then loaded in every case.
        searchKey = getIntent().getStringExtra("searchKey");
        initAdmobAD();
        if (!TextUtils.isEmpty(searchKey)) {
            searchKey = ContentUtils.t2s(searchKey);
            mEditText.setText(searchKey);
            mEditText.setSelection(mEditText.getText().length());
            initSearch(searchKey);
        }
        loadDataAsync();
    }

    /**
     * Starts two independent background loads on the app executor. Each success callback returns
     * early once the activity is finishing, and failures of both are ignored.
     */
    private void loadDataAsync() {
        XApp.getInstance().getExecutor().async(new Callable<List<SearchRecord>>() {
            @Override
            public List<SearchRecord> call() throws Exception {
                return AppDBHelper.getHelper(XApp.getInstance())
                        .loadAllSearchRecords();
            }
        }, new AsyncCallback<List<SearchRecord>>() {
            @Override
            public void onStart(String callId) {
            }

            @Override
            public void onSuccess(List<SearchRecord> result) {
                if (isFinishing()) {
                    return;
                }

                // A null or empty history leaves the panel as it is.
                if (result != null && !result.isEmpty()) {
                    searchKeys.clear();
                    searchKeys.addAll(result);
                    initSearchRecordsView(searchKeys);
                }
            }

            @Override
            public void onFailed(Throwable error) {

            }
        });

        XApp.getInstance().getExecutor().async(new Callable<List<S3BaseBook>>() {
            @Override
            public List<S3BaseBook> call() throws Exception {
                // Asks for 10 recommended books and converts each one. A null answer yields an
                // empty list, which the callback skips.
                List<RecommendBook> recommendBooks = LoadDataHelper.getSearchHomeRecommendBooks(10);
                List<S3BaseBook> s3BaseBooks = new ArrayList<S3BaseBook>();
                if (recommendBooks != null) {
                    for (RecommendBook recommendBook : recommendBooks) {
                        s3BaseBooks.add(RecommendBook.createS3BaseBook(recommendBook));
                    }
                }
                return s3BaseBooks;
            }
        }, new AsyncCallback<List<S3BaseBook>>() {
            @Override
            public void onStart(String callId) {
            }

            @Override
            public void onSuccess(List<S3BaseBook> s3BaseBooks) {
                if (isFinishing()) {
                    return;
                }
                if (s3BaseBooks != null && !s3BaseBooks.isEmpty()) {
                    initRecommendView(s3BaseBooks);
                }
            }

            @Override
            public void onFailed(Throwable error) {

            }
        });
    }

    @Override
    public void initListener() {

    }

    /**
     * Order matters: the label switches to "取消", the loading dialog appears, the keyword is
     * converted and the keyboard closed. The record is then moved to the front, stored and
     * re-sorted, the tags are rebuilt, and the query state and results are reset before the key
     * queues are refilled and the first page is requested.
     */
    private void initSearch(@NonNull String keyword) {
        mSearch.setText("取消");
        showLoading("搜索中...");
        searchKey = ContentUtils.t2s(keyword);
        KeyBoardUtil.closeKeyboard(mEditText, getApplicationContext());
        SearchRecord sr = SearchRecord.create(searchKey);
        // Removing an equal record (by SearchRecord equality) before inserting at index 0 keeps a
        // repeated keyword from showing twice.
        searchKeys.remove(sr);
        searchKeys.add(0, sr);
        AppDBHelper.getHelper(XApp.getInstance()).createOrUpdateSearchRecord(sr);
        // Orders records by tick, largest first; for example, ticks 5, 9 and 7 become 9, 7 and 5.
        Collections.sort(searchKeys, new Comparator<SearchRecord>() {
            @Override
            public int compare(SearchRecord searchRecord, SearchRecord t1) {
                if (searchRecord.tick > t1.tick) {
                    return -1;
                } else if (searchRecord.tick == t1.tick) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        initSearchRecordsView(searchKeys);
        // Dropping the cursor makes searchFor start from the first queued key rather than continue
        // an old query.
        queryHelper = null;
        searchResultAdapter.clear();
        searchResultAdapter.notifyDataSetChanged();
        dstSearchKeys.clear();
        dstSearchKeys.addAll(SearchKeyUtil.buildSearchKey(searchKey));
        dstTagKeys.clear();
        // The tag queue gets the same candidate keys; they are tried against the tag index only
        // after every search key has been used up.
        dstTagKeys.addAll(dstSearchKeys);
        searchFor();
    }

    /**
     * Runs in the background. An open query first yields its next page. While that page is empty,
     * the next search key (then the next tag key) opens a fresh 20-item query, and the loop breaks
     * once both queues are empty. For example, with keys [a, b], if a returns nothing then b is
     * queried; if b returns 20 with a next page, its helper is kept and the next load-more fetches
     * b's second page.
     */
    private void searchFor() {
        XApp.getInstance().getExecutor().async(new Callable<List<S3BaseBook>>() {
            @Override
            public List<S3BaseBook> call() throws Exception {
                List ids = new ArrayList<IS3BaseBook>();
                List<S3BaseBook> sbks = new ArrayList<S3BaseBook>();
                if (queryHelper != null) {
                    ids = queryHelper.pageData(queryHelper.getIndexPageData());
                }
                // Try the search keys first, then the tag keys, until a query returns results
                while (ids == null || ids.isEmpty()) {
                    queryHelper = null;
                    if (!dstSearchKeys.isEmpty()) {
                        String skey = dstSearchKeys.remove(0);
                        queryHelper = S3DBMapper.newBookDataQueryHelper("searchbook",
                                hashkey_util.seachkey_hashkey(skey), 20);
                        ids = queryHelper.pageData(queryHelper.getIndexPageData());
                        // A query with no further page is dropped straight away, so the next call
                        // moves on to the next key.
                        if (!queryHelper.hasNextPage()) {
                            queryHelper = null;
                        }
                    } else if (!dstTagKeys.isEmpty()) {
                        String tkey = dstTagKeys.remove(0);
                        queryHelper = S3DBMapper.newBookDataQueryHelper("tagsbook",
                                hashkey_util.tagbook_hashkey(tkey), 20);
                        ids = queryHelper.pageData(queryHelper.getIndexPageData());
                        if (!queryHelper.hasNextPage()) {
                            queryHelper = null;
                        }
                    } else {
                        break;
                    }
                }
                // Nothing found on the first page (adapter still empty) yields a null tip item
                // plus up to 10 recommendations. On a later page it yields an empty list, so
                // fillList only closes the load-more state.
                if (ids == null || ids.isEmpty()) {
                    if (searchResultAdapter.isEmpty()) {
                        List<RecommendBook> recommendBooks = LoadDataHelper.getSearchResultRecommendBooks(10);
                        // A leading null item shows the "no result" tip row
                        sbks.add(null);
                        if (recommendBooks != null) {
                            for (RecommendBook recommendBook : recommendBooks) {
                                sbks.add(RecommendBook.createS3BaseBook(recommendBook));
                            }
                        }
                    }
                } else {
                    // Each hit is converted to a book through toStoreBook.
                    for (IS3BaseBook is : (List<IS3BaseBook>) ids) {
                        sbks.add(is.toStoreBook());
                    }

                    if (queryHelper != null) {
                        // A null index page means the query has no further page, so the cursor is
                        // dropped.
                        if (queryHelper.getIndexPageData() == null) {
                            queryHelper = null;
                        }
                    }
                }
                return sbks;
            }
        }, new AsyncCallback<List<S3BaseBook>>() {
            @Override
            public void onStart(String callId) {
            }

            @Override
            public void onSuccess(List<S3BaseBook> s3BaseBooks) {
                if (isFinishing()) {
                    return;
                }
                // More data remains if the open query has another page or any key is still queued.
                // For example, a single-page first key with tag keys left still passes true, so
                // load-more stays enabled.
                fillList(s3BaseBooks, queryHelper != null && queryHelper.hasNextPage() ||
                        !dstSearchKeys.isEmpty() || !dstTagKeys.isEmpty());
            }

            // On failure the dialog and any load-more state are closed, while the button keeps its
            // "取消" label.
            @Override
            public void onFailed(Throwable error) {
                dismissLoading();
                if (mRefreshLayout.getState() == RefreshState.Loading) {
                    mRefreshLayout.finishLoadMore();
                }
                error.printStackTrace();
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.ss_activity_do_search;
    }

    /**
     * Binds a list of keyword strings to MasonryView rows, one text view per keyword.
     */
    public class MasonryAdapter extends RecyclerView.Adapter<MasonryView> {


        private List<String> products;


        public MasonryAdapter(List<String> products) {
            this.products = products;
        }

        @Override
        public MasonryView onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ss_recommend_search_key_text, viewGroup, false);
            return new MasonryView(v);
        }

        @Override
        public void onBindViewHolder(MasonryView masonryView, int i) {
            masonryView.setData(products.get(i));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }

    public class MasonryView extends RecyclerView.ViewHolder {

        TextView textView;

        /**
         * The inflated row is itself the text view. Clicking it puts its text in the box and
         * searches the trimmed text.
         */
        public MasonryView(View view) {
            super(view);
            textView = (TextView) view;
            textView.setBackgroundColor(0xFFF2F2F2);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditText.setText(textView.getText().toString());
                    mEditText.setSelection(mEditText.getText().length());
                    initSearch(textView.getText().toString().trim());
                    searchFor();
                }
            });
        }

        public void setData(String keyword) {
            // nextFloat is in [0, 1), so the size falls between 12 and 14. Padding is 1.2 times
            // the resulting pixel size; for example, a 40px text gets 48px of top and bottom
            // padding.
            textView.setTextSize(Math.abs(random.nextFloat() * 2) + 12);
            int textSize = (int) textView.getTextSize();
            int padding = (int) (textSize * 1.2f);
            textView.setPadding(0, padding, 0, padding);
            XMViewUtil.setText(textView, keyword);
            textView.setShadowLayer(2, 2, 2, 0x0FFEEEEE);
            textView.setTextColor(bgColorList[random.nextInt(bgColorList.length)]);
        }
    }

    /**
     * Queues of candidate keys consumed from the front by searchFor and refilled by initSearch.
     * Their emptiness also feeds the "has more" flag passed to fillList.
     */
    private List<String> dstSearchKeys = new ArrayList<String>();
    private List<String> dstTagKeys = new ArrayList<String>();

    /**
     * View types: 0 for the null tip row, 1 for a book at position 0 (layout with catalog, read
     * and shelf buttons), 2 for the rest. In a no-result batch position 0 is the null tip, so the
     * first recommendation gets type 2.
     */
    private class SearchResultAdapter extends MAdapter<S3BaseBook> {
        public SearchResultAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            S3BaseBook novel = getItem(position);
            if (novel == null) {
                return 0;
            } else {
                if (position == 0) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MViewHolder holder = null;
            if (viewType == 0) {
                View v = LayoutInflater.from(XApp.getInstance()
                                .getApplicationContext()).inflate(R.layout.ss_no_search_data_tip_item_view,
                        parent, false);
                holder = new NoResultTipViewHolder(v);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(XApp.getInstance()
                        .getApplicationContext()).inflate(R.layout.ss_item_store_rec_view_0, parent,
                        false);
                holder = new SearchResultViewHolderV1(v);
            } else {
                View v = LayoutInflater.from(XApp.getInstance()
                        .getApplicationContext()).inflate(R.layout.ss_item_store_rec_view_1, parent,
                        false);
                holder = new SearchResultViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MViewHolder<S3BaseBook> holder,
                                     int position) {
            if (holder != null) {
                if (holder instanceof SearchResultViewHolder) {
                    ((SearchResultViewHolder) holder).updateUI(getItem(position));
                } else if (holder instanceof NoResultTipViewHolder) {
                    ((NoResultTipViewHolder) holder).updateUI(getItem(position));
                } else if (holder instanceof SearchResultViewHolderV1) {
                    ((SearchResultViewHolderV1) holder).updateUI(getItem(position));
                }
            }
        }
    }

    /**
     * Uses the same type mapping as the search adapter. Its list has no null item, so its first
     * book always gets the button layout.
     */
    private class RecommendResultAdapter extends MAdapter<S3BaseBook> {
        public RecommendResultAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            S3BaseBook novel = getItem(position);
            if (novel == null) {
                return 0;
            } else {
                if (position == 0) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MViewHolder holder = null;
            if (viewType == 0) {
                View v = LayoutInflater.from(XApp.getInstance()
                                .getApplicationContext()).inflate(R.layout.ss_no_search_data_tip_item_view,
                        parent, false);
                holder = new NoResultTipViewHolder(v);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(XApp.getInstance()
                        .getApplicationContext()).inflate(R.layout.ss_item_store_rec_view_0, parent,
                        false);
                holder = new SearchResultViewHolderV1(v);
            } else {
                View v = LayoutInflater.from(XApp.getInstance()
                        .getApplicationContext()).inflate(R.layout.ss_item_store_rec_view_1, parent,
                        false);
                holder = new SearchResultViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MViewHolder<S3BaseBook> holder,
                                     int position) {
            if (holder != null) {
                if (holder instanceof SearchResultViewHolder) {
                    ((SearchResultViewHolder) holder).updateUI(getItem(position));
                } else if (holder instanceof NoResultTipViewHolder) {
                    ((NoResultTipViewHolder) holder).updateUI(getItem(position));
                } else if (holder instanceof SearchResultViewHolderV1) {
                    ((SearchResultViewHolderV1) holder).updateUI(getItem(position));
                }
            }
        }
    }

    /**
     * The tip row's layout is static, so binding does nothing.
     */
    private static class NoResultTipViewHolder extends MAdapter.MViewHolder<S3BaseBook> {

        public NoResultTipViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void updateUI(S3BaseBook novel) {

        }

    }

    /**
     * Hides the info view, and a click opens the detail screen for the bound book. The book is
     * null until the first bind, hence the check.
     */
    private class SearchResultViewHolder extends
            MAdapter.MViewHolder<S3BaseBook> {
        private ImageView ivCover;
        private TextView txtTitle;
        private TextView txtDesc;
        private TextView txtAuthor;
        private TextView txtCate;
        private TextView txtStatus;
        S3BaseBook book;

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.cover);
            txtTitle = (TextView) itemView.findViewById(R.id.title);
            txtDesc = (TextView) itemView.findViewById(R.id.desc);
            txtAuthor = (TextView) itemView.findViewById(R.id.author);
            txtCate = (TextView) itemView.findViewById(R.id.sort);
            txtStatus = (TextView) itemView.findViewById(R.id.finish);
            itemView.findViewById(R.id.info).setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (book != null) {
                        startActivity(NovelInfoActivity.Instance(
                                getApplicationContext(), book.getBookId()));
                    }
                }
            });
        }

        @Override
        public void updateUI(S3BaseBook novel) {
            // A null cover becomes an empty string so Glide is always given a string; the
            // placeholder handling comes from bookCoverOptions.
            book = novel;
            String cover = book.getCover();
            if (cover == null) {
                cover = "";
            }
            Glide.with(DoSearchActivity.this)
                    .asDrawable()
                    .apply(GlideUtils.bookCoverOptions())
                    .load(cover)
                    .into(ivCover);
            XMViewUtil.setText(txtTitle, novel.getBookName());
            XMViewUtil.setText(txtDesc, novel.getBrief());
            XMViewUtil.setText(txtAuthor, novel.getAuthor());
            String cate = novel.getCategory();
            if (TextUtils.isEmpty(cate)) {
            }
            XMViewUtil.setText(txtCate, cate);
            // The finished flag chooses between the completed and ongoing status labels.
            XMViewUtil.setText(txtStatus, novel.isFinished ? "已完结" : "连载中");
        }
    }

    /**
     * Rows with three buttons: catalog opens the chapter index, read opens the reader at the
     * directory, and addShelf opens the detail screen. Each uses the book stored by the latest
     * updateUI.
     */
    private class SearchResultViewHolderV1 extends
            MAdapter.MViewHolder<S3BaseBook> {
        private ImageView ivCover;
        private TextView txtTitle;
        private TextView txtDesc;
        private TextView txtAuthor;
        private TextView txtCate;
        private TextView txtStatus;
        S3BaseBook book;

        public SearchResultViewHolderV1(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.cover);
            txtTitle = (TextView) itemView.findViewById(R.id.title);
            txtDesc = (TextView) itemView.findViewById(R.id.desc);
            txtAuthor = (TextView) itemView.findViewById(R.id.author);
            txtCate = (TextView) itemView.findViewById(R.id.sort);
            txtStatus = (TextView) itemView.findViewById(R.id.finish);
            itemView.findViewById(R.id.info).setVisibility(View.GONE);
            itemView.findViewById(R.id.catalog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ReadIndexActivity.Instance(XApp.getInstance(), book.bookId, null));
                }
            });

            itemView.findViewById(R.id.read).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(BookReadActivity.InstanceForDirectory(
                            XApp.getInstance(), book.bookId, null));
                }
            });

            itemView.findViewById(R.id.addShelf).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(NovelInfoActivity.Instance(XApp.getInstance(), book.bookId));
                }
            });
        }

        @Override
        public void updateUI(S3BaseBook novel) {
            book = novel;
            String cover = book.getCover();
            if (cover == null) {
                cover = "";
            }
            Glide.with(DoSearchActivity.this)
                    .asDrawable()
                    .apply(GlideUtils.bookCoverOptions())
                    .load(cover)
                    .into(ivCover);
            XMViewUtil.setText(txtTitle, novel.getBookName());
            XMViewUtil.setText(txtDesc, novel.getBrief());
            XMViewUtil.setText(txtAuthor, novel.getAuthor());
            String cate = novel.getCategory();
            // An empty category is shown as a fixed default label.
            if (TextUtils.isEmpty(cate)) {
                cate = "都市";
            }
            XMViewUtil.setText(txtCate, cate);
            XMViewUtil.setText(txtStatus, novel.isFinished ? "已完结" : "连载中");
        }
    }

}
