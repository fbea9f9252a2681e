/*
 * Shows a paged, pull-to-refresh list of books in a RecyclerView. Pages come either through
 * DDBUtil with a DynamoDB key map or through AppRepo with a path string, as chosen by the isDDB
 * argument that one of the three factory methods sets. initView reads the arguments and builds the
 * views; fetchData then requests the page addressed by nextPath and hands a non-empty result to
 * appendItems, which stores the next cursor, adds the items to mListItems and switches load-more
 * on or off. nextPath is the cursor shared by fetchData, appendItems, onRefresh and reload, and
 * the last two reset it to the first page. CommonTaleAdapter and NoveViewHolder render each item,
 * which may be a ListBookDao, ListBook or ListBookDoc, and open the book's detail screen on tap.
 */
package com.milevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.app.base.BaseFragment;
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

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.mx.ad.v2.XFBannerV2;

public class BookListFragment extends BaseFragment {

    /**
     * Builds a fragment whose arguments carry data_type, the starting path under "id", and isDDB.
     * initView reads these three keys back, so the key names must match there.
     */
    public static BookListFragment InstanceForList(String path, boolean isDDB) {
        BookListFragment mBookListFragment = new BookListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data_type",Config.data_type_list);
        bundle.putString("id", path);
        bundle.putBoolean("isDDB", isDDB);
        mBookListFragment.setArguments(bundle);
        return mBookListFragment;
    }

    /**
     * Like InstanceForList, but the newest-books type makes appendItems sort by last update time
     * and makes each row show its date with the 更新: prefix.
     */
    public static BookListFragment InstanceForNewestBookList(String path, boolean isDDB) {
        BookListFragment mBookListFragment = new BookListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data_type",Config.data_type_newewsbook_list);
        bundle.putBoolean("isDDB", isDDB);
        bundle.putString("id", path);
        mBookListFragment.setArguments(bundle);
        return mBookListFragment;
    }

    /**
     * Like InstanceForList, but the new-books type is sorted the same way as the newest list and
     * labels the row's date with the 入库: prefix.
     */
    public static BookListFragment InstanceForNewBookList(String path, boolean isDDB) {
        BookListFragment mBookListFragment = new BookListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data_type",Config.data_type_newbook_list);
        bundle.putString("id", path);
        bundle.putBoolean("isDDB", isDDB);
        mBookListFragment.setArguments(bundle);
        return mBookListFragment;
    }

    /**
     * BookListFragment_ViewBinding fills these three views from the layout and sets them back to
     * null on unbind.
     */
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.adView)
    XFBannerV2 bannerV2;

    AppRepo appRepo;
    /**
     * Holds rows as plain Objects because the DDB and AppRepo paths return different item types.
     * onCreate replaces this list with an empty LinkedList.
     */
    private List<Object> mListItems = new ArrayList<>();
    private CommonTaleAdapter mAdapter;
    /**
     * Paging cursor. When isDDB it is null or a DynamoDB last-evaluated-key Map, which fetchData
     * casts to Map. Otherwise it is the path string passed to AppRepo. appendItems sets it to null
     * when a page comes back empty.
     */
    private Object nextPath = null;
    /**
     * Read from the "id" argument. It is the DDB query key and also the first non-DDB cursor, and
     * fetchData does nothing while it is null or empty.
     */
    private String startPath;
    int dataType;
    private boolean isDDB;


    @Override
    public int getViewResId() {
        return R.layout.common_booklist_layout;
    }

    /**
     * Requests the page at nextPath and routes the outcome. A failure or empty page while nothing
     * is listed replaces the screen with the error or empty view. A failure or empty page after
     * items exist only stops the refresh and load-more indicators through showLoadFailed. A
     * non-empty page goes to appendItems.
     */
    public void fetchData() {
        if (startPath == null || TextUtils.isEmpty(startPath.toString())) {
            return;
        }

        // The full-screen loading view appears only while the list is empty; later pages rely on
        // the refresh layout's own footer.
        setLoadViewEnable(mListItems==null||mListItems.isEmpty(), false);
        if (isDDB) {
            RxUtil.IO2Main(new ObservableOnSubscribe<QueryResultPage<ListBookDao>>() {
                @Override
                public void subscribe(ObservableEmitter<QueryResultPage<ListBookDao>> emitter) throws Exception {
                    // startPath is passed twice and nextPath is cast to Map, so on this path
                    // nextPath must be null for the first page or the key map taken from the
                    // previous page.
                    QueryResultPage<ListBookDao> result = DDBUtil.listBookData(startPath, startPath, (Map)nextPath);
                    // A null page becomes NetErrorTimeoutException so that it reaches onError like
                    // any other failure.
                    if( result == null ) {
                        throw new NetErrorTimeoutException();
                    }
                    emitter.onNext(result);
                }
            }).subscribe(new EmptyObserver<QueryResultPage<ListBookDao>>(){
                @Override
                public void onError(Throwable e) {
                    if( null == mListItems || mListItems.isEmpty() ){
                        setLoadViewEnable(false, false);
                        setErrorViewEnable(true, false);
                    }
                    else{
                        showLoadFailed("非常抱歉，加载失败");
                    }

                }

                @Override
                public void onSubscribe(Disposable d) {
                    // Registered through addDisposable, as the AppRepo requests below are, which
                    // lets onRefresh's clearDisposables drop it.
                    addDisposable(d);
                }

                @Override
                public void onNext(QueryResultPage<ListBookDao> result) {
                    if (result == null || result.getResults()==null || result.getResults().isEmpty()) {
                        if( null == mListItems || mListItems.isEmpty() ){
                            setLoadViewEnable(false, false);
                            setEmpyViewEnable(true);
                        }
                        else{
                            showLoadFailed("非常抱歉，加载失败");
                        }

                    } else {
                        // DynamoDB gives no last evaluated key on the final page, so nextPath
                        // stays null and appendItems turns load-more off.
                        nextPath = result.getLastEvaluatedKey();
                        appendItems(result.getResults(), nextPath);
                    }
                }
            });
        } else {
            // The three list types share one request that takes the cursor as a full path. A
            // dataType other than these and data_type_catelist sends no request at all.
            if (dataType == Config.data_type_list || dataType == Config.data_type_newewsbook_list || dataType == Config.data_type_newbook_list) {
                addDisposable(appRepo.listBookWithFullPath(nextPath.toString(), new BaseRepository.CommonCallback<ListBookMsg>() {
                    @Override
                    public void onError(ThrowableWithReqId error) {
                        if( null == mListItems || mListItems.isEmpty() ){
                            setLoadViewEnable(false, false);
                            setErrorViewEnable(true, false);
                        }
                        else{
                            showLoadFailed("非常抱歉，加载失败");
                        }
                    }

                    @Override
                    public void onLoaded(ListBookMsg data) {
                        if (data == null || !data.hasData() ) {
                            if( null == mListItems || mListItems.isEmpty() ){
                                setLoadViewEnable(false, false);
                                setEmpyViewEnable(true);
                            }
                            else{
                                showLoadFailed("非常抱歉，加载失败");
                            }
                        } else {
                            // The server's next path becomes the cursor for the following
                            // load-more.
                            nextPath = data.getNext();
                            appendItems(data.getList(), nextPath);
                        }
                    }
                }));

            } else if (dataType == Config.data_type_catelist) {
                // Category lists go through listCateBook with the cursor path as the third
                // argument. The success and failure handling is the same as for the other lists.
                addDisposable(appRepo.listCateBook(1, 1, nextPath.toString(), new BaseRepository.CommonCallback<ListBookMsg>() {
                    @Override
                    public void onError(ThrowableWithReqId error) {
                        if( null == mListItems || mListItems.isEmpty() ){
                            setLoadViewEnable(false, false);
                            setErrorViewEnable(true, false);
                        }
                        else{
                            showLoadFailed("非常抱歉，加载失败");
                        }
                    }

                    @Override
                    public void onLoaded(ListBookMsg data) {
                        if (data == null || !data.hasData() ) {
                            if( null == mListItems || mListItems.isEmpty() ){
                                setLoadViewEnable(false, false);
                                setEmpyViewEnable(true);
                            }
                            else{
                                showLoadFailed("非常抱歉，加载失败");
                            }
                        } else {
                            nextPath = data.getNext();
                            appendItems(data.getList(), nextPath);
                        }
                    }
                }));
            }

        }

    }

    @Override
    public void initData() {
        // Shows the loading view before the first request; fetchData's callbacks replace it with
        // the list, the empty view or the error view.
        setLoadViewEnable(true,false);
        fetchData();
    }

    @Override
    public void initView() {
        // fetchData depends on the fields read here. Until they are set, startPath is null and
        // fetchData returns at once.
        appRepo = new AppRepo();
        startPath = getArguments().getString("id");
        dataType = getArguments().getInt("data_type");
        isDDB = getArguments().getBoolean("isDDB",false);
        // DDB queries start with no key, while AppRepo requests start from the path itself.
        // onRefresh and reload repeat this same reset.
        if( isDDB ) {
            nextPath = null;
        } else {
            nextPath = startPath;
        }

        setLoadViewEnable(true, false);
        setTitleBarEnable(false);
        // The banner is loaded only when AdHelper allows the common-list ad; otherwise it is GONE
        // and takes no space.
        if (AdHelper.Instance().isShowCommonListAd() ) {
            bannerV2.setVisibility(View.VISIBLE);
            bannerV2.loadData();
        } else {
            bannerV2.setVisibility(View.GONE);
        }
        mAdapter = new CommonTaleAdapter();
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDividerSizeWidthDefaultColor(4));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetchData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pending requests are dropped before the cursor is reset, so a page fetched for
                // the old cursor is not appended after the reset.
                clearDisposables();
                if( isDDB ) {
                    nextPath = null;
                } else {
                    nextPath = startPath;
                }
                fetchData();
            }

        });

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation starts with a new empty list, so a recreated fragment shows no stale rows.
        mListItems = new LinkedList<>();
    }

    @Override
    public void onDestroy() {
        // Releases the banner and the repository and then nulls both. onPause and onResume check
        // bannerV2 for null for this reason.
        super.onDestroy();
        if(null != this.bannerV2) {
            this.bannerV2.onDestroy();
        }
        this.bannerV2 = null;

        if( null != appRepo ) {
            appRepo.clean();
        }
        appRepo = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != bannerV2) {
            bannerV2.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null != bannerV2) {
            bannerV2.onResume();
        }
    }

    @Override
    public void reload() {
        // Hides the error view and restarts from the first page, using the same cursor reset as
        // initView.
        setErrorViewEnable(false,false);
        if( isDDB ) {
            nextPath = null;
        } else {
            nextPath = startPath;
        }
        fetchData();
    }

    /**
     * Ends any running refresh or load-more and turns load-more off, leaving the list as it was
     * after a failed or empty page.
     */
    protected void showLoadFailed(String message) {
        updateRereshLayoutState(false);
    }

    /**
     * Hides the loading view first in both cases. An empty page clears the cursor, shows the "no
     * more data" hint and stops paging. Otherwise the page is added and path becomes the new
     * cursor.
     */
    protected void appendItems(List<?> results, Object path) {
        setLoadViewEnable(false, false);
        if( results == null || results.isEmpty() ) {
            nextPath = null;
            ToastUtil.showToast(getActivity().getApplicationContext(),getResources().getString(R.string.hint_no_more_data));
            updateRereshLayoutState(false);
        } else {
            nextPath = path;
            // On pull-to-refresh the old rows are cleared only now that the new first page has
            // arrived, so a failed refresh keeps the previous list.
            if (refreshLayout.getState() == RefreshState.Refreshing) {
                mListItems.clear();
            }
            // randList receives only this page, not the rows already shown.
            ListUtil.randList(results);
            mListItems.addAll(results);
            // The whole accumulated list is re-sorted after each page, so items from a later page
            // can move above ones already shown.
            if( dataType == Config.data_type_newewsbook_list || dataType == Config.data_type_newbook_list ) {
                sortData(mListItems);
            }
            mAdapter.notifyDataSetChanged();
            // Load-more stays on only for a non-null cursor whose string form is not empty, such
            // as a DynamoDB key map or a non-empty next path.
            updateRereshLayoutState( nextPath != null && !TextUtils.isEmpty(nextPath.toString()));
        }
    }

    /**
     * Sorts newest first by getLastUpdateTime. With times 200 and 100, comparing 100 to 200
     * returns 1, so 200 comes first. rhs is cast to lhs's class, so the list must hold a single
     * item type. Items of any other type compare as 0, and Collections.sort is stable, so they
     * keep their order.
     */
    private static void sortData(List<Object> list) {
        Collections.sort(list, (Comparator<Object>) (lhs, rhs) -> {
            int ret =0;
            if( lhs instanceof ListBook ) {
                if( ((ListBook)lhs).getLastUpdateTime() > ((ListBook)rhs).getLastUpdateTime() ) {
                    ret = -1;
                } else if( ((ListBook)lhs).getLastUpdateTime() >= ((ListBook)rhs).getLastUpdateTime() ) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            } else if( lhs instanceof ListBookDoc ) {
                if( ((ListBookDoc)lhs).getLastUpdateTime() > ((ListBookDoc)rhs).getLastUpdateTime() ) {
                    ret = -1;
                } else if( ((ListBookDoc)lhs).getLastUpdateTime() >= ((ListBookDoc)rhs).getLastUpdateTime() ) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            } else if( lhs instanceof ListBookDao ) {
                if( ((ListBookDao)lhs).getLastUpdateTime() > ((ListBookDao)rhs).getLastUpdateTime() ) {
                    ret = -1;
                } else if( ((ListBookDao)lhs).getLastUpdateTime() >= ((ListBookDao)rhs).getLastUpdateTime() ) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            }
            return ret;
        });
    }

    /**
     * Reads mListItems directly, so every change to that list must be followed by
     * notifyDataSetChanged, as appendItems does.
     */
    private class CommonTaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        protected LayoutInflater inflater;

        CommonTaleAdapter() {
            super();
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            return mListItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The row is filled from the item at the same index in mListItems.
            if (holder instanceof NoveViewHolder) {
                Object data = mListItems.get(position);
                ((NoveViewHolder) holder).setData(data);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder ret = null;
            // getItemViewType returns 1 for every position, so this branch builds every row.
            if (viewType == 1) {
                // The view is inflated without a parent, so the layout params are set by hand to
                // full width and content height.
                View itemView = inflater.inflate(R.layout.ss_common_novel_item_layout, null);
                itemView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                ret = new NoveViewHolder(itemView);
            }
            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }
    }

    /**
     * The bound item is kept in mData so the click listener opens the book currently shown, even
     * after the holder is recycled.
     */
    private class NoveViewHolder extends RecyclerView.ViewHolder {

        private Object mData;

        private TextView txtCategory;

        private TextView txtName;

        private ImageView ivCover;

        private TextView txtBrief;

        private TextView txtAuthor;

        private TextView txtDesc;

        public NoveViewHolder(View layout) {
            super(layout);
            layout.setOnClickListener(v -> {
                // Nothing opens while no item is bound or while context is null.
                if (mData != null && context != null ) {
                    String id = null;
                    String title = null;
                    // Each of the three item types supplies getBookid and getTitle. An item of any
                    // other type leaves id null, so the tap does nothing.
                    if (mData instanceof ListBookDao) {
                        id = ((ListBookDao) mData).getBookid();
                        title = ((ListBookDao) mData).getTitle();
                    } else if (mData instanceof ListBook) {
                        id = ((ListBook) mData).getBookid();
                        title = ((ListBook) mData).getTitle();
                    } else if (mData instanceof ListBookDoc) {
                        id = ((ListBookDoc) mData).getBookid();
                        title = ((ListBookDoc) mData).getTitle();
                    }
                    // The detail screen opens only for a non-empty id, and title may still be
                    // null. The intent is built with the application context and started from
                    // context through UriHelper.startActivitySafty.
                    if (!TextUtils.isEmpty(id) ) {
                        Intent ii = NovelDetailActivity.Instance(XApp.getInstance().getApplicationContext(), id, title);
                        UriHelper.startActivitySafty(context, ii);
                    }
                }
            });
            txtName = layout.findViewById(R.id.txt_name);
            txtDesc = layout.findViewById(R.id.txt_desc);
            txtAuthor = layout.findViewById(R.id.txt_author);
            txtBrief = layout.findViewById(R.id.txt_brief);
            txtCategory = layout.findViewById(R.id.txt_category);
            ivCover = layout.findViewById(R.id.iv_cover);
        }

        /**
         * Applies the same rules to all three item types. Title, author, category, brief and cover
         * are always set. The date line appears only for the newest list (prefix 更新:) and the new
         * list (prefix 入库:), and only when the timestamp is valid.
         */
        public void setData(Object data) {
            mData = data;
            if( data instanceof  ListBookDao ) {
                ListBookDao bookInfo = (ListBookDao) data;
                XMViewUtil.setText(txtName, bookInfo.getTitle());
                XMViewUtil.setText(txtAuthor, bookInfo.getAuthor());
                if( dataType == Config.data_type_newewsbook_list ) {
                    long lastUpdateTime = bookInfo.getLastUpdateTime();
                    String intro = null;
                    // A time counts only if it is positive and has 10 or 13 digits. Ten digits are
                    // treated as seconds, so 1234567890 becomes 1234567890000 milliseconds before
                    // formatting. Any other value hides the date line.
                    if( lastUpdateTime>0 && (String.valueOf(lastUpdateTime).length()==10||String.valueOf(lastUpdateTime).length()==13)) {
                        if( String.valueOf(lastUpdateTime).length()==10 ) {
                            lastUpdateTime = lastUpdateTime*1000;
                        }
                        intro = DateFormatUtil.formatChineseShort(lastUpdateTime);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "更新:"+intro);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    } else {
                        // INVISIBLE rather than GONE keeps the date view's space in the row
                        // layout.
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    }
                } else if( dataType == Config.data_type_newbook_list ) {
                    long lastUpdateTime = bookInfo.getLastUpdateTime();
                    String intro = null;
                    if( lastUpdateTime>0 && (String.valueOf(lastUpdateTime).length()==10||String.valueOf(lastUpdateTime).length()==13)) {
                        if( String.valueOf(lastUpdateTime).length()==10 ) {
                            lastUpdateTime = lastUpdateTime*1000;
                        }
                        intro = DateFormatUtil.formatChineseShort(lastUpdateTime);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "入库:"+intro);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    } else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    }
                } else {
                    txtDesc.setVisibility(View.INVISIBLE);
                    // Only the plain-list branch forces the category view visible; the dated
                    // branches leave its visibility unchanged.
                    txtCategory.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                }

                XMViewUtil.setText(txtBrief, bookInfo.getBrief());
                XMViewUtil.setCoverData(ivCover, bookInfo.getCover(), R.drawable.ic_default_cover);
            } else if( data instanceof ListBook) {
                ListBook bookInfo = (ListBook) data;
                XMViewUtil.setText(txtName, bookInfo.getTitle());
                XMViewUtil.setText(txtAuthor, bookInfo.getAuthor());
                if( dataType == Config.data_type_newewsbook_list ) {
                    long lastUpdateTime = bookInfo.getLastUpdateTime();
                    String intro = null;
                    if( lastUpdateTime>0 && (String.valueOf(lastUpdateTime).length()==10||String.valueOf(lastUpdateTime).length()==13)) {
                        if( String.valueOf(lastUpdateTime).length()==10 ) {
                            lastUpdateTime = lastUpdateTime*1000;
                        }
                        intro = DateFormatUtil.formatChineseShort(lastUpdateTime);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "更新:"+intro);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    } else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    }
                } else if( dataType == Config.data_type_newbook_list ) {
                    long lastUpdateTime = bookInfo.getLastUpdateTime();
                    String intro = null;
                    if( lastUpdateTime>0 && (String.valueOf(lastUpdateTime).length()==10||String.valueOf(lastUpdateTime).length()==13)) {
                        if( String.valueOf(lastUpdateTime).length()==10 ) {
                            lastUpdateTime = lastUpdateTime*1000;
                        }
                        intro = DateFormatUtil.formatChineseShort(lastUpdateTime);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "入库:"+intro);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    } else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    }
                } else {
                    txtDesc.setVisibility(View.INVISIBLE);
                    txtCategory.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                }

                XMViewUtil.setText(txtBrief, bookInfo.getBrief());
                XMViewUtil.setCoverData(ivCover, bookInfo.getCover(), R.drawable.ic_default_cover);
            } else if( data instanceof ListBookDoc) {
                ListBookDoc bookInfo = (ListBookDoc) data;

                XMViewUtil.setText(txtName, bookInfo.getTitle());
                XMViewUtil.setText(txtAuthor, bookInfo.getAuthor());
                if( dataType == Config.data_type_newewsbook_list ) {
                    long lastUpdateTime = bookInfo.getLastUpdateTime();
                    String intro = null;
                    if( lastUpdateTime>0 && (String.valueOf(lastUpdateTime).length()==10||String.valueOf(lastUpdateTime).length()==13)) {
                        if( String.valueOf(lastUpdateTime).length()==10 ) {
                            lastUpdateTime = lastUpdateTime*1000;
                        }
                        intro = DateFormatUtil.formatChineseShort(lastUpdateTime);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "更新:"+intro);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    } else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    }
                } else if( dataType == Config.data_type_newbook_list ) {
                    long lastUpdateTime = bookInfo.getLastUpdateTime();
                    String intro = null;
                    if( lastUpdateTime>0 && (String.valueOf(lastUpdateTime).length()==10||String.valueOf(lastUpdateTime).length()==13)) {
                        if( String.valueOf(lastUpdateTime).length()==10 ) {
                            lastUpdateTime = lastUpdateTime*1000;
                        }
                        intro = DateFormatUtil.formatChineseShort(lastUpdateTime);
                        txtDesc.setVisibility(View.VISIBLE);
                        XMViewUtil.setText(txtDesc, "入库:"+intro);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    } else {
                        txtDesc.setVisibility(View.INVISIBLE);
                        XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                    }
                }else {
                    txtDesc.setVisibility(View.INVISIBLE);
                    txtCategory.setVisibility(View.VISIBLE);
                    XMViewUtil.setText(txtCategory, bookInfo.getCateName());
                }

                XMViewUtil.setText(txtBrief, bookInfo.getBrief());
                XMViewUtil.setCoverData(ivCover, bookInfo.getCover(), R.drawable.ic_default_cover);
            }
        }
    }

    /**
     * Runs after each finished load. finishLoadMore(0) closes the footer with no delay,
     * finishRefresh closes the header, and load-more is enabled only when the caller reports
     * another page.
     */
    private void updateRereshLayoutState(boolean enableLoadMore) {
        refreshLayout.finishLoadMore(0);
        refreshLayout.finishRefresh();
        refreshLayout.setEnableLoadMore(enableLoadMore);
    }
}
