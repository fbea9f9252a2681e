/*
 * Shows a paged list of books, either for one tab and hash id pair or for a title used as search
 * text. initData reads the intent extras, builds a cache key and loads a ListCacheDataHelper from
 * a JSON index file; if cached pages remain it replays them through loadCacheData, otherwise
 * loadData queries pages through the app executor. Each page fetched by query is written to disk
 * as a numbered .dat file and the index is saved again, and fillList appends rows and drives the
 * refresh layout's load-more state. In search mode loadData works through dstSearchKeys, then
 * dstTagSearchKeys, making a new pageQueryHelper per key until one returns rows. The executor
 * callables and the callbacks share pageQueryHelper, both key queues and listCacheHelper.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.velsania.CacheHelper;
import com.fenrivex.glide.GlideUtils;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ss.base.mvp.BaseActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.common.SearchKeyUtil;
import lib.common.activity.StatusBarCompat;
import lib.common.utils.AndroidUtils;
import lib.common.utils.FileHelper;
import lib.common.utils.ToastUtil;
import lib.common.widget.MAdapter;
import lib.common.widget.NetworkErrorLayout;
import lib.common.widget.XMViewUtil;

public class BookListActivity extends BaseActivity {

    /**
     * Builds an intent for search mode: since no tabName or hashId extra is set, initData treats
     * the title as search text. An empty title adds no extra, and FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public static Intent InstanceForSearchKey(Context ctxt, String title) {
        Intent i = new Intent(ctxt, BookListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!TextUtils.isEmpty(title)) {
            i.putExtra("title", title);
        }
        return i;
    }

    /**
     * Builds an intent for tab mode; initData queries the tab directly only when both tabName and
     * hashId are non-empty, and falls back to searching by title if either is empty.
     */
    public static Intent InstanceForHashId(Context ctxt, String title, String tabName, String hashId) {
        Intent i = new Intent(ctxt, BookListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(tabName)) {
            i.putExtra("tabName", tabName);
        }
        if (!TextUtils.isEmpty(hashId)) {
            i.putExtra("hashId", hashId);
        }
        if (!TextUtils.isEmpty(title)) {
            i.putExtra("title", title);
        }
        return i;
    }

    @BindView(R.id.pb_error)
    NetworkErrorLayout networkErrorLayout;

    @BindView(R.id.pb_loading)
    View loadingView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.RefreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;


    @BindView(R.id.toolbar_title)
    public TextView txtTitle;


    /**
     * Current query cursor; null means no active query, so in search mode loadData moves on to the
     * next key, and in tab mode it creates a new cursor with a page size of 20.
     */
    DDBPageQueryHelper pageQueryHelper;

    /**
     * Starts the book-city screen from the application context, then closes this list.
     */
    @OnClick(R.id.right_btn)
    public void onGotoHome() {
        XApp.getInstance().startActivity(BookCityActivity.Instance(XApp.getInstance()));
        finish();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_xlist;
    }

    @Override
    public void initView() {

        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, and the catch keeps that from stopping initView.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatusBarCompat.compat(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Retry from the error view: in search mode both key queues are rebuilt from the title and
        // the cursor is dropped so the search restarts at the first key; in either mode the disk
        // cache is wiped and hasCacheMode cleared so loadData fetches fresh pages.
        networkErrorLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (TextUtils.isEmpty(tabName) || TextUtils.isEmpty(hashId)) {
                    dstSearchKeys.clear();
                    dstTagSearchKeys.clear();
                    isMultiSearchMode = true;
                    dstSearchKeys.addAll(SearchKeyUtil.buildSearchKey(title));
                    dstTagSearchKeys.add(title);
                    pageQueryHelper = null;
                }
                if (listCacheHelper != null) {
                    listCacheHelper.clearCache();
                }
                hasCacheMode = false;
                loadData();
            }
        });
        // Same reset as the error-view retry; pull-to-refresh is switched off below, so this runs
        // only if refresh is enabled again.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (TextUtils.isEmpty(tabName) || TextUtils.isEmpty(hashId)) {
                    dstSearchKeys.clear();
                    dstTagSearchKeys.clear();
                    isMultiSearchMode = true;
                    dstSearchKeys.addAll(SearchKeyUtil.buildSearchKey(title));
                    dstTagSearchKeys.add(title);
                    pageQueryHelper = null;
                }
                if (listCacheHelper != null) {
                    listCacheHelper.clearCache();
                }
                hasCacheMode = false;
                loadData();
            }
        });
        // Load-more keeps reading from disk while in cache mode; once the cached pages run out,
        // fillList is told there is no next page, so load-more ends rather than switching to
        // queries.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (hasCacheMode) {
                    loadCacheData();
                } else {
                    loadData();
                }
            }
        });
        mRefreshLayout.setEnableRefresh(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mRefreshLayout.setEnableLoadMore(true);


        // loadData, loadCacheData and fillList all call bookAdapter, so it has to exist before any
        // of them runs.
        bookAdapter = new XS3BookAdapter(this);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(bookAdapter);
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * True while rows come from the disk cache instead of from queries.
     */
    private boolean hasCacheMode = false;
    private String title;
    private String tabName;
    private String hashId;
    /**
     * Disk cache for this list, keyed by the tabHashId built in initData.
     */
    ListCacheDataHelper listCacheHelper;
    /**
     * Search terms built from the title, taken from the front by loadData, one per new cursor.
     */
    private List<String> dstSearchKeys = new ArrayList<>();
    /**
     * Tag keys, tried only after dstSearchKeys is empty; they hold just the title.
     */
    private List<String> dstTagSearchKeys = new ArrayList<>();
    /**
     * Set when tabName or hashId is missing; loadData then walks the key queues instead of
     * querying one tab.
     */
    private boolean isMultiSearchMode = false;
    /**
     * True only for the "timebook" tab; the view holder then shows the update-time row.
     */
    private boolean isShowUpdateDate;

    @Override
    public void initData() {
        tabName = getIntent().getStringExtra("tabName");
        // Calling equals on the constant keeps a missing tabName from throwing.
        isShowUpdateDate = "timebook".equals(tabName);
        hashId = getIntent().getStringExtra("hashId");
        title = getIntent().getStringExtra("title");
        XMViewUtil.setText(txtTitle, title);
        String tabHashId;
        // Cache key and folder name: tabName "hot" with hashId "42" gives "t_hot_42", stored under
        // the cache path as "lt_hot_42"; search mode uses "s__" plus the tag hash of the title, so
        // the same title reuses one cache.
        if (!TextUtils.isEmpty(tabName) && !TextUtils.isEmpty(hashId)) {
            tabHashId = "t_" + tabName + "_" + hashId;
        } else {
            dstSearchKeys.clear();
            dstTagSearchKeys.clear();
            isMultiSearchMode = true;

            dstSearchKeys.addAll(SearchKeyUtil.buildSearchKey(title));
            dstTagSearchKeys.add(title);
            pageQueryHelper = null;
            tabHashId = "s__" + hashkey_util.tagbook_hashkey(title);
        }
        // With no readable index this returns a new empty helper, so hasData() is false and the
        // first load goes to the query path.
        listCacheHelper = loadListCacheDataHelper(tabHashId);
        hasCacheMode = listCacheHelper.hasData();

        if (hasCacheMode) {
            loadCacheData();
        } else {
            loadData();
        }

    }


    /**
     * The spinner replaces the list only when nothing is shown yet, so appending a page does not
     * hide rows already on screen.
     */
    private void loadCacheData() {
        if (bookAdapter.isEmpty()) {
            networkErrorLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }

        (XApp.getInstance()).getExecutor().async(new Callable<List<S3BaseBook>>() {
            @Override
            public List<S3BaseBook> call() throws Exception {
                // loadPageCache advances pageIndex past the page it returns.
                return listCacheHelper.loadPageCache();
            }
        }, new AsyncCallback<List<S3BaseBook>>() {
            @Override
            public void onSuccess(List<S3BaseBook> storeBooks) {

                // Skips the views once the activity is closing.
                if (isFinishing()) {
                    return;
                }
                // hasData() is read after pageIndex has moved: with pageSize 3, reading page 0
                // leaves pageIndex 1 and more pages remain; reading page 2 leaves pageIndex 3,
                // which ends load-more.
                fillList(storeBooks, listCacheHelper.hasData());
            }

            @Override
            public void onFailed(Throwable t) {
                showLoadDataFailed();
            }

            @Override
            public void onStart(String s) {

            }
        });
    }

    /**
     * Reads the JSON index at the cache path plus "/l", the key and "/index", then check() resets
     * pageIndex to 0 and may wipe stale data. An empty file, a null parse result or any exception
     * falls through to a new empty helper with this id.
     */
    public static ListCacheDataHelper loadListCacheDataHelper(String hashId) {
        try {
            String json = FileHelper.readFiletoString(CacheHelper.AppCachePath() + "/l" + hashId + "/index", "utf-8");
            if (!TextUtils.isEmpty(json)) {
                ListCacheDataHelper instance = new Gson().fromJson(json, ListCacheDataHelper.class);
                if (instance != null) {
                    instance.check(AndroidUtils.isOnline(XApp.getInstance()));
                    return instance;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ListCacheDataHelper(hashId);
    }

    /**
     * Saves pageIndex, pageSize, queryTime and id as JSON next to the page files; errors are only
     * printed.
     */
    public static void saveListCacheDataHelper(ListCacheDataHelper listCacheDataHelper) {
        try {
            FileHelper.writeFromBuffer(CacheHelper.AppCachePath() + "/l" + listCacheDataHelper.id + "/index",
                    new Gson().toJson(listCacheDataHelper).getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        if (bookAdapter.isEmpty()) {
            networkErrorLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }


        // In tab mode the cursor is created once, with 20 per page, and kept across load-more
        // calls.
        if (!isMultiSearchMode) {
            if (pageQueryHelper == null) {
                pageQueryHelper = S3DBMapper.newBookDataQueryHelper(tabName, hashId, 20);
            }
        }

        (XApp.getInstance()).getExecutor().async(new Callable<List<S3BaseBook>>() {
            @Override
            public List<S3BaseBook> call() throws Exception {
                if (isMultiSearchMode) {
                    List<IS3BaseBook> pageData = new ArrayList<>();
                    // A cursor kept from the last call is tried first; it is non-null only if that
                    // key still had a next page.
                    if (pageQueryHelper != null) {
                        pageData = pageQueryHelper.pageData(pageQueryHelper.getIndexPageData());
                    }
                    // Try the search keys first, then the tag keys, until one of them yields a page.
                    while (pageData == null || pageData.isEmpty()) {
                        // Dropping the cursor before choosing a key means that when both queues
                        // are empty the loop breaks with a null cursor.
                        pageQueryHelper = null;
                        if (!dstSearchKeys.isEmpty()) {
                            String s = dstSearchKeys.remove(0);
                            // Each search key gets a fresh cursor on the "searchbook" table under
                            // its search hash key; if that first page has no next page, the cursor
                            // is nulled so the next load moves on to another key.
                            pageQueryHelper = S3DBMapper.newBookDataQueryHelper("searchbook", hashkey_util.seachkey_hashkey(s), 20);
                            pageData = pageQueryHelper.pageData(pageQueryHelper.getIndexPageData());
                            if (!pageQueryHelper.hasNextPage()) {
                                pageQueryHelper = null;
                            }
                        } else if (!dstTagSearchKeys.isEmpty()) {
                            String s = dstTagSearchKeys.remove(0);
                            // Same as the search branch but with the "tagsbook" table and the tag
                            // hash key, e.g. keys [a, b] both empty means the title is queried
                            // here in the same call.
                            pageQueryHelper = S3DBMapper.newBookDataQueryHelper("tagsbook", hashkey_util.tagbook_hashkey(s), 20);
                            pageData = pageQueryHelper.pageData(pageQueryHelper.getIndexPageData());
                            if (!pageQueryHelper.hasNextPage()) {
                                pageQueryHelper = null;
                            }
                        } else {
                            break;
                        }
                    }
                    // Each IS3BaseBook is turned into an S3BaseBook by toStoreBook; null pageData
                    // gives an empty list.
                    List<S3BaseBook> result = new ArrayList<>();
                    if (pageData != null) {
                        for (IS3BaseBook s3BaseBook : pageData) {
                            result.add(s3BaseBook.toStoreBook());
                        }
                    }
                    return result;
                } else if (pageQueryHelper != null) {
                    List<IS3BaseBook> pageData = pageQueryHelper.pageData(pageQueryHelper.getIndexPageData());
                    List<S3BaseBook> result = new ArrayList<>();
                    if (pageData != null) {
                        for (IS3BaseBook s3BaseBook : pageData) {
                            result.add(s3BaseBook.toStoreBook());
                        }
                    }
                    return result;
                }
                return new ArrayList<>();
            }
        }, new AsyncCallback<List<S3BaseBook>>() {
            @Override
            public void onSuccess(List<S3BaseBook> storeBooks) {

                if (isFinishing()) {
                    return;
                }

                // Every page fetched by query is appended to the disk cache (empty pages are
                // ignored by putPageCache) and the index saved, so a later visit can replay it.
                listCacheHelper.putPageCache(storeBooks);
                saveListCacheDataHelper(listCacheHelper);
                // More data exists while the cursor has a next page or either queue holds an
                // untried key, e.g. search keys used up but the tag queue still holding the title
                // gives true.
                fillList(storeBooks, (pageQueryHelper != null && pageQueryHelper.hasNextPage()) || !dstSearchKeys.isEmpty() || !dstTagSearchKeys.isEmpty());
            }

            @Override
            public void onFailed(Throwable t) {
                showLoadDataFailed();
            }

            @Override
            public void onStart(String s) {

            }
        });
    }

    /**
     * A running load-more is ended; otherwise no-more-data is set. With no rows the error layout
     * and its retry are shown; with rows they stay and a fixed toast text is shown.
     */
    private void showLoadDataFailed() {
        if (bookAdapter.isEmpty()) {
            if (mRefreshLayout.getState() == RefreshState.Loading) {
                mRefreshLayout.finishLoadMore();
            } else {
                mRefreshLayout.setNoMoreData(true);

            }
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
        } else {
            if (mRefreshLayout.getState() == RefreshState.Loading) {
                mRefreshLayout.finishLoadMore();
            } else {
                mRefreshLayout.setNoMoreData(true);
            }
            ToastUtil.showToast("加载失败!");

        }

    }

    /**
     * Three cases: during load-more the footer ends with or without no-more-data; during refresh
     * the old rows are cleared first so new data replaces them; otherwise it is the first load and
     * the loading state from BaseActivity is dismissed.
     */
    private void fillList(List<S3BaseBook> data, boolean hasNextPage) {
        if (mRefreshLayout.getState() == RefreshState.Loading) {
            if (!hasNextPage) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else if (mRefreshLayout.getState() == RefreshState.ReleaseToRefresh) {
            bookAdapter.clear();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setNoMoreData(!hasNextPage);

        } else {
            dismissLoading();
            mRefreshLayout.setNoMoreData(!hasNextPage);

        }
        bookAdapter.addAll(data);
        // An empty list reuses the network error layout as its empty view, so its retry clears the
        // cache and fetches again.
        if (bookAdapter.isEmpty()) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }

        bookAdapter.notifyDataSetChanged();
    }

    protected XS3BookAdapter bookAdapter;

    /**
     * Adapter that inflates one store item layout per row; binding is done in
     * XBookViewHolder.updateUI.
     */
    private class XS3BookAdapter extends MAdapter<S3BaseBook> {


        public XS3BookAdapter(Context context) {
            super(context);
        }


        @Override
        public XBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new XBookViewHolder(getLayoutInflater().inflate(R.layout.ss_item_store_rec_view_1, parent, false));
        }

    }

    /**
     * Row view holder; a tap opens NovelInfoActivity for the book last bound to this row.
     */
    private class XBookViewHolder extends MAdapter.MViewHolder<S3BaseBook> {

        private ImageView ivCover;
        private TextView txtTitle;
        private TextView txtDesc;
        private TextView txtAuthor;
        private TextView txtCate;
        private TextView txtStatus;
        private View info;
        private TextView txtInfo;
        private TextView txtTipInfo;

        public XBookViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.cover);
            txtTitle = itemView.findViewById(R.id.title);
            txtDesc = itemView.findViewById(R.id.desc);
            txtAuthor = itemView.findViewById(R.id.author);
            txtCate = itemView.findViewById(R.id.sort);
            txtStatus = itemView.findViewById(R.id.finish);
            info = itemView.findViewById(R.id.info);
            txtInfo = itemView.findViewById(R.id.txt_info);
            txtTipInfo = itemView.findViewById(R.id.tip_info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // book stays null until updateUI first runs.
                    if (book != null) {
                        startActivity(NovelInfoActivity.Instance(getApplicationContext(), book));
                    }
                }
            });
        }

        /**
         * Replaced on each rebind, so a recycled row opens its current book.
         */
        S3BaseBook book;

        @Override
        public void updateUI(S3BaseBook t) {
            book = t;
            String url = book.getCover();
            // A null cover URL becomes an empty string before it is handed to Glide.
            if (url == null) {
                url = "";
            }
            // When hidden, the update-time text views are left as they were and only the row is
            // gone.
            info.setVisibility(isShowUpdateDate ? View.VISIBLE : View.GONE);
            if (isShowUpdateDate) {
                XMViewUtil.setText(txtTipInfo, "最近更新:");
                XMViewUtil.setText(txtInfo, t.getAuthor_write_time());
            }

            Glide.with(BookListActivity.this).asDrawable().apply(GlideUtils.bookCoverOptions()).load(url).into(ivCover);
            XMViewUtil.setText(txtTitle, t.getBookName());
            XMViewUtil.setText(txtDesc, t.getBrief());
            XMViewUtil.setText(txtAuthor, t.getAuthor());
            String cate = t.getCategory();
            // An empty category is replaced by a fixed default label.
            if (TextUtils.isEmpty(cate)) {
                cate = "都市言情";
            }
            XMViewUtil.setText(txtCate, cate);
            // Status text is chosen from isFinished.
            XMViewUtil.setText(txtStatus, t.isFinished ? "已完结" : "连载中");

        }
    }


    @Override
    public void initListener() {

    }


    /**
     * JSON wrapper for one cached page; the constructor copies the given list's entries into its
     * own list.
     */
    public static class ListBookCacheInfo implements Serializable {
        public List<S3BaseBook> data = new ArrayList<>();

        public ListBookCacheInfo(List<S3BaseBook> data) {
            this.data.addAll(data);
        }
    }

    /**
     * Disk cache for one list: page n is stored under the cache path plus "/l", the id and
     * "/n.dat", starting at 0; pageSize counts pages written and pageIndex is the next page to
     * replay.
     */
    private static class ListCacheDataHelper implements Serializable {
        public ListCacheDataHelper() {
        }

        public ListCacheDataHelper(String id) {
            queryTime = System.currentTimeMillis();
            this.id = id;
        }

        /**
         * True while unread pages remain, e.g. pageSize 3 with pageIndex 1; false for pageSize 0.
         */
        public boolean hasData() {
            return pageSize > 0 && pageSize > pageIndex;
        }


        /**
         * Replay always restarts at page 0. The cache is wiped when online and either older than
         * 30 minutes (1,800,000 ms) or holding fewer than 2 pages, or when pageSize is negative
         * whatever the network; && binds tighter than ||, so offline a stale cache is kept. With 3
         * pages 40 minutes old it is wiped online and kept offline.
         */
        private void check(boolean hasEnableNet) {
            this.pageIndex = 0;
            if (((System.currentTimeMillis() > queryTime + 30 * 60 * 1000) || (pageSize < 2)) && hasEnableNet
                    || pageSize < 0) {
                clearCache();
                this.pageSize = 0;
                this.queryTime = System.currentTimeMillis();
            }
        }

        /**
         * Deletes the whole folder, index included, and resets both counters.
         */
        private void clearCache() {
            pageIndex = 0;
            pageSize = 0;
            queryTime = System.currentTimeMillis();
            FileHelper.deletfDirectory(CacheHelper.AppCachePath() + "/l" + id);
        }

        /**
         * Null or empty pages are skipped, so no empty page file is written; the page goes into
         * slot pageSize, then pageSize grows by one.
         */
        public void putPageCache(List<S3BaseBook> data) {
            if (data == null || data.isEmpty()) {
                return;
            }
            try {
                ListBookCacheInfo info = new ListBookCacheInfo(data);
                FileHelper.writeFromBuffer(CacheHelper.AppCachePath() + "/l" + id + "/" + pageSize + ".dat",
                        new Gson().toJson(info).getBytes("utf-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            pageSize++;
        }

        /**
         * Returns the first readable non-empty page from pageIndex on and moves past it; files
         * that are missing, empty or not parsable are deleted and skipped, and an empty list comes
         * back when none remain. With pageIndex 0 and 0.dat missing, it deletes 0.dat, returns
         * 1.dat and leaves pageIndex at 2.
         */
        public List<S3BaseBook> loadPageCache() {
            while (pageIndex < pageSize) {
                String json = null;
                try {
                    json = FileHelper.readFiletoString(CacheHelper.AppCachePath() + "/l" + id + "/" + pageIndex + ".dat", "utf-8");
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                try {
                    // Moving pageIndex before parsing means a bad page is passed over on the next
                    // pass instead of being read again.
                    pageIndex++;
                    if (!TextUtils.isEmpty(json)) {
                        ListBookCacheInfo dat = new Gson().fromJson(json, ListBookCacheInfo.class);
                        if (dat != null && !dat.data.isEmpty()) {
                            return dat.data;
                        }
                    }
                    // pageIndex - 1 is the page just read.
                    FileHelper.deleteFile(CacheHelper.AppCachePath() + "/l" + id + "/" + (pageIndex - 1) + ".dat");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new ArrayList<>();
        }

        /**
         * Next page to replay; check() resets it to 0.
         */
        int pageIndex;
        /**
         * Number of page files written.
         */
        int pageSize;
        /**
         * Time in milliseconds of the last reset; check() measures the 30-minute limit from it.
         */
        long queryTime = System.currentTimeMillis();
        /**
         * Cache key from initData; also the suffix of the folder name.
         */
        String id;

    }
}
