/*
 * Shows the books of one category passed in by the caller, filtered by a three-tab sub-type list,
 * with pull-to-refresh and paged loading. initView reads the category extra and wires both lists.
 * initData then calls setCateType, which resets paging and the view states before
 * fetechCateListBook sends a query. That query goes to DDBUtil on a worker thread when the
 * category has a pid, or to AppRepo when it has none. Both paths end in showBookList or in the
 * error view. Shared paging state lives in nextPath (null means first page), and
 * contentViewforceScrollFlag marks a fresh load that must clear the list and scroll to the top.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.app.base.BaseActivity;
import com.app.base.PApp;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.js.UriHelper;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.view.TitleBar;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.aws.dao.ListBookDao;
import com.aws.dao.doc.CateItemDoc;
import com.aws.dao.doc.ListBookDoc;
import com.aws.ddb.DDBUtil;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.reader.widget.EmptyViewLayout;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.reader.widget.NetworkErrorLayout;
import com.milevia.service.AppRepo;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateBookListActivity extends BaseActivity {

    /**
     * Puts the category under "cate_data", the key initView reads back. NEW_TASK lets a
     * non-activity context start it, and CLEAR_TOP drops any activities above an existing
     * instance.
     */
    public static Intent InstanceForCate(Context context, CateItemDoc cateItemDoc){
        Intent intent = new Intent(context, CateBookListActivity.class);
        intent.putExtra("cate_data", cateItemDoc);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @BindView(R.id.ll_empty)
    EmptyViewLayout emptyViewLayout;
    @BindView(R.id.ll_neterror)
    NetworkErrorLayout networkErrorLayout;
    @BindView(R.id.ll_loading)
    InsideLoadLayout loadingLayout;
    /**
     * A tab's index is the sub-type id added to the query key, so the order of these titles
     * decides which list each tab loads; index 0 is selected at start.
     */
    private final String[] indicatorTitles = new String[]{"全部", "连载","完结"};

    /**
     * Holds rows of mixed types: ListBookDao from the pid path and whatever AppRepo returns on the
     * other path. NoveViewHolder checks the runtime type of each row.
     */
    private List<Object> rankContentList = new ArrayList<>();

    /**
     * Index into indicatorTitles, 0 to 2. It is read both by the tab highlight and by the query
     * key.
     */
    private int selectCateSubTypeId = 0;

    CateItemDoc cateItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_cate_with_status_act);
        ButterKnife.bind(this);

        // Created before initView and initData because the non-pid fetch path calls appRepo right
        // away.
        appRepo = new AppRepo();
        // Must come after ButterKnife.bind, since it resizes the bound mTitleBar.
        setupStatusBar();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans the repository and drops the reference. Clearing the retry listeners below stops
        // the layouts from keeping lambdas that capture this activity.
        if (this.appRepo != null) {
            this.appRepo.clean();
        }
        this.appRepo = null;

        this.emptyViewLayout.setRefreshListener(null);
        this.networkErrorLayout.setRefreshListener(null);

    }

    @BindView(R.id.ranktype_recylerview)
    RecyclerView rankTypeRecyclerView;
    @BindView(R.id.rankcontent_recylerview)
    RecyclerView rankContentRecyclerView;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.titleBar)
    public TitleBar mTitleBar;
    private CateSortTypeAdapter mAdapter;
    private CateBookContentAdapter mContentAdapter;
    public void initView() {
        // Without the extra the activity finishes and the list wiring is skipped. initData still
        // runs afterwards; fetechCateListBook then sees a null cateItem and shows the empty view.
        cateItem =(CateItemDoc)getIntent().getSerializableExtra("cate_data");
        if(cateItem==null){
            finish();
            return;
        }
        mTitleBar.setMiddleText(cateItem.getTitle());
        mTitleBar.setLeftImageViewOnClickListener(v -> {


                    onBackPressed();

        });
        mTitleBar.setRightImageViewOnClickListener(v -> {
            startActivity(MainActivity.Instance(this));
        });

        // Load-more keeps nextPath so the next page follows on. Refresh clears nextPath to restart
        // from page one; showBookList then clears the old rows because the layout is in the
        // Refreshing state.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetechCateListBook();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                nextPath = null;
                fetechCateListBook();
            }
        });

        // Retrying from the empty or the error view runs the full reset, not just a refresh.
        emptyViewLayout.setRefreshListener(()->  setCateType());
        //重新加载响应事件
        networkErrorLayout.setRefreshListener(() -> setCateType());

        mAdapter = new CateSortTypeAdapter();
        rankTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rankTypeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mContentAdapter = new CateBookContentAdapter();
        rankContentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rankContentRecyclerView.setAdapter(mContentAdapter);
        mContentAdapter.notifyDataSetChanged();
    }


    public void initData() {

        setCateType();
    }

    /**
     * Set by setCateType and cleared once the first page is shown, so only a tab switch or retry
     * clears the list and jumps to the top.
     */
    private boolean contentViewforceScrollFlag;
    /**
     * On the pid path this holds a DynamoDB last-evaluated key (a Map). On the other path it holds
     * the next path from AppRepo. The branch depends only on cateItem, which is fixed for the
     * activity, so one kind never meets the other.
     */
    private Object nextPath;
    private void fetechCateListBook(){
        destroyDisposable();

        if(cateItem==null){
            setLoadViewEnable(false);
            setEmpyViewEnable(true);
            return;
        }


        // A non-empty pid selects the DynamoDB query, run through RxUtil.IO2Main. Its key is pid +
        // "s" + tab index; for example, pid 12 on tab 1 gives "12s1".
        if(!TextUtils.isEmpty(cateItem.pid)) {
            RxUtil.<QueryResultPage<ListBookDao>>IO2Main(emitter -> {

                String idx_value = cateItem.pid + "s" + selectCateSubTypeId;
                // The same value goes in as both arguments, and nextPath is the start key; null
                // asks for the first page.
                QueryResultPage<ListBookDao> resultPage =
                        DDBUtil.listBookData(idx_value, idx_value, (Map) nextPath);

                // A null page is turned into an exception so that onError shows the error view,
                // the same as for any other failure.
                if (resultPage == null) {
                    throw new NetErrorTimeoutException();
                }

                emitter.onNext(resultPage);
            }).subscribe(new EmptyObserver<QueryResultPage<ListBookDao>>() {

                @Override
                public void onError(Throwable e) {
                    setLoadViewEnable(false);
                    setErrorViewEnable(true);
                    onLoadFailed("非常抱歉，加载失败");
                }

                @Override
                public void onSubscribe(Disposable d) {
                    storeDisposable(d);
                }

                @Override
                public void onNext(QueryResultPage<ListBookDao> resultPage) {
                    if (resultPage != null && resultPage.getResults() != null) {
                        // The last-evaluated key is null on the final page, which showBookList
                        // reads as "no more pages".
                        nextPath = resultPage.getLastEvaluatedKey();
                        showBookList(resultPage.getResults(), nextPath);
                    } else {
                        setLoadViewEnable(false);
                        setErrorViewEnable(true);
                        onLoadFailed("非常抱歉，加载失败");
                    }
                }
            });
        }else {
            // Builds the same kind of key from cloud_path. It serves as the starting path only
            // when no next path is stored yet.
            String idx_value = cateItem.cloud_path+ "s" + selectCateSubTypeId;
            if (nextPath == null || TextUtils.isEmpty(nextPath.toString())) {
                nextPath = idx_value;
            }
            storeDisposable(appRepo.listCateBook(1,1,nextPath.toString(),new BaseRepository.CommonCallback<ListBookMsg>() {
                @Override
                public void onLoaded(ListBookMsg result) {
                    if(result!=null&&result.hasData()) {
                        // The returned next path replaces the current one before the list is
                        // shown, so the next load-more continues from there.
                        nextPath  = result.getNext();
                        showBookList(result.getList(),nextPath);
                    }else {
                        setLoadViewEnable(false);
                        setErrorViewEnable(true);
                        onLoadFailed("非常抱歉，加载失败");
                    }
                }
                @Override
                public void onError(ThrowableWithReqId ex) {

                    setLoadViewEnable(false);
                    setErrorViewEnable(true);
                    onLoadFailed("非常抱歉，加载失败");
                }
            }));
        }

    }

    /**
     * Full reset for a first load, tab switch or retry. It shows the loader, hides the empty and
     * error views, and hides the list until data arrives. It also clears paging and asks
     * showBookList to clear the rows and scroll to the top.
     */
    private void setCateType() {

        setLoadViewEnable(true);
        setEmpyViewEnable(false);
        setErrorViewEnable(false);

        mRefreshLayout.setVisibility(View.GONE);
        nextPath = null;
        contentViewforceScrollFlag = true;

        fetechCateListBook();
    }

    private void updateRereshLayoutState(boolean hasMore) {
        // Ends both the load-more and the refresh animations at once, whichever is running.
        // hasMore then switches the load-more footer on or off.
        mRefreshLayout.finishLoadMore(0);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setEnableLoadMore(hasMore);
    }

    /**
     * Tab list adapter. It has one item per title, and every item uses the same layout.
     */
    private class CateSortTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater;
        CateSortTypeAdapter() {
            this.inflater = LayoutInflater.from(CateBookListActivity.this);
        }

        @Override
        public int getItemCount() {
            return indicatorTitles.length;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CateSortTypeViewHolder cateSortTypeViewHolder = (CateSortTypeViewHolder) holder;
            cateSortTypeViewHolder.setData(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.ss_rank_type_item_layout, parent, false);
            return new CateSortTypeViewHolder(view);
        }

        @Override
        public int getItemViewType(int Position) {
            return 0;
        }
    }

    /**
     * A click stores this row's index as the selected sub-type, redraws all tabs to move the
     * highlight, and reloads from the first page.
     */
    private class CateSortTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private int typeId;

        public CateSortTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                selectCateSubTypeId = typeId;
                mAdapter.notifyDataSetChanged();
                setCateType();
            });
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
        }

        public void setData(int typeId) {
            this.typeId = typeId;

            // The selected tab is drawn red at 16sp and the others grey at 15sp.
            if (typeId == selectCateSubTypeId) {
                txtName.setTextColor(0xFFCF1010);
                txtName.setTextSize(16);
            } else {
                txtName.setTextSize(15);
                txtName.setTextColor(0xFF505050);
            }
            XMViewUtil.setText(this.txtName, indicatorTitles[typeId]);
        }
    }



    /**
     * Reads rankContentList directly, so whoever changes that list must call notifyDataSetChanged
     * afterwards, as showBookList does.
     */
    private class CateBookContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater;
        CateBookContentAdapter() {
            this.inflater = LayoutInflater.from(CateBookListActivity.this);
        }

        @Override
        public int getItemCount() {
            return rankContentList.size();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NoveViewHolder noveViewHolder = (NoveViewHolder) holder;
            noveViewHolder.setData(rankContentList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.ss_rank_novel_item_layout, parent, false);
            return new NoveViewHolder(view);
        }

        @Override
        public int getItemViewType(int Position) {
            return 0;
        }
    }

    /**
     * Binds one row from any of three book types; each type gets the same fields.
     */
    private class NoveViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private TextView txtName;
        private TextView txtDesc;
        private TextView txtAuthor;
        private TextView txtBrief;
        private TextView txtCategory;
        private Object mData;


        public NoveViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {

                // Opens the detail screen only for a bound row with a non-empty book id. An object
                // of any other type leaves bid null, so the click does nothing.
                if(mData!=null &&context!=null) {

                    String bid = null;
                    String title = null;
                    if(mData instanceof ListBookDao){
                        bid = ((ListBookDao) mData).getBookid();
                        title = ((ListBookDao) mData).getTitle();
                    }else if(mData instanceof ListBook){
                        bid = ((ListBook) mData).getBookid();
                        title = ((ListBook) mData).getTitle();
                    }else if(mData instanceof ListBookDoc){
                        bid = ((ListBookDoc) mData).getBookid();
                        title = ((ListBookDoc) mData).getTitle();
                    }

                    if(!TextUtils.isEmpty(bid))
                        UriHelper.startActivitySafty(context,NovelDetailActivity.Instance(XApp.getInstance().getApplicationContext(), bid,title));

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
         * For each known type, the title, author, category, brief and cover are filled in. txtDesc
         * is made INVISIBLE, so it still keeps its space in the row.
         */
        public void setData(Object data) {
            this.mData = data;
            if(mData instanceof ListBookDao ){
                final ListBookDao noveIndexData = (ListBookDao) data;
                XMViewUtil.setText(txtName,noveIndexData.getTitle());
                XMViewUtil.setText(txtAuthor ,noveIndexData.getAuthor());
                txtDesc.setVisibility(View.INVISIBLE);
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory,noveIndexData.getCateName());

                XMViewUtil.setText(txtBrief, noveIndexData.getBrief());

                XMViewUtil.setCoverData(ivCover, noveIndexData.getCover(), R.drawable.ic_default_cover);
            }else  if(mData instanceof ListBook ){
                final ListBook noveIndexData = (ListBook) data;
                XMViewUtil.setText(txtName,noveIndexData.getTitle());
                XMViewUtil.setText(txtAuthor ,noveIndexData.getAuthor());
                txtDesc.setVisibility(View.INVISIBLE);
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory,noveIndexData.getCateName());

                XMViewUtil.setText(txtBrief, noveIndexData.getBrief());

                XMViewUtil.setCoverData(ivCover, noveIndexData.getCover(), R.drawable.ic_default_cover);
            }else  if(mData instanceof ListBookDoc ){
                final ListBookDoc noveIndexData = (ListBookDoc) data;
                XMViewUtil.setText(txtName,noveIndexData.getTitle());
                XMViewUtil.setText(txtAuthor ,noveIndexData.getAuthor());
                txtDesc.setVisibility(View.INVISIBLE);
                txtCategory.setVisibility(View.VISIBLE);
                XMViewUtil.setText(txtCategory,noveIndexData.getCateName());

                XMViewUtil.setText(txtBrief, noveIndexData.getBrief());

                XMViewUtil.setCoverData(ivCover, noveIndexData.getCover(), R.drawable.ic_default_cover);
            }
        }
    }



    /**
     * These three helpers switch the empty, error and loading overlays between VISIBLE and GONE.
     */
    public void setEmpyViewEnable(boolean enable) {
        emptyViewLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setErrorViewEnable(boolean enable) {
        networkErrorLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setLoadViewEnable(boolean enable) {
        loadingLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * When a translucent status bar is supported, the title bar grows by the status-bar height and
     * gets that much extra top padding, so its content sits below the bar.
     */
    protected void setupStatusBar() {
        if (QMUIStatusBarHelper.supportTranslucent()) {
            int statusHeight = QMUIStatusBarHelper.getStatusbarHeight(PApp.getApp());
            ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
            lp.height += statusHeight;
            mTitleBar.setLayoutParams(lp);
            mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + statusHeight, mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
            QMUIStatusBarHelper.translucent(this, getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Only ends the refresh and load-more animations and turns load-more off; errorHint is not
     * shown here.
     */
    protected void onLoadFailed(String errorHint) {
        updateRereshLayoutState(false);
    }

    AppRepo appRepo;

    /**
     *
     * @param newNextPath  更新nextPath，使用lastKey为空做判断
     */
    protected void showBookList(@NonNull List<?> hits,Object newNextPath) {
        // Logs a no-data event only when the very first page is empty, nothing is shown yet, and
        // there is no next key. The id logged is pid, or cloud_path when pid is empty.
        if ((hits==null||hits.isEmpty())&&rankContentList.isEmpty()&&newNextPath==null) {
            String cat = null;
            if(cateItem!=null)
                cat = cateItem.pid;
            if(TextUtils.isEmpty(cat)){
                cat = cateItem.cloud_path;
            }

            if(!TextUtils.isEmpty(cat)) {
                Map<String, Object> pMap = new HashMap<>();
                pMap.put("rank_id", cat);
                UMEvt.logEvent("evt_list_book_nodata", pMap);
            }
        }

        setLoadViewEnable(false);
        setErrorViewEnable(false);
        //刷新状态、强制清空；加载更多数据
        if (mRefreshLayout.getState() == RefreshState.Refreshing || contentViewforceScrollFlag) {
            rankContentList.clear();
        }

        // With no new rows: if nothing is shown at all, the list is hidden and the empty view
        // appears. Otherwise the rows already shown stay, and a "no more data" toast is shown. In
        // both cases load-more is turned off.
        if (hits == null || hits.isEmpty()) {
            if (rankContentList.isEmpty()) {
                mRefreshLayout.setVisibility(View.GONE);
                emptyViewLayout.setVisibility(View.VISIBLE);
                updateRereshLayoutState(false);
                return;
            }
            ToastUtil.showToast(XApp.getInstance().getApplicationContext(), getResources().getString(R.string.hint_no_more_data));
            updateRereshLayoutState(false);
            return;
        }

        mRefreshLayout.setVisibility(View.VISIBLE);

        rankContentList.addAll(hits);
        mContentAdapter.notifyDataSetChanged();
        nextPath = newNextPath;
        // Scrolls to the top once after a fresh load. The catch covers a layout manager that is
        // missing or not a LinearLayoutManager.
        if(contentViewforceScrollFlag){
            try{
                LinearLayoutManager layoutManager = (LinearLayoutManager) this.rankContentRecyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(0,0);
            }catch (Exception e){
                e.printStackTrace();
            }

            contentViewforceScrollFlag = false;
        }

        // Load-more stays on only when the next key is non-null and its text is non-empty. For
        // example, a final DynamoDB page returns a null key, which turns load-more off.
        updateRereshLayoutState(newNextPath != null && !TextUtils.isEmpty(newNextPath.toString()));
    }

}
