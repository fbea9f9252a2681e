/*
 * Shows a paged list of book search results for the search key, search type and position passed in
 * the intent. initView reads the extras and wires the RecyclerView and the refresh layout.
 * initData sets the title, calls fetchData and sets up the banner. fetchData uses the AppRepo
 * callback for BOOK_SRC_S3_SPLIT and BookContentFetcherCollection.doSearch for every other type,
 * and both paths feed one observer that passes non-null results to handleSearchResult. mListItems,
 * pageIdx and nextPath are the shared paging state: the adapter reads the list directly,
 * handleSearchResult appends to it, and a pull-to-refresh resets the page index and cursor before
 * fetching again.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.base.BaseFragmentActivity;
import com.app.base.PApp;
import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.BookSource;
import com.app.base.content.Chapter;
import com.app.base.exception.NetErrorServerBusyException;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ContentUtils;
import com.app.base.utils.DateFormatUtil;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.app.base.vo.ListMsg;
import com.app.base.wr.widget.RecyclerViewItemDecoration;
import com.milevia.MainActivity;
import com.milevia.ad.AdHelper;
import com.milevia.reader.R;
import com.milevia.reader.widget.NetworkErrorLayout;
import com.milevia.service.AppRepo;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.mx.ad.v2.XFBannerV2;

public class SearchResultListActivity extends BaseFragmentActivity {

    /**
     * Builds the launch intent; these extra keys must match the ones read in initView. With
     * CLEAR_TOP, if an instance of this activity is already in the task, the activities above it
     * are closed.
     */
    public static Intent InstanceForNovel(Context context, String searchKey, boolean isOuter, int pos, int searchType) {
        
        Intent intent = new Intent(context, SearchResultListActivity.class);
        intent.putExtra("searchType", searchType);
        intent.putExtra("pos", pos);
        intent.putExtra("searchKey", searchKey);
        intent.putExtra("isOuter", isOuter);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Created in initView, then cleaned and nulled in onDestroy.
     */
    AppRepo appRepo;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.recyle_view)
    RecyclerView recyclerView;

    @BindView(R.id.adView)
    public XFBannerV2 bannerV2;

    private SearchResultAdapter mAdapter;
    /**
     * Holds the header placeholder at index 0 when a total is known, followed by ListBook rows;
     * the adapter's view types and row positions rely on this order.
     */
    private LinkedList<Object> mListItems;
    /**
     * Paging cursor from the previous doSearch page; null means the next result is a first page,
     * and only then does handleSearchResult set the header total.
     */
    private String nextPath = null;
    private String searchKey;
    private int searchType;
    private int pos;
    /**
     * Number of pages loaded so far; the backend search is sent pageIdx + 1, so the first request
     * asks for page 1.
     */
    private int pageIdx;
    /**
     * When true, handleSearchResult scrolls to the top once and clears the flag.
     */
    private boolean scrollTopFlag = false;
    private boolean isOuter;

    /**
     * The banner is shown and loaded only when AdHelper allows list ads; otherwise it is hidden.
     */
    private void initAdmobAD() {
        if (AdHelper.Instance().isShowCommonListAd()) {
            bannerV2.setVisibility(View.VISIBLE);
            bannerV2.loadData();
        } else {
            bannerV2.setVisibility(View.GONE);
        }
    }

    /**
     * Ends whatever the refresh layout is doing. A running refresh or load-more is finished, using
     * the no-more-data variant when hasNext is false; when idle, load-more is only enabled or
     * disabled. Example: a load-more that returns the last page calls
     * finishLoadMoreWithNoMoreData.
     */
    private void updateRereshLayoutState(boolean hasNext) {
        if(mRefreshLayout.getState() == RefreshState.Refreshing){
            if (hasNext) {
                mRefreshLayout.finishRefresh();
            } else {
                mRefreshLayout.finishRefreshWithNoMoreData();
            }
        } else if(mRefreshLayout.getState() == RefreshState.Loading) {
            if (hasNext) {
                mRefreshLayout.finishLoadMore();
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }else{
            mRefreshLayout.setEnableLoadMore(hasNext);
        }
    }

    /**
     * Adapter over mListItems: ListBook items get view type 2 (book row), and any other item,
     * which is the header placeholder, gets type 1.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater;
        /**
         * One identity object, so remove() in setTotalSize finds exactly this entry and the list
         * keeps at most one header.
         */
        final Object headerPlaceholder = new Object();
        /**
         * Total reported with the first page; when positive, the header takes position 0 and book
         * rows shift down by one.
         */
        int totalSize;

        public SearchResultAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getItemCount() {
            return mListItems.size();
        }

        public int getItemViewType(int position) {
            if (mListItems.get(position) instanceof ListBook) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // With a header, the first book sits at position 1 and its index is position - 1;
            // without one, it sits at position 0. Example: totalSize 30, position 3 gives no cover
            // flag and index 2.
            if (holder instanceof NoveViewHolderV1) {
                ((NoveViewHolderV1) holder).setData(((ListBook) mListItems.get(position)), totalSize > 0 ? position == 1 : position == 0, totalSize > 0 ? position - 1 : position);
            }

            if (holder instanceof SearchResultHeaderViewHolder) {
                // If the header binds while totalSize is not positive, a figure is derived from
                // the list size plus 10; 20 items would show 30.
                if (totalSize <= 0) {
                    totalSize = mListItems.size() + 10;
                }
                ((SearchResultHeaderViewHolder) holder).setData(totalSize);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than 1 or 2 returns null.
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1) {
                // Inflated with no parent, so explicit params make the row full width and wrap its
                // height.
                View view = inflater.inflate(R.layout.search_result_header_item_view, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new SearchResultHeaderViewHolder(view);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.search_result_novel_item_layout_1, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new NoveViewHolderV1(view);
            }
            return holder;
        }

        /**
         * A positive total removes the placeholder and reinserts it at index 0, so repeated calls
         * keep one header on top; zero or less removes it. The whole list is then redrawn.
         */
        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
            if (this.totalSize > 0) {
                mListItems.remove(headerPlaceholder);
                mListItems.add(0, headerPlaceholder);
            } else {
                mListItems.remove(headerPlaceholder);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Book row; it keeps the bound ListBook so the click listener opens the detail page for the
     * row it currently shows.
     */
    private class NoveViewHolderV1 extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtBrief;
        private TextView txtDesc1;
        private TextView txtDesc2;
        private TextView txtDesc3;
        private ImageView ivCover;

        private ListBook mData;

        public NoveViewHolderV1(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_name);
            txtDesc1 = itemView.findViewById(R.id.txt_desc1);
            txtBrief = itemView.findViewById(R.id.txt_brief);
            txtDesc2 = itemView.findViewById(R.id.txt_desc2);
            txtDesc3 = itemView.findViewById(R.id.txt_desc3);
            ivCover = itemView.findViewById(R.id.iv_cover);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that arrive before the first bind are ignored.
                    if (mData != null) {
                        startActivity(NovelDetailActivity.Instance(getApplicationContext(), mData.getBookid(), mData.getTitle()));
                    }
                }
            });
        }

        // the row layout depends on the search type
        public void setData(ListBook data, boolean isShowCover, int pos) {
            // The branch for the current searchType fills the text views; a type matching no
            // branch only gets its title. Cover visibility is set only in the du1du/ewenxue, JJ,
            // xdingd and bqg branches.
            mData = data;
            if (searchType == BookSource.BOOK_SRC_du1du || searchType == BookSource.BOOK_SRC_ewenxue) {
                ivCover.setVisibility(isShowCover ? View.VISIBLE : View.GONE);
                XMViewUtil.setText(txtDesc1, "作者:" + data.getAuthor());
                txtBrief.setLines(1);
                String latestChapter = "";
                Chapter chapter = data.getLastestChapter();
                if (chapter != null) {
                    latestChapter = chapter.getName();
                }
                XMViewUtil.setText(txtBrief, "最新：" + latestChapter);
                // The update time is multiplied by 1000L, so it is read as seconds and formatted
                // as milliseconds; the long literal keeps the product from overflowing int.
                // Example: 3600 becomes 3,600,000.
                String updateTime = DateFormatUtil.formatDate(data.getLastUpdateTime() * 1000L);
                XMViewUtil.setText(txtDesc2, "更新:" + updateTime);
                XMViewUtil.setText(txtDesc3, data.getCateName());
            } else if (searchType == BookSource.BOOK_SRC_bixiange) {
                XMViewUtil.setText(txtDesc1, " ");
                XMViewUtil.setText(txtBrief, data.getBrief());
                String updateTime = DateFormatUtil.formatDate(data.getLastUpdateTime() * 1000L);
                // In this branch the label and the formatted time go into two separate views.
                XMViewUtil.setText(txtDesc2, "更新:");
                XMViewUtil.setText(txtDesc3, updateTime);
            } else if (searchType == BookSource.BOOK_SRC_JJ) {
                ivCover.setVisibility(isShowCover ? View.VISIBLE : View.GONE);
                XMViewUtil.setText(txtDesc1, "作者:" + data.getAuthor());
                XMViewUtil.setText(txtBrief, data.getBrief());
                String updateTime = DateFormatUtil.formatDate(data.getLastUpdateTime() * 1000L);
                XMViewUtil.setText(txtDesc2, "更新:");
                XMViewUtil.setText(txtDesc3, updateTime);
            } else if (searchType == BookSource.BOOK_SRC_bxwx || searchType == BookSource.BOOK_SRC_xqiuShu || searchType == BookSource.BOOK_SRC_tl || searchType == BookSource.BOOK_SRC_xbqg) {
                XMViewUtil.setText(txtDesc1, "作者:" + data.getAuthor() + "  /  " + (data.isFinished() ? "已完结" : "连载中"));
                String updateTime = DateFormatUtil.formatDate(data.getLastUpdateTime() * 1000L);
                XMViewUtil.setText(txtDesc2, "更新:" + updateTime);
                XMViewUtil.setText(txtDesc3, data.getCateName());
                XMViewUtil.setText(txtBrief, data.getBrief());
            } else if (searchType == BookSource.BOOK_SRC_xquge || searchType == BookSource.BOOK_SRC_bqg3 || searchType == BookSource.BOOK_SRC_S3_SPLIT) {
                XMViewUtil.setText(txtDesc3, data.isFinished() ? "已完结" : "连载中");
                XMViewUtil.setText(txtDesc2, data.getAuthor());
                XMViewUtil.setText(txtBrief, data.getBrief());
            } else if (searchType == BookSource.BOOK_SRC_bqg) {
                // Compact ranked layout: the cover, title, brief and first description are hidden,
                // and desc2 shows a 1-based rank with the title. pos already skips the header, so
                // the first book shows 1.
                ivCover.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                txtBrief.setVisibility(View.GONE);
                txtDesc1.setVisibility(View.GONE);
                XMViewUtil.setText(txtDesc2, (pos + 1) + " " + data.getTitle());
                XMViewUtil.setText(txtDesc3, data.getAuthor());
            } else if (searchType == BookSource.BOOK_SRC_bqd || searchType == BookSource.BOOK_SRC_xiaomi || searchType == BookSource.BOOK_SRC_bqd520) {
                XMViewUtil.setText(txtDesc1, "作者:" + data.getAuthor());
                String updateTime = DateFormatUtil.formatDate(data.getLastUpdateTime() * 1000L);
                XMViewUtil.setText(txtDesc2, "更新:" + updateTime);
                XMViewUtil.setText(txtDesc3, data.isFinished() ? "已完结" : "连载中");
                String latestChapter = "";
                Chapter chapter = data.getLastestChapter();
                if (chapter != null) {
                    latestChapter = chapter.getName();
                }
                XMViewUtil.setText(txtBrief, "最新：" + latestChapter);
                txtBrief.setLines(1);
            } else if (searchType == BookSource.BOOK_SRC_dingd) {
                XMViewUtil.setText(txtDesc1, "作者:" + data.getAuthor());
                XMViewUtil.setText(txtBrief, "最新:" + data.getBrief());
                String updateTime = DateFormatUtil.formatDate(data.getLastUpdateTime() * 1000L);
                XMViewUtil.setText(txtDesc2, "更新:" + updateTime);
                XMViewUtil.setText(txtDesc3, data.getCateName());
            } else if (searchType == BookSource.BOOK_SRC_bqxs) {
                XMViewUtil.setText(txtDesc1, "作者:" + data.getAuthor());
                XMViewUtil.setText(txtBrief, data.getBrief());
                String latestChapter = "";
                Chapter chapter = data.getLastestChapter();
                if (chapter != null) {
                    latestChapter = chapter.getName();
                }
                XMViewUtil.setText(txtDesc2, "最新:" + latestChapter);
                XMViewUtil.setText(txtDesc3, data.getCateName());
            } else if (searchType == BookSource.BOOK_SRC_xdingd) {
                ivCover.setVisibility(isShowCover ? View.VISIBLE : View.GONE);
                txtBrief.setLines(1);
                XMViewUtil.setText(txtDesc1, "作者:" + data.getAuthor() + "  /  " + (data.isFinished() ? "已完结" : "连载中"));
                String latestChapter = "";
                Chapter chapter = data.getLastestChapter();
                if (chapter != null) {
                    latestChapter = chapter.getName();
                }
                XMViewUtil.setText(txtBrief, "最新:" + latestChapter);
                XMViewUtil.setText(txtDesc2, data.getCateName());
                String updateTime = DateFormatUtil.formatDate(data.getLastUpdateTime() * 1000L);
                XMViewUtil.setText(txtDesc3, "更新:" + updateTime);
            }

            // The title is set after every branch, even when the bqg branch has hidden it.
            XMViewUtil.setText(txtName, data.getTitle());

            // The cover image is loaded only when the branch left it visible, with the default
            // cover as fallback.
            if(ivCover.getVisibility() == View.VISIBLE){
                XMViewUtil.setCoverData(ivCover,data.getCover(), R.drawable.ic_default_cover);
            }
        }
    }

    /**
     * Header row showing the total count through a formatted string resource rendered as HTML.
     */
    private class SearchResultHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName;

        public SearchResultHeaderViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_title);
        }

        public void setData(int totalSize) {
            XMViewUtil.setText(txtName, AndroidP.fromHtml(String.format(XApp.getInstance().getResources().getString(R.string.ss_search_result_header),totalSize)));
        }
    }

    @Override
    public int getViewResId() {
        return R.layout.search_result_list_act;
    }

    @Override
    public void initData() {
        // The title uses the searchKey read in initView, so initView must have run first.
        mTitleBar.setMiddleText("搜索-" + searchKey);
        fetchData();
        initAdmobAD();
    }

    public void fetchData() {
        // An empty key shows the error view and sends no request.
        if (TextUtils.isEmpty(searchKey)) {
            setLoadViewEnable(false, false);
            setErrorViewEnable(true, false);
            return;
        }
        // The loading view appears only while nothing is listed, so a load-more keeps the current
        // rows visible.
        setLoadViewEnable(mListItems == null || mListItems.isEmpty(), false);

        EmptyObserver<ListMsg<ListBook>> observer = new EmptyObserver<ListMsg<ListBook>>() {
            @Override
            public void onError(Throwable e) {
                setLoadViewEnable(false, false);
                if (mListItems != null && !mListItems.isEmpty()) {
                    updateRereshLayoutState(true);

                } else {
                    setErrorViewEnable(true, false);
                }

                if (e instanceof NetErrorServerBusyException) {
                    ToastUtil.showToast(getApplicationContext(), "伺服器有点忙，稍后重试");
                } else {
                    ToastUtil.showToast(getApplicationContext(), XApp.getInstance().getResources().getString(R.string.comm_net_error));
                }
            }

            @Override
            public void onNext(ListMsg<ListBook> msg) {
                setLoadViewEnable(false, false);
                // A null message is handled like a failure: the rows are kept with a toast, or the
                // error view is shown.
                if (msg != null) {
                    handleSearchResult(msg);
                } else {
                    if (mListItems != null && !mListItems.isEmpty()) {
                        updateRereshLayoutState(true);
                        ToastUtil.showToast(getApplicationContext(), XApp.getInstance().getResources().getString(R.string.comm_net_error));
                    } else {
                        setErrorViewEnable(true, false);
                    }
                }
            }
        };
        if (searchType == BookSource.BOOK_SRC_S3_SPLIT) {
            // site 257 is the app's own library: the backend's search, its pages counted from 1
            appRepo.search(Uri.encode(ContentUtils.t2s(searchKey)), pageIdx + 1, String.valueOf(pos), new AppRepo.CommonCallback<ListMsg<ListBook>>() {
                @Override
                public void onLoaded(ListMsg<ListBook> msg) {
                    observer.onNext(msg);
                }

                @Override
                public void onError(ThrowableWithReqId t) {
                    observer.onError(t);
                }
            });
            // Returning here keeps the fetcher path below from also running.
            return;
        }
        // The doSearch call is wrapped by RxUtil.IO2Main with nextPath as the cursor (null for the
        // first page), and its one result goes to the same observer.
        RxUtil.<ListBookMsg>IO2Main(emitter -> {
            emitter.onNext(BookContentFetcherCollection.doSearch(searchType, ContentUtils.t2s(
                    searchKey), nextPath));
        }).subscribe(observer);
    }

    @Override
    public void initView() {
        // The repo must exist before fetchData runs for BOOK_SRC_S3_SPLIT.
        appRepo = new AppRepo();
        mTitleBar.setLeftImageViewOnClickListener(v -> onBackPressed());
        mTitleBar.setRightImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MainActivity.Instance(SearchResultListActivity.this));
            }
        });
        // Paging state starts empty on page 0 with no cursor.
        mListItems = new LinkedList<>();
        pageIdx = 0;
        searchKey = getIntent().getStringExtra("searchKey");
        pos = getIntent().getIntExtra("pos", 0);
        // A missing searchType falls back to BOOK_SRC_S3_SPLIT, the backend path.
        searchType = getIntent().getIntExtra("searchType", BookSource.BOOK_SRC_S3_SPLIT);
        isOuter = getIntent().getBooleanExtra("isOuter", false);

        mAdapter = new SearchResultAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDefault());
        recyclerView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more continues from the current pageIdx and nextPath.
                fetchData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting the page and cursor makes the next result a first page:
                // handleSearchResult clears the list because the layout is refreshing, and sets
                // the header total again because nextPath is null.
                pageIdx = 0;
                nextPath = null;
                fetchData();
            }
        });
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Going back reopens SearchActivity with the same key, type and position when PApp reports
        // it is not launched.
        if (!PApp.getApp().isActivtyLaunched(SearchActivity.class)) {
            startActivity(SearchActivity.InstanceWithKey(this, searchKey,searchType,pos));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The banner and repo are released and nulled; the null checks here and in
        // onPause/onResume let these run in any order.
        if (bannerV2 != null)
            bannerV2.onDestroy();
        bannerV2 = null;
        if (appRepo != null) {
            appRepo.clean();
        }
        appRepo = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerV2 != null)
            bannerV2.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (bannerV2 != null)
            bannerV2.onResume();
        super.onResume();
    }

    @Override
    public void refresh() {
        setLoadViewEnable(true, false);
        setErrorViewEnable(false, false);
        initData();
    }

    protected void handleSearchResult(@NonNull ListMsg<ListBook> msg) {

        // An ok event is logged when this page has data, when rows are already listed, or on a
        // later page; otherwise a no-data event is logged with the position and key.
        if (msg != null && msg.hasData() || !mListItems.isEmpty() || pageIdx > 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("search_pos", String.valueOf(pos));
            map.put("search_key", searchKey);
            map.put("pageIdx", pageIdx);
            map.put("result_num", msg.getData().size());

            UMEvt.logEvent("evt_search_book_ok", map);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("search_pos", String.valueOf(pos));
            map.put("search_key", searchKey);
            UMEvt.logEvent("evt_search_book_nodata", map);
        }
        setLoadViewEnable(false, false);
            if (msg != null && msg.hasData()) {
            // pageIdx counts only pages that brought data, so an empty reply does not advance the
            // backend page.
            pageIdx += 1;
            // Only a pull-to-refresh replaces rows; a load-more appends.
            if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                mListItems.clear();
            }
            // This check must come before nextPath is overwritten on the next line. The first
            // page, with a null cursor, sets the header; later pages with a non-null cursor leave
            // it alone.
            if (nextPath == null) {
                mAdapter.setTotalSize(msg.getTotal());
            }
            nextPath = msg.getNext();
            this.mListItems.addAll(msg.getData());
            mAdapter.notifyDataSetChanged();
            updateRereshLayoutState(msg.hasNext());

        } else {
            //this is an empty page
            if (mListItems.isEmpty()) {
                setEmpyViewEnable(true);
                mEmptyView.setMessage("居然没有内容！");
                // For an outer search the button only closes this screen; otherwise it opens
                // SearchActivity's outer search with the same key, then closes.
                if(isOuter) {
                    mEmptyView.setRefreshBtnTip("换个【关键词/站点】试试");
                }else{
                    mEmptyView.setRefreshBtnTip("去外站找找");
                }
                mEmptyView.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
                    @Override
                    public void refresh() {
                        if(isOuter){
                            finish();
                        }else {
                            startActivity(SearchActivity.InstanceWithKeyForOutter(SearchResultListActivity.this, searchKey));
                            finish();
                        }
                    }
                });


                updateRereshLayoutState(false);
            } else {
                // Rows already exist, so an empty page only means the end; a toast is shown and
                // load-more is turned off.
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.hint_no_more_data));
                updateRereshLayoutState(false);
            }
        }

        // Runs after both the data and the empty cases.
        if (scrollTopFlag) {
            scrollTopFlag = false;
            recyclerView.scrollTo(0, 0);
        }

    }
}
