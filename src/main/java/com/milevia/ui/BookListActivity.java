/*
 * Shows a paged list of books for one list id. Pages come either from a DynamoDB query (when
 * isDDB) or from AppRepo by path, and tapping a row opens NovelDetailActivity. initView reads the
 * intent extras, sets up the paging cursor (nextPath/basePath) and wires the adapter and refresh
 * listeners; initData then shows the loading view and calls fetchData. Every fetch result goes
 * through onDataLoaded, which appends to mListItems, moves nextPath forward and switches load-more
 * on or off. Pull-to-refresh cancels pending requests and resets the cursor through refresh, while
 * load-more simply calls fetchData again with the current nextPath.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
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

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.app.base.BaseFragmentActivity;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.DateFormatUtil;
import com.app.base.utils.ListUtil;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.app.base.wr.widget.RecyclerViewItemDecoration;
import com.aws.dao.ListBookDao;
import com.aws.dao.doc.Config;
import com.aws.dao.doc.ListBookDoc;
import com.aws.ddb.DDBUtil;
import com.milevia.ad.AdHelper;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.mx.ad.v2.XFBannerV2;

public class BookListActivity extends BaseFragmentActivity {
    /**
     * The three public view fields are assigned by BookListActivity_ViewBinding from these ids and
     * nulled again on unbind.
     */
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recyle_view)
    public RecyclerView recyclerView;
    @BindView(R.id.adView)
    public XFBannerV2 mAdView;
    private CommonAdapter mAdapter;
    /**
     * The list shared by the adapter and onDataLoaded; it holds ListBook or ListBookDao rows
     * depending on the source, and initView replaces it with a fresh list.
     */
    private List<Object> mListItems = new LinkedList<Object>();
    AppRepo appRepo;
    /**
     * One of the Config data_type_* values from the intent; it decides whether onDataLoaded sorts
     * and whether rows show an update time.
     */
    int dataType;
    private String title;
    private String descTitle;
    /**
     * Chooses the data source in fetchData; refresh reads it from the intent again.
     */
    private boolean isDDB;
    /**
     * Paging cursor. In DDB mode it is the last evaluated key map, with null meaning the first
     * page; otherwise it is a path string that starts as startPath and becomes msg.getNext().
     */
    private Object nextPath = null;
    private String startPath = null;
    /**
     * Prefix joined to relative next paths: for startPath "a/b/c" it is "a/b", and it stays ""
     * when startPath has no '/'.
     */
    private String basePath = "";
    /**
     * When true, the next onDataLoaded scrolls to the top and clears it.
     */
    private boolean scrollTopFlag = false;

    /**
     * The three factories differ only in the data_type extra; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start the screen.
     */
    public static Intent InstanceForList(Context context, String title, String id, boolean isDDB) {
        Intent i = new Intent(context, BookListActivity.class);
        i.putExtra("title", title);
        i.putExtra("data_type", Config.data_type_list);
        i.putExtra("id", id);
        i.putExtra("isDDB", isDDB);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public static Intent InstanceForNewBookList(Context context, String title, String id, boolean isDDB) {
        Intent i = new Intent(context, BookListActivity.class);
        i.putExtra("title", title);
        i.putExtra("data_type", Config.data_type_newbook_list);
        i.putExtra("id", id);
        i.putExtra("isDDB", isDDB);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public static Intent InstanceForNewestBookList(Context context, String title, String id, boolean isDDB) {
        Intent i = new Intent(context, BookListActivity.class);
        i.putExtra("title", title);
        i.putExtra("data_type", Config.data_type_newewsbook_list);
        i.putExtra("isDDB", isDDB);
        i.putExtra("id", id);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * The banner loads only when AdHelper allows a list ad; otherwise it is GONE and takes no
     * space.
     */
    private void initAdmobAD() {
        if (!AdHelper.Instance().isShowCommonListAd()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadData();
        }

    }

    /**
     * Orders newest first by getLastUpdateTime, picking the cast from o1's class, so every element
     * must share that class; pairs of other types compare as 0 and keep their order, since
     * Collections.sort is stable.
     */
    private static void sortData(List<Object> list) {
        Collections.sort(list, (o1, o2) -> {
                    if (o1 instanceof ListBook) {
                        // 排序
                        ListBook mo1 = (ListBook) o1;
                        ListBook mo2 = (ListBook) o2;
                        // Example: times 200 and 100 give -1, so the 200 row comes first; equal
                        // times give 0.
                        return mo1.getLastUpdateTime() > mo2.getLastUpdateTime() ? -1 : (mo1.getLastUpdateTime() < mo2.getLastUpdateTime() ? 1 : 0);
                    } else if (o1 instanceof ListBookDoc) {
                        // 排序
                        ListBookDoc mo1 = (ListBookDoc) o1;
                        ListBookDoc mo2 = (ListBookDoc) o2;
                        return mo1.getLastUpdateTime() > mo2.getLastUpdateTime() ? -1 : (mo1.getLastUpdateTime() < mo2.getLastUpdateTime() ? 1 : 0);
                    } else if (o1 instanceof ListBookDao) {
                        // 排序 ddb
                        ListBookDao mo1 = (ListBookDao) o1;
                        ListBookDao mo2 = (ListBookDao) o2;
                        return mo1.getLastUpdateTime() > mo2.getLastUpdateTime() ? -1 : (mo1.getLastUpdateTime() < mo2.getLastUpdateTime() ? 1 : 0);
                    }
                    return 0;
                }
        );


    }

    /**
     * finishLoadMore(0) stops the footer at once and finishRefresh stops the header; passing false
     * keeps the user from asking for more pages.
     */
    private void updateRereshLayoutState(boolean enableLoadMore) {
        mRefreshLayout.finishLoadMore(0);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setEnableLoadMore(enableLoadMore);
    }

    /**
     * Loads one page from the current nextPath. initView must have set startPath first; if it is
     * empty, nothing is fetched and onDataLoaded shows the empty state.
     */
    public void fetchData() {
        if (!TextUtils.isEmpty(startPath.toString())) {

            // 载入提示
            final boolean hasData = (mListItems == null || mListItems.isEmpty());
            setLoadViewEnable(hasData, false);
            if (isDDB) {
                // The query runs in the emitter, and a null page is turned into
                // NetErrorTimeoutException so it ends in onError instead of onNext.
                RxUtil.<QueryResultPage<ListBookDao>>IO2Main(emitter -> {
                    // startPath is passed as both key arguments, and nextPath is cast to a Map
                    // (null on the first page) to continue after the previous page.
                    final QueryResultPage<ListBookDao> res = DDBUtil.listBookData(startPath, startPath, (Map) nextPath);
                    if (res == null) {
                        throw new NetErrorTimeoutException();
                    } else {
                        emitter.onNext(res);
                    }
                }).subscribe(new EmptyObserver<QueryResultPage<ListBookDao>>() {
                    @Override
                    public void onError(Throwable e) {
                        setLoadViewEnable(false, false);
                        setErrorViewEnable(true, false);
                        showLoadError("非常抱歉，加载失败");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that destroyDisposable in onRefresh can cancel a query still
                        // running.
                        storeDisposable(d);
                    }

                    @Override
                    public void onNext(QueryResultPage<ListBookDao> data) {
                        if (data == null || data.getResults() == null) {
                            setLoadViewEnable(false, false);
                            setErrorViewEnable(true, false);
                            showLoadError("非常抱歉，加载失败");
                        } else {
                            // The key is null when DynamoDB has no more pages, and onDataLoaded
                            // then turns load-more off.
                            nextPath = data.getLastEvaluatedKey();
                            onDataLoaded(data.getResults(), nextPath);
                        }
                    }
                });
            } else {
                // Example with basePath "lists/top": "p2" and "/p2" both become "lists/top/p2",
                // while "lists/top/p3" is kept; with basePath "" every path is used as is.
                String fullId = nextPath.toString();
                if (!fullId.startsWith(basePath)) {
                    fullId = basePath + (fullId.startsWith("/") ? fullId : "/" + fullId);
                }
                storeDisposable(appRepo.listBookWithFullPath(fullId, new BaseRepository.CommonCallback<ListBookMsg>() {

                    @Override
                    public void onError(ThrowableWithReqId error) {
                        setLoadViewEnable(false, false);
                        setErrorViewEnable(true, false);
                        showLoadError("非常抱歉，加载失败");
                    }

                    @Override
                    public void onLoaded(ListBookMsg msg) {
                        if (msg == null) {
                            setLoadViewEnable(false, false);
                            setErrorViewEnable(true, false);
                            showLoadError("非常抱歉，加载失败");
                        } else {
                            // The server's next path becomes the cursor; onDataLoaded gets it as a
                            // string so it can test for emptiness.
                            nextPath = msg.getNext();
                            onDataLoaded(msg.getList(), nextPath.toString());
                        }

                    }
                }));
            }
        } else {
            onDataLoaded(new ArrayList<Object>(), startPath);
        }
    }

    @Override
    public void initData() {
        // Shows the loading view before the first fetch; initView must already have run so
        // startPath and mAdapter exist.
        setLoadViewEnable(true, false);
        fetchData();
    }

    @Override
    public void initView() {
        mTitleBar.setLeftImageViewOnClickListener(v -> finish());
        mListItems = new LinkedList<Object>();
        mTitleBar.setRightImageResource(R.drawable.ft_ic_search);
        // The search tab is picked from title keywords: 3 for the first group, 2 for the second,
        // otherwise 1. The first group is checked first, so a title matching both gets 3.
        mTitleBar.setRightImageViewOnClickListener(v -> {
            int tabtype = 1;
            if (!TextUtils.isEmpty(title)) {
                if (title.contains("BL") || title.contains("耽美") || title.contains("百合") || title.contains("攻")) {
                    tabtype = 3;
                } else if (title.contains("女") || title.contains("总裁") || title.contains("言情") || title.contains("青春") || title.contains("校园") || title.contains("现代") || title.contains("豪门") || title.contains("纯爱")) {
                    tabtype = 2;
                }
            }
            startActivity(SearchActivity.Instance(getApplicationContext(), tabtype));
        });
        // Without data_type the screen closes before the adapter and listeners are set up.
        if (!getIntent().hasExtra("data_type")) {
            ToastUtil.showToast("参数异常");
            this.finish();
            return;
        }
        dataType = getIntent().getIntExtra("data_type", Config.data_type_list);
        title = getIntent().getStringExtra("title");
        isDDB = getIntent().getBooleanExtra("isDDB", false);
        if (getIntent().hasExtra("descTitle")) {
            descTitle = getIntent().getStringExtra("descTitle");
        }
        startPath = getIntent().getStringExtra("id");
        // In DDB mode nextPath stays null so the first query starts at the beginning; path mode
        // seeds it with startPath and computes basePath.
        if (!isDDB) {
            nextPath = startPath;
            basePath = "";
            if (startPath != null && startPath.contains("/")) {
                basePath = startPath.substring(0, startPath.lastIndexOf('/'));
            }
        }
        appRepo = new AppRepo();
        mAdapter = new CommonAdapter();
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDefault());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(mAdapter);
        // Load-more continues from nextPath. Refresh cancels in-flight requests first so an old
        // page cannot be appended after the reset.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetchData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                destroyDisposable();
                refresh();
            }
        });
        mAdapter.notifyDataSetChanged();
        initAdmobAD();


    }


    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.onDestroy();
        }
        mAdView = null;
        if (appRepo != null) {
            appRepo.clean();
        }
        appRepo = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.onResume();
        }
        // The title is applied on every resume, not only once in initView.
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setMiddleText(title);
        }
        super.onResume();

    }

    @Override
    public boolean fitsImmersion() {
        return false;
    }

    @Override
    public int getViewResId() {
        return R.layout.ss_list_act;
    }

    @Override
    public void refresh() {
        setErrorViewEnable(false, false);
        nextPath = null;
        isDDB = getIntent().getBooleanExtra("isDDB", false);
        if (getIntent().hasExtra("descTitle")) {
            descTitle = getIntent().getStringExtra("descTitle");
        }

        if (!isDDB) {
            nextPath = startPath;
            basePath = "";
            if (startPath != null && startPath.contains("/")) {
                basePath = startPath.substring(0, startPath.lastIndexOf('/'));
            }
        }
        fetchData();

    }

    /**
     * The message is not shown; only the indicators stop and load-more is disabled.
     */
    protected void showLoadError(String error) {
        updateRereshLayoutState(false);
    }

    /**
     * Takes every successful fetch, including the empty-path case. Rows are appended in place, and
     * newNextPath becomes the cursor only when the page has rows.
     */
    protected void onDataLoaded(List<?> res, Object newNextPath) {
        setLoadViewEnable(false, false);
        setErrorViewEnable(false, false);
        // Clearing only during pull-to-refresh is what lets load-more pages add to earlier ones.
        if (mRefreshLayout.getState() == RefreshState.Refreshing) {
            mListItems.clear();
            mAdapter.notifyDataSetChanged();
        }
        // An empty or null page ends paging: the cursor is dropped, the empty view appears only if
        // nothing was loaded before, and load-more is turned off.
        if (res == null || res.isEmpty()) {
            // 没有更多数据
            nextPath = null;
            if (mListItems.isEmpty()) {
                setEmpyViewEnable(true);
            }
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.hint_no_more_data));
            updateRereshLayoutState(false);
        } else {
            nextPath = newNextPath;
            // The page goes through ListUtil.randList before it is appended; for the two new-book
            // types, sortData then orders the whole list by update time.
            ListUtil.randList(res);


            mListItems.addAll(res);
            if (dataType == Config.data_type_newewsbook_list || dataType == Config.data_type_newbook_list) {
                sortData(mListItems);
            }

            mAdapter.notifyDataSetChanged();
            // Load-more stays on only when the cursor is non-null with non-empty text; in DDB mode
            // that text is the key map's toString.
            updateRereshLayoutState(newNextPath != null && !TextUtils.isEmpty(newNextPath.toString()));
        }
        if (scrollTopFlag) {
            scrollTopFlag = false;
            recyclerView.scrollTo(0, 0);
        }
    }

    /**
     * There is one view type, and rows bind only for ListBook or ListBookDao; any other object
     * leaves the holder as it was.
     */
    private class CommonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        protected LayoutInflater inflater;

        CommonAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getItemViewType(int pos) {
            Object object = mListItems.get(pos);
            return 1;
        }

        @Override
        public int getItemCount() {
            return mListItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {

                default:
                    // The view is inflated without a parent, so full-width layout params are set
                    // here.
                    View itemView = inflater.inflate(R.layout.ss_common_novel_item_layout, null);
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new NoveViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (mListItems.get(i) instanceof ListBook) {
                NoveViewHolder ch = (NoveViewHolder) holder;
                ch.setData((ListBook) mListItems.get(i));
            } else if (mListItems.get(i) instanceof ListBookDao) {
                NoveViewHolder ch = (NoveViewHolder) holder;
                ch.setData((ListBookDao) mListItems.get(i));
            }
        }
    }

    /**
     * mData keeps the bound item so the click handler can open NovelDetailActivity with its book
     * id and title.
     */
    private class NoveViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtAuthor, txtCategory, txtDesc, txtBrief;
        private ImageView ivCover;
        private Object mData;

        public NoveViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mData != null) {
                        if (mData instanceof ListBookDao) {
                            startActivity(NovelDetailActivity.Instance(getApplicationContext(), ((ListBookDao) mData).getBookid(), ((ListBookDao) mData).getTitle()));
                        } else if (mData instanceof ListBook) {
                            startActivity(NovelDetailActivity.Instance(getApplicationContext(), ((ListBook) mData).getBookid(), ((ListBook) mData).getTitle()));
                        }

                    }
                }
            });
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
            txtAuthor = (TextView) itemView.findViewById(R.id.txt_author);
            txtBrief = (TextView) itemView.findViewById(R.id.txt_brief);
            txtCategory = (TextView) itemView.findViewById(R.id.txt_category);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
        }

        /**
         * For the two new-book types the update time is shown only when it is positive and has 10
         * or 13 digits. A 10-digit value is multiplied by 1000 and a 13-digit value is used as is,
         * while a 12-digit value hides the line. INVISIBLE keeps the row height; other list types
         * use GONE.
         */
        public void setData(ListBookDao item) {
            mData = item;
            XMViewUtil.setText(txtName, item.getTitle());
            XMViewUtil.setText(txtAuthor, item.getAuthor());
            XMViewUtil.setText(txtCategory, item.getCateName());
            if (dataType == Config.data_type_newewsbook_list) {
                long time = item.getLastUpdateTime();
                if (time > 0 && (String.valueOf(time).length() == 10 || String.valueOf(time).length() == 13)) {
                    String timeStr = DateFormatUtil.formatChineseShort(String.valueOf(time).length() == 10 ? time * 1000 : time);
                    txtDesc.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtDesc, "时间:" + timeStr);
                } else {
                    txtDesc.setVisibility(View.INVISIBLE);
                }
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory, item.getCateName());
            } else if (dataType == Config.data_type_newbook_list) {
                long time = item.getLastUpdateTime();
                if (time > 0 && (String.valueOf(time).length() == 10 || String.valueOf(time).length() == 13)) {
                    String timeStr = DateFormatUtil.formatChineseShort(String.valueOf(time).length() == 10 ? time * 1000 : time);
                    txtDesc.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtDesc, "时间:" + timeStr);
                } else {
                    txtDesc.setVisibility(View.INVISIBLE);
                }
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory, item.getCateName());
            } else {
                txtDesc.setVisibility(View.GONE);
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory, item.getCateName());
            }
            XMViewUtil.setText(txtBrief, item.getBrief());
            XMViewUtil.setCoverData(ivCover, item.getCover(), R.drawable.ic_default_cover);

        }

        /**
         * Same display rules as the ListBookDao overload, applied to ListBook fields.
         */
        public void setData(ListBook item) {
            mData = item;
            XMViewUtil.setText(txtName, item.getTitle());
            XMViewUtil.setText(txtAuthor, item.getAuthor());
            XMViewUtil.setText(txtCategory, item.getCateName());
            if (dataType == Config.data_type_newewsbook_list) {
                long time = item.getLastUpdateTime();
                if (time > 0 && (String.valueOf(time).length() == 10 || String.valueOf(time).length() == 13)) {
                    String timeStr = DateFormatUtil.formatChineseShort(String.valueOf(time).length() == 10 ? time * 1000 : time);
                    txtDesc.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtDesc, "时间:" + timeStr);
                } else {
                    txtDesc.setVisibility(View.INVISIBLE);
                }
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory, item.getCateName());
            } else if (dataType == Config.data_type_newbook_list) {
                long time = item.getLastUpdateTime();
                if (time > 0 && (String.valueOf(time).length() == 10 || String.valueOf(time).length() == 13)) {
                    String timeStr = DateFormatUtil.formatChineseShort(String.valueOf(time).length() == 10 ? time * 1000 : time);
                    txtDesc.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtDesc, "时间:" + timeStr);
                } else {
                    txtDesc.setVisibility(View.INVISIBLE);
                }
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory, item.getCateName());
            } else {
                txtDesc.setVisibility(View.GONE);
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory, item.getCateName());
            }
            XMViewUtil.setText(txtBrief, item.getBrief());
            XMViewUtil.setCoverData(ivCover, item.getCover(), R.drawable.ic_default_cover);
        }
    }
}
