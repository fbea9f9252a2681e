/*
 * Shows one ranking channel as a row of rank-type tabs above a paged, pull-to-refresh list of
 * books for the selected tab. onCreateView binds the views and runs initView, which reads the
 * RankChannelDoc stored by Instance, fills the tab list, selects the first tab and wires the
 * listeners and adapters. initData, a tab click and the retry buttons all go through setRankType,
 * which resets paging and calls fetechRankData. fetechRankData queries DynamoDB through DDBUtil
 * when the tab has a pid, and otherwise calls AppRepo with a cloud path; both routes hand their
 * page to showRankItems. That method appends to or replaces rankContentList, stores the next
 * cursor and switches between the loading, empty, error and list views, while the view holders
 * read selectRankItemDoc to decide how each row is styled.
 */
package com.milevia.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.app.base.LazyFragment;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.js.UriHelper;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.DateFormatUtil;
import com.app.base.utils.ListUtil;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.aws.dao.ListBookDao;
import com.aws.dao.doc.Config;
import com.aws.dao.doc.ListBookDoc;
import com.aws.dao.doc.RankChannelDoc;
import com.aws.dao.doc.RankItemDoc;
import com.aws.ddb.DDBUtil;
import com.milevia.reader.R;
import com.milevia.reader.widget.EmptyViewLayout;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.reader.widget.NetworkErrorLayout;
import com.milevia.service.AppRepo;
import com.milevia.ui.AppParamUtils;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RankContentFragment extends LazyFragment {

    /**
     * Created in initView and cleaned and nulled in onDestroy; only the branch for tabs without a
     * pid uses it.
     */
    AppRepo appRepo;
    private RankTypeAdapter mAdapter;

    @BindView(R.id.rankcontent_recylerview)
    RecyclerView rankContentRecyclerView;

    @BindView(R.id.ranktype_recylerview)
    RecyclerView rankTypeRecyclerView;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_loading)
    InsideLoadLayout loadingLayout;
    @BindView(R.id.ll_empty)
    EmptyViewLayout emptyViewLayout;
    @BindView(R.id.ll_neterror)
    NetworkErrorLayout networkErrorLayout;

    /**
     * Tab data: the channel's items in their original order, minus those whose top_status is 2.
     * RankTypeAdapter reads this list directly.
     */
    private List<RankItemDoc> rankTypeList = new ArrayList<RankItemDoc>();
    /**
     * Holds whatever element type the current source returns: ListBookDao pages from DynamoDB, or
     * the elements of ListBookMsg.getList(). NoveViewHolder tells them apart with instanceof
     * checks for ListBookDao, ListBook and ListBookDoc.
     */
    private List<Object> rankContentList = new ArrayList<Object>();
    /**
     * Stays null when the channel is missing or every item was filtered out; fetechRankData then
     * shows the empty view without sending a request.
     */
    private RankItemDoc selectRankItemDoc = null;
    private RankContentAdapter mContentAdapter;
    /**
     * Paging cursor of the current tab: a Map holding the DynamoDB last evaluated key, or the path
     * or next value returned by AppRepo. Null means the next fetch starts from the first page;
     * setRankType and onRefresh reset it.
     */
    private Object nextPath;
    private String basePath;
    private String startPath;
    /**
     * Set by setRankType so that the next page replaces the list instead of being appended, and
     * the list scrolls back to the top. showRankItems clears it only after a non-empty page
     * arrives.
     */
    private boolean contentViewforceScrollFlag;

    /**
     * The RankChannelDoc is not put into the Bundle. It is stored in AppParamUtils under a key
     * built from this fragment's hashCode, and only that key goes into the arguments as "XTag";
     * initView pulls the object back with the same key. For example, a hashCode of 12345 gives the
     * key "RankContentFragmentTag12345".
     */
    public static RankContentFragment Instance(RankChannelDoc item) {
        RankContentFragment fragment = new RankContentFragment();
        Bundle args = new Bundle();
        args.putString("XTag", "RankContentFragmentTag" + fragment.hashCode());
        AppParamUtils.put("RankContentFragmentTag" + fragment.hashCode(), item);
        fragment.setArguments(args);
        return fragment;
    }


    private void fetechRankData() {

        // Cancels any request still in flight, so a late reply for a previous tab or page cannot
        // reach showRankItems and overwrite the newer state.
        clearDisposables();
        if(selectRankItemDoc == null){
            setLoadViewEnable(false);
            setEmpyViewEnable(true);
            return;
        }
        // A non-empty pid selects the DynamoDB route; otherwise the tab's cloud_path is loaded
        // through AppRepo.
        if(!TextUtils.isEmpty(selectRankItemDoc.pid)){
            RxUtil.IO2Main(new ObservableOnSubscribe<QueryResultPage<ListBookDao>>() {
                @Override
                public void subscribe(ObservableEmitter<QueryResultPage<ListBookDao>> emitter) throws Exception {
                    // Runs on the IO thread and reads selectRankItemDoc when the request is
                    // subscribed; the same pid is passed as both of the first two arguments, and
                    // the current cursor is cast to a Map.
                    String ppid = selectRankItemDoc.pid;
                    QueryResultPage<ListBookDao> doc = DDBUtil.listBookData( ppid,ppid,(Map)nextPath);
                    // A null page is turned into an exception, so it reaches onError and shows the
                    // error view instead of emitting nothing.
                    if (doc == null) {
                        throw new NetErrorTimeoutException();
                    }
                    emitter.onNext(doc);
                }
            }).subscribe(new EmptyObserver<QueryResultPage<ListBookDao>>(){
                @Override
                public void onError(Throwable e) {
                    setLoadViewEnable(false);
                    setErrorViewEnable(true);
                    showLoadError("非常抱歉，加载失败");
                }

                @Override
                public void onSubscribe(Disposable d) {
                    // Registering the disposable lets clearDisposables cancel this query when the
                    // tab changes or the data is reloaded.
                    addDisposable(d);
                }

                @Override
                public void onNext(QueryResultPage<ListBookDao> listBookDaoQueryResultPage) {
                    if(listBookDaoQueryResultPage == null || listBookDaoQueryResultPage.getResults() == null){
                        setLoadViewEnable(false);
                        setErrorViewEnable(true);
                        showLoadError("非常抱歉，加载失败");
                    }else{
                        // The last evaluated key becomes the cursor for the next load-more call;
                        // when it is null, showRankItems leaves load-more disabled.
                        nextPath = listBookDaoQueryResultPage.getLastEvaluatedKey();
                        showRankItems(listBookDaoQueryResultPage.getResults(), nextPath);
                    }
                }
            });

        }else{
            String path = selectRankItemDoc.cloud_path;
            // Without a cursor (null or an empty string), loading starts from the tab's
            // cloud_path. Later load-more calls use the next value from the previous response
            // instead.
            if(nextPath == null || TextUtils.isEmpty(nextPath.toString())){
                nextPath = path;
            }
            int listType = selectRankItemDoc.list_type;
            // Three list types, and data_type_catelist in the branch below, issue the same call
            // with identical callbacks. For any other list_type no request is made, so the loading
            // view shown by setRankType stays visible.
            if(listType == Config.data_type_list || listType == Config.data_type_newewsbook_list || listType == Config.data_type_newbook_list){
                addDisposable(appRepo.listBookWithFullPath(nextPath.toString(), new BaseRepository.CommonCallback<ListBookMsg>(){
                    @Override
                    public void onError(ThrowableWithReqId error) {
                        setLoadViewEnable(false);
                        setErrorViewEnable(true);
                        showLoadError("非常抱歉，加载失败");
                    }

                    @Override
                    public void onLoaded(ListBookMsg data) {
                        if(data != null) {
                            nextPath = data.getNext();
                            showRankItems(data.getList(), nextPath);
                        }else{
                            setLoadViewEnable(false);
                            setErrorViewEnable(true);
                            showLoadError("非常抱歉，加载失败");
                        }
                    }
                }));
            }else if(listType == Config.data_type_catelist){
                addDisposable(appRepo.listBookWithFullPath(nextPath.toString(), new BaseRepository.CommonCallback<ListBookMsg>(){
                    @Override
                    public void onError(ThrowableWithReqId error) {
                        setLoadViewEnable(false);
                        setErrorViewEnable(true);
                        showLoadError("非常抱歉，加载失败");
                    }

                    @Override
                    public void onLoaded(ListBookMsg data) {
                        if(data != null) {
                            nextPath = data.getNext();
                            showRankItems(data.getList(), nextPath);
                        }else{
                            setLoadViewEnable(false);
                            setErrorViewEnable(true);
                            showLoadError("非常抱歉，加载失败");
                        }
                    }
                }));
            }
        }

    }

    /**
     * Full reset for a new tab or a retry. It shows the loading view, hides the empty and error
     * views and the list, clears the cursor and sets the force flag so the coming page replaces
     * the old content. Called from initData, from both retry listeners and from tab clicks.
     */
    private void setRankType(){
        setLoadViewEnable(true);
        setEmpyViewEnable(false);
        setErrorViewEnable(false);
        mRefreshLayout.setVisibility(View.GONE);
        nextPath = null;
        contentViewforceScrollFlag = true;
        fetechRankData();
    }


    @Override
    public void initData() {
        // Starts the first load for the tab that initView selected.
        setRankType();
    }

    @Override
    public void initView() {

        // Must exist before any fetch, because the cloud-path branch of fetechRankData calls it.
        appRepo = new AppRepo();

        // Pulls the object that Instance stored under the key in "XTag". A null result leaves
        // rankTypeList empty.
        RankChannelDoc item = (RankChannelDoc) AppParamUtils.pull(getArguments().getString("XTag"));
        if(item != null){
            Iterator<RankItemDoc> iter = item.data.iterator();
            while(iter.hasNext()) {
                RankItemDoc tmp = iter.next();
                if(tmp.top_status != 2){
                    rankTypeList.add(tmp);
                }
            }
        }
        // The first remaining tab is selected, and the tab row is only visible when there is more
        // than one tab. With no tabs, the row's visibility is left as inflated and
        // selectRankItemDoc stays null.
        if(!rankTypeList.isEmpty()) {
            selectRankItemDoc = rankTypeList.get(0);
            if(rankTypeList.size()>1){
                rankTypeRecyclerView.setVisibility(View.VISIBLE);
            }else{
                rankTypeRecyclerView.setVisibility(View.GONE);
            }
        }

        // Load-more fetches with the stored cursor and appends the result. Refresh clears the
        // cursor, so the first page is fetched, and showRankItems replaces the list because the
        // layout is then in the Refreshing state.
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetechRankData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                nextPath = null;
                fetechRankData();
            }
        });

        // Both retry views rerun the full setRankType reset rather than a bare fetch, so loading
        // state and the cursor are restored first.
        emptyViewLayout.setRefreshListener(()->{
            setRankType();
        });
        networkErrorLayout.setRefreshListener(()->{
            setRankType();
        });

        // The adapters read the fragment's lists directly, so filling rankTypeList above before
        // attaching them is what makes the tabs appear.
        mAdapter = new RankTypeAdapter();
        rankTypeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mContentAdapter = new RankContentAdapter();
        rankContentRecyclerView.setAdapter(mContentAdapter);
        mContentAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView() {
        //生成view视图，调用inflate()来进行一些实例化工作
        View view = LayoutInflater.from(context).inflate(R.layout.ss_rank_content_layout, null);
        /**
         * 通过ButterKnife框架将View绑定到代码上
         */
        ButterKnife.bind(this, view);
        /**
         * 实际进行View相关的初始化工作，如setOnClickListener等
         */
        initView();
        // ButterKnife.bind runs before initView, so every @BindView field is set by the time
        // initView uses it.
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check because onDestroy can run without initView having created the repository.
        if(appRepo != null){
            appRepo.clean();
        }
        appRepo = null;

        // Detaches the retry listeners, which capture this fragment through setRankType.
        emptyViewLayout.setRefreshListener(null);
        networkErrorLayout.setRefreshListener(null);
    }

    public void setEmpyViewEnable(boolean enable){
        emptyViewLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setErrorViewEnable(boolean enable){
        networkErrorLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setLoadViewEnable(boolean enable){
        loadingLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Only ends the refresh and load-more indicators and turns load-more off; the text argument is
     * not read here.
     */
    protected void showLoadError(String error){
        updateRereshLayoutState(false);
    }

    private void updateRereshLayoutState(boolean isLoadMore){
        // Ends a load-more with no delay and ends a refresh; load-more stays enabled only when the
        // caller passes true.
        mRefreshLayout.finishLoadMore(0);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.setEnableLoadMore(isLoadMore);
    }

    protected void showRankItems(@NonNull List<?> listAll, Object next) {

        // Logs an "evt_list_book_nodata" event when a first page comes back empty with no next
        // cursor. A first page here means the list is empty, a tab change is pending, or a refresh
        // is running. An empty load-more page while rows are already shown is not logged.
        if((listAll == null||listAll.isEmpty()) && (rankContentList.isEmpty() || contentViewforceScrollFlag || mRefreshLayout.getState() == RefreshState.Refreshing) && next == null){

            String id = null;
            if(selectRankItemDoc != null){
                id = selectRankItemDoc.pid;
            }
            // Uses the pid as the rank id for the event and falls back to cloud_path when the pid
            // is empty; nothing is logged if both are empty.
            if(TextUtils.isEmpty(id)) {
                id = selectRankItemDoc.cloud_path;
            }
            if(!TextUtils.isEmpty(id)) {
                Map<String, Object> map = new HashMap<>();
                map.put("rank_id", id);
                UMEvt.logEvent("evt_list_book_nodata", map);
            }
        }

        setLoadViewEnable(false);
        setErrorViewEnable(false);
        // Clearing happens on refresh or after a tab change, so the new page replaces the old
        // rows. In every other case, that is load-more, the page is appended.
        if(mRefreshLayout.getState() == RefreshState.Refreshing || contentViewforceScrollFlag){
            rankContentList.clear();
        }
        boolean isLoadMore = false;

        if(listAll != null && !listAll.isEmpty()){

            ListUtil.randList(listAll);
            mRefreshLayout.setVisibility(View.VISIBLE);
            rankContentList.addAll(listAll);
            mContentAdapter.notifyDataSetChanged();

            // A non-empty next cursor is what re-enables load-more below.
            nextPath = next;

            // Load-more is turned back on only for a cursor whose string form is non-empty. For
            // example, a next value of "" or null leaves it off, while a DynamoDB key map turns it
            // on.
            if(nextPath != null && !TextUtils.isEmpty(nextPath.toString())){
                isLoadMore =true;
            }
            if(contentViewforceScrollFlag){
                // The catch covers a layout manager that is missing or not a LinearLayoutManager;
                // the scroll is skipped and the flag is still cleared.
                try{
                    LinearLayoutManager layoutManager2 = (LinearLayoutManager)rankContentRecyclerView.getLayoutManager();
                    layoutManager2.scrollToPositionWithOffset(0, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                contentViewforceScrollFlag = false;
            }
            updateRereshLayoutState(isLoadMore);

        }else{
            // An empty page with nothing on screen shows the empty view; this includes a tab
            // change, because the list was cleared above. An empty page while rows are shown only
            // toasts that there is no more data. Both cases end with load-more disabled.
            if(rankContentList.isEmpty()){
                //处理空页面
                mRefreshLayout.setVisibility(View.GONE);
                emptyViewLayout.setVisibility(View.VISIBLE);
            }else{
                //没有更多数据
                ToastUtil.showToast(XApp.getInstance().getApplicationContext(),getResources().getString(R.string.hint_no_more_data) );
            }
            updateRereshLayoutState(isLoadMore);
        }
    }

    /**
     * Clicking a tab selects its item and redraws every tab so the highlight moves, then reloads
     * the content through setRankType.
     */
    private class RankTypeViewHolder extends RecyclerView.ViewHolder {

        private RankItemDoc mData;
        private TextView txtName;

        public RankTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(view -> {
                selectRankItemDoc = mData;
                mAdapter.notifyDataSetChanged();
                setRankType();
            });
            txtName = itemView.findViewById(R.id.txt_name);
        }

        public void setData(RankItemDoc data) {

            mData = data;
            // Items whose top_status is 1 keep one text size and only change colour when selected.
            // All others also grow from 13 to 15 when selected. Selection is checked with equals
            // against selectRankItemDoc.
            if(mData.top_status == 1) {
                txtName.setTextSize(16);
                if (data.equals(selectRankItemDoc)){
                    txtName.setTextColor(0xffcf1010);
                }else{
                    txtName.setTextColor(0xff202020);
                }
            }else{
                if (data.equals(selectRankItemDoc)){
                    txtName.setTextColor(0xffcf1010);
                    txtName.setTextSize(15);
                }else{
                    txtName.setTextSize(13);
                    txtName.setTextColor(0xff505050);
                }
            }
            XMViewUtil.setText(txtName,data.getTitle());
        }
    }

    /**
     * One view type; rows are bound straight from rankTypeList by position, so the list must be
     * changed before notifyDataSetChanged is called.
     */
    private class RankTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater;


        RankTypeAdapter(){
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            return rankTypeList.size() ;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RankTypeViewHolder)holder).setData(rankTypeList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.ss_rank_type_item_layout, parent, false);
            return new RankTypeViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    private class NoveViewHolder extends RecyclerView.ViewHolder {

        private Object mData;
        private TextView txtName;
        private TextView txtAuthor;
        private TextView txtBrief;
        private TextView txtDesc;
        private TextView txtCategory;
        private ImageView ivCover;

        public NoveViewHolder(View itemView) {
            super(itemView);
            // Reads the book id and title according to the runtime type of the bound item. The
            // detail screen opens only when an id was found and the fragment's context is set.
            itemView.setOnClickListener(view -> {
                //启动小说详情界面
                if(mData != null &&  context != null) {
                    String id = null;
                    String title = null;
                    if(mData instanceof ListBookDao){
                        id = ((ListBookDao) mData).getBookid();
                        title = ((ListBookDao) mData).getTitle();
                    }else if(mData instanceof ListBook){
                        id = ((ListBook) mData).getBookid();
                        title = ((ListBook) mData).getTitle();
                    }else if(mData instanceof ListBookDoc){
                        id = ((ListBookDoc) mData).getBookid();
                        title = ((ListBookDoc) mData).getTitle();
                    }
                    if(!TextUtils.isEmpty(id)) {
                        UriHelper.startActivitySafty(context, NovelDetailActivity.Instance(XApp.getInstance().getApplicationContext(), id,title));
                    }
                }
            });

            txtName = itemView.findViewById(R.id.txt_name);
            txtDesc = itemView.findViewById(R.id.txt_desc);
            txtAuthor = itemView.findViewById(R.id.txt_author);
            txtBrief = itemView.findViewById(R.id.txt_brief);
            txtCategory = itemView.findViewById(R.id.txt_category);
            ivCover = itemView.findViewById(R.id.iv_cover);
        }

        /**
         * The list type comes from the currently selected tab, and defaults to data_type_list when
         * none is selected. The same row can therefore show different fields after the tab
         * changes.
         */
        public void setData(Object data){
            mData = data;

            int listType = Config.data_type_list;
            if(selectRankItemDoc != null){
                listType = selectRankItemDoc.list_type;
            }
            if(mData instanceof ListBookDao){
                XMViewUtil.setText(txtName, ((ListBookDao) mData).getTitle());
                XMViewUtil.setText(txtAuthor, ((ListBookDao) mData).getAuthor());
                if(listType == Config.data_type_newewsbook_list){
                    long temp = ((ListBookDao) mData).getLastUpdateTime();
                    // A timestamp is used only if it is positive and has 10 or 13 digits. Ten
                    // digits are read as seconds and multiplied by 1000, while thirteen digits are
                    // used as milliseconds; for example, 1700000000 becomes 1700000000000. Any
                    // other value hides the description.
                    if(temp > 0 && (String.valueOf(temp).length()==10 || String.valueOf(temp).length()==13)) {
                        String sdf = DateFormatUtil.formatChineseShort(String.valueOf(temp).length() == 10 ? temp * 1000 : temp);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "更新:" + sdf);
                        XMViewUtil.setText(txtCategory, ((ListBookDao) mData).getCateName());
                    }else {
                        // INVISIBLE rather than GONE, so the row keeps its layout space when the
                        // date is hidden.
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, ((ListBookDao) mData).getCateName());
                    }
                }else if(listType == Config.data_type_newbook_list){
                    long temp = ((ListBookDao) mData).getLastUpdateTime();
                    if(temp > 0 && (String.valueOf(temp).length()==10 || String.valueOf(temp).length()==13)) {
                        String sdf = DateFormatUtil.formatChineseShort(String.valueOf(temp).length() == 10 ? temp * 1000 : temp);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "入库:" + sdf);
                        XMViewUtil.setText(txtCategory, ((ListBookDao) mData).getCateName());
                    }else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, ((ListBookDao) mData).getCateName());
                    }
                }else{
                    // Other list types never show a date and force the category visible, since
                    // recycled rows may carry a previous state.
                    txtDesc.setVisibility(View.INVISIBLE);
                    txtCategory.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtCategory, ((ListBookDao) mData).getCateName());
                }
                XMViewUtil.setText(txtBrief, ((ListBookDao) mData).getBrief());
                XMViewUtil.setCoverData(ivCover, ((ListBookDao) mData).getCover() ,R.drawable.ic_default_cover);

            }else if(mData instanceof ListBook){
                XMViewUtil.setText(txtName, ((ListBook) mData).getTitle());
                XMViewUtil.setText(txtAuthor, ((ListBook) mData).getAuthor());
                if(listType == Config.data_type_newewsbook_list){
                    long temp = ((ListBook) mData).getLastUpdateTime();
                    if(temp > 0 && (String.valueOf(temp).length()==10  || String.valueOf(temp).length()==13)) {
                        String sdf = DateFormatUtil.formatChineseShort(String.valueOf(temp).length() == 10 ? temp * 1000 : temp);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "更新:" + sdf);
                        XMViewUtil.setText(txtCategory, ((ListBook) mData).getCateName());
                    }else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, ((ListBook) mData).getCateName());
                    }
                }else if(listType == Config.data_type_newbook_list){
                    long temp = ((ListBook) mData).getLastUpdateTime();
                    if(temp > 0 && (String.valueOf(temp).length()==10  || String.valueOf(temp).length()==13)) {
                        String sdf = DateFormatUtil.formatChineseShort(String.valueOf(temp).length() == 10 ? temp * 1000 : temp);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "入库:" + sdf);
                        XMViewUtil.setText(txtCategory, ((ListBook) mData).getCateName());
                    }else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, ((ListBook) mData).getCateName());
                    }
                }else{
                    txtDesc.setVisibility(View.INVISIBLE);
                    txtCategory.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtCategory, ((ListBook) mData).getCateName());
                }
                XMViewUtil.setText(txtBrief, ((ListBook) mData).getBrief());
                 XMViewUtil.setCoverData(ivCover, ((ListBook) mData).getCover(), R.drawable.ic_default_cover);

            }else if(mData instanceof ListBookDoc){
                XMViewUtil.setText(txtName, ((ListBookDoc) mData).getTitle());
                XMViewUtil.setText(txtAuthor, ((ListBookDoc) mData).getAuthor());

                if(listType == Config.data_type_newewsbook_list){
                    long temp = ((ListBookDoc) mData).getLastUpdateTime();
                    if(temp > 0 && (String.valueOf(temp).length()==10 || String.valueOf(temp).length()==13)) {
                        String sdf = DateFormatUtil.formatChineseShort(String.valueOf(temp).length() == 10 ? temp * 1000 : temp);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "更新:" + sdf);
                        XMViewUtil.setText(txtCategory, ((ListBookDoc) mData).getCateName());
                    }else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, ((ListBookDoc) mData).getCateName());
                    }
                }else if(listType == Config.data_type_newbook_list){
                    long temp = ((ListBookDoc) mData).getLastUpdateTime();
                    if(temp > 0 && (String.valueOf(temp).length()==10 || String.valueOf(temp).length()==13)) {
                        String sdf = DateFormatUtil.formatChineseShort(String.valueOf(temp).length() == 10 ? temp * 1000 : temp);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "入库:" + sdf);
                        XMViewUtil.setText(txtCategory, ((ListBookDoc) mData).getCateName());
                    }else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, ((ListBookDoc) mData).getCateName());
                    }
                }else{
                    txtDesc.setVisibility(View.INVISIBLE);
                    txtCategory.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtCategory, ((ListBookDoc) mData).getCateName());
                }
                XMViewUtil.setText(txtBrief, ((ListBookDoc) mData).getBrief());
                XMViewUtil.setCoverData(ivCover, ((ListBookDoc) mData).getCover(), R.drawable.ic_default_cover);
            }

        }
    }


    /**
     * Backs the book list with rankContentList and uses a single row layout and view type; every
     * row is bound by NoveViewHolder.setData.
     */
    private class RankContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater;


        RankContentAdapter(){
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            return rankContentList.size() ;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((NoveViewHolder)holder).setData(rankContentList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.ss_rank_novel_item_layout, parent, false);
            return new NoveViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }
}
