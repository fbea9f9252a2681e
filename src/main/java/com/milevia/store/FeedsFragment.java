/*
 * Shows a paged feed of XDataNode items in a RecyclerView inside a SmartRefreshLayout, fetched
 * through AppRepo starting from a page path passed in the fragment arguments. initView reads that
 * path, builds the adapter over mListItems and wires pull-to-refresh and load-more to fetchData.
 * Each request goes through loadPageData, whose callback reaches onPageDataLoaded or
 * onDataLoadError; these share mListItems and the nextPath cursor and settle the refresh layout.
 * Whether a result replaces or extends the list depends on whether the layout is in the Refreshing
 * state when it arrives.
 */
package com.milevia.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.base.BaseFragment;
import com.app.base.api.XDataNode;
import com.app.base.api.XFeedNodeAdapter;
import com.app.base.api.XNodePage;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.wr.widget.RecyclerViewItemDecoration;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.LinkedList;
import java.util.List;

public class FeedsFragment extends BaseFragment {
    @BindView(R.id.ad_container)
    View adContainer;
    private XFeedNodeAdapter adapter;
    AppRepo appRepo;
    private String pagePath;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter always sees this same instance.
     */
    private final List<XDataNode> mListItems = new LinkedList<>();
    /**
     * Path of the next page to request; null or empty means no more pages.
     */
    private String nextPath = null;

    /**
     * Stores the path in the arguments under "pagePath", the key initView reads it back from.
     */
    public static FeedsFragment Instance(String pagePath) {
        FeedsFragment fragment = new FeedsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pagePath", pagePath);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no cursor and no items there is nothing to request, so it only turns load-more off and
     * no request is made.
     */
    private void fetchData() {
        if (TextUtils.isEmpty(nextPath) && mListItems.isEmpty()) {
            refreshLayout.setEnableLoadMore(hasMoreData());
            return;
        }
        loadPageData(nextPath);
    }

    /**
     * Returns null for a missing page or one without data; onPageDataLoaded treats that the same
     * as an empty list.
     */
    private List<XDataNode> filter(XNodePage page) {
        if (page!=null && page.hasData()){
            return page.getData();
        }
        return null;
    }

    private boolean hasMoreData() {
        return !TextUtils.isEmpty(nextPath);
    }

    /**
     * The loading view is shown only while the list is empty, so loading a further page does not
     * cover items already on screen.
     */
    private void loadPageData(String pagePath) {
        setLoadViewEnable(mListItems.isEmpty(), false);
        appRepo.xNodePage(pagePath, new BaseRepository.CommonCallback<XNodePage>() {
            @Override
            public void onError(ThrowableWithReqId error) {
                FeedsFragment.this.onDataLoadError();
            }

            @Override
            public void onLoaded(XNodePage page) {
                if (page!=null){
                    List<XDataNode> list = filter(page);
                    FeedsFragment.this.onPageDataLoaded(list,page.getNext());
                } else {
                    FeedsFragment.this.onPageDataLoaded(null,null);
                }
            }
        });
    }


    /**
     * nextPath is left unchanged, so the next load-more retries the same page. An empty list gets
     * the error view, while a list that already has items keeps them and shows a toast.
     */
    private void onDataLoadError() {
        setLoadViewEnable(false, false);
        updateRereshLayoutState(hasMoreData());
        if (mListItems.isEmpty()) {
            setErrorViewEnable(true, false);
        } else {
            ToastUtil.showToast("加载失败,稍后请重试");
        }
    }

    /**
     * The nextPath parameter shadows the field and becomes the new cursor only when the page
     * brought items.
     */
    private void onPageDataLoaded(List<XDataNode> list, String nextPath) {
        setLoadViewEnable(false, false);
        setErrorViewEnable(false, false);
        // An empty page ends paging: the cursor is cleared and, during a pull-to-refresh, the old
        // items are dropped too.
        if (list==null || list.isEmpty()){
            this.nextPath= null;
            if (this.refreshLayout.getState() == RefreshState.Refreshing) {
                this.mListItems.clear();
                this.adapter.notifyDataSetChanged();
            }
            updateRereshLayoutState(hasMoreData());
            if (!hasMoreData()){
                ToastUtil.showToast(getActivity().getApplicationContext(), FeedsFragment.this.getResources().getString(R.string.hint_no_more_data));
            }
        } else {
            this.nextPath = nextPath;
            // A refresh replaces the list instead of appending. For example, a refresh returning
            // 10 items with next "p2" clears the list, adds the 10, stores "p2" and finishes the
            // refresh with load-more still enabled.
            if (this.refreshLayout.getState() == RefreshState.Refreshing) {
                this.mListItems.clear();
            }
            this.mListItems.addAll(list);
            this.adapter.notifyDataSetChanged();
            updateRereshLayoutState(hasMoreData());
        }
        if (this.mListItems.isEmpty()) {
            setEmpyViewEnable(true);
        } else {
            setEmpyViewEnable(false);
        }
    }

    /**
     * Finishes whichever gesture is running, marking no more data when the cursor is gone; in the
     * idle state, as after initData or reload, only the load-more switch is updated.
     */
    private void updateRereshLayoutState(boolean hasMoreData) {
        RefreshState state = this.refreshLayout.getState();
        if (state == RefreshState.Refreshing) {
            if (hasMoreData) {
                this.refreshLayout.finishRefresh(0);
            } else {
                this.refreshLayout.finishRefreshWithNoMoreData();
            }
        } else if (state == RefreshState.Loading) {
            if (hasMoreData) {
                this.refreshLayout.finishLoadMore(0);
            } else {
                this.refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        this.refreshLayout.setEnableLoadMore(hasMoreData());
    }

    @Override
    public void initData() {
        setLoadViewEnable(true, false);
        fetchData();
    }

    @Override
    public void initView() {
        appRepo = new AppRepo();
        pagePath=getArguments().getString("pagePath");
        nextPath=pagePath;
        setLoadViewEnable(true,false);
        setTitleBarEnable(false);
        adContainer.setVisibility(View.GONE);
        adapter = new XFeedNodeAdapter(getContext(), mListItems);
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instance(1, -2039584));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Pull-to-refresh resets the cursor to the first page, while load-more continues from the
        // stored cursor.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            nextPath=pagePath;
            fetchData();
        }).setOnLoadMoreListener(refreshLayout -> fetchData());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Releases the repository and drops the reference; a callback arriving later still runs
     * against the fragment's fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.appRepo != null) {
            this.appRepo.clean();
        }
        this.appRepo = null;
    }

    @Override
    public void reload() {
        setErrorViewEnable(false,false);
        nextPath= pagePath;
        fetchData();
    }

    @Override
    public int getViewResId() {
        return R.layout.fragment_xpage_layout;
    }
}
