/*
 * Shows a scrolling list of recommendation sections for one page path, and adds more content
 * through pull-to-refresh and load-more. fetchData first follows the chain of section pages
 * through nextPath. Each page's supported sections are appended to mListItems, and fillRec adds
 * one vlayout sub-adapter per section. Once nextPath is empty, fetchData loads more feed items
 * into the first section that still reports more, until no section does. hasMoreData combines both
 * sources and drives whether load-more stays enabled. Refresh and reload reset nextPath to
 * pagePath to start the chain again.
 */
package com.milevia.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.app.base.BaseFragment;
import com.app.base.api.ApiConfig;
import com.app.base.api.XDataNode;
import com.app.base.api.XNodePage;
import com.app.base.api.XRecData;
import com.app.base.api.XRecPage;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.view.adapter.AdAdapter;
import com.app.base.view.adapter.BannerAdapter;
import com.app.base.view.adapter.Column2xRow2Adapter;
import com.app.base.view.adapter.Column4xRow1Adapter;
import com.app.base.view.adapter.Column4xRow2Adapter;
import com.app.base.view.adapter.HorizontalScrollAdapter;
import com.app.base.view.adapter.HotWordViewAdapter;
import com.app.base.view.adapter.LinearAdapter;
import com.app.base.view.adapter.MixedHorizontalScrollAdapter;
import com.app.base.view.adapter.NavigatorAdapter;
import com.app.base.view.adapter.OnePlusAndColumn4xRow1Adapter;
import com.app.base.view.adapter.PictureGridColumn2xRow2Adapter;
import com.milevia.ad.AdHelper;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.LinkedList;
import java.util.List;

import org.mx.ad.v2.XFBannerV2;

public class XPageFragment extends BaseFragment {
    /**
     * Holds one sub-adapter per displayed section. It is cleared only by the refresh listener.
     */
    private DelegateAdapter adapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.ad_container)
    View adContainer;
    @BindView(R.id.adView)
    XFBannerV2 bannerV2;
    /**
     * Sections in arrival order. fetchData walks them in this order, so the earliest section with
     * more feed data is extended first.
     */
    private final List<XRecData> mListItems = new LinkedList<>();
    private String pagePath;
    /**
     * Path of the next page of sections. Null or empty means the page chain is done and feed lists
     * are loaded instead.
     */
    private String nextPath = null;
    AppRepo repo;

    /**
     * Use this factory. initView reads pagePath back from the arguments and has no fallback when
     * the Bundle is absent.
     */
    public static XPageFragment Instance(String pagePath) {
        XPageFragment f = new XPageFragment();
        Bundle b = new Bundle();
        b.putString("pagePath", pagePath);
        f.setArguments(b);
        return f;
    }

    private void fetchData() {
        // This loads nextPath when it is non-empty, else the first section that still reports
        // more feed items. Otherwise load-more is switched off.
        if (!TextUtils.isEmpty(nextPath)) {
            loadPageData(nextPath);
            return;
        }
        for (XRecData data : mListItems) {
            if (data.hasFeedListMoreData()) {
                loadRecFeedListData(data);
                return;
            }
        }
        // Example: if nextPath is null and every section reports no more feed data, nothing is
        // requested and load-more is switched off.
        refreshLayout.setEnableLoadMore(false);
    }

    private void fillRec(List<XRecData> items) {
        for (XRecData data : items) {
            // Style ids 1 to 12 each pick one sub-adapter. Any other id adds nothing, so that
            // section is kept in mListItems but never drawn.
            switch (data.getStyleid()) {
                case 1:
                    adapter.addAdapter(new LinearAdapter(context, data));
                    break;
                case 2:
                    adapter.addAdapter(new AdAdapter(context, data));
                    break;
                case 3:
                    adapter.addAdapter(new Column4xRow2Adapter(context, data));
                    break;
                case 4:
                    adapter.addAdapter(new OnePlusAndColumn4xRow1Adapter(context, data));
                    break;
                case 5:
                    adapter.addAdapter(new Column2xRow2Adapter(context, data));
                    break;
                case 6:
                    adapter.addAdapter(new Column4xRow1Adapter(context, data));
                    break;
                case 7:
                    adapter.addAdapter(new HorizontalScrollAdapter(context, data));
                    break;
                case 8:
                    adapter.addAdapter(new PictureGridColumn2xRow2Adapter(context, data));
                    break;
                case 9:
                    adapter.addAdapter(new MixedHorizontalScrollAdapter(context, data));
                    break;
                case 10:
                    adapter.addAdapter(new HotWordViewAdapter(context, data));
                    break;
                case 11:
                    adapter.addAdapter(new BannerAdapter(context, data));
                    break;
                case 12:
                    adapter.addAdapter(new NavigatorAdapter(context, data));
                    break;
                default:
                    break;
            }
        }
    }

    private List<XRecData> filter(XRecPage result) {
        if (result == null || !result.hasData()) {
            return null;
        }
        List<XRecData> data = result.getData();
        // Unsupported sections are removed from the result's own list in place. The i-- re-checks
        // the index that the next element shifted into. Example: for [A, B, C] with B and C
        // unsupported, removing B at 1 moves C to 1, so C is checked and removed as well.
        for (int i = 0; i < data.size(); i++) {
            if (!ApiConfig.isSupportType(data.get(i).getStyleid())) {
                data.remove(i);
                i--;
            }
        }
        return data;
    }

    private boolean hasMoreData() {
        for (XRecData data : mListItems) {
            if (data.hasFeedListMoreData()) {
                return true;
            }
        }
        return !TextUtils.isEmpty(nextPath);
    }

    private void loadPageData(String url) {
        // The full loading view appears only when nothing is on screen yet, so later pages do not
        // cover the existing list.
        setLoadViewEnable(mListItems.isEmpty(), false);
        repo.xPage(url, new BaseRepository.CommonCallback<XRecPage>() {
            @Override
            public void onError(ThrowableWithReqId requestError) {
                onDataLoadError();
            }

            @Override
            public void onLoaded(XRecPage result) {
                if (result != null) {
                    List<XRecData> data = filter(result);
                    onPageDataLoaded(data, result.getNext());
                } else {
                    // A null page is handled like an empty one, which clears nextPath and ends the
                    // page chain.
                    onPageDataLoaded(null, null);
                }
            }
        });
    }

    /**
     * 加载列表数据
     */
    private void loadRecFeedListData(XRecData itemData) {
        if (TextUtils.isEmpty(itemData.getFeedContentsPath())) {
            // With no feed path, no request is made and only the refresh and load-more state is
            // settled.
            updateRereshLayoutState(hasMoreData());
            return;
        }
        setLoadViewEnable(mListItems.isEmpty(), false);
        repo.xNodePage(itemData.getFeedContentsPath(), new BaseRepository.CommonCallback<XNodePage>() {
            @Override
            public void onError(ThrowableWithReqId requestError) {
                onDataLoadError();
            }

            @Override
            public void onLoaded(XNodePage nodes) {
                if (nodes != null) {
                    onDataRectDataLoaded(itemData, nodes.getData(), nodes.getNext());
                } else {
                    onDataRectDataLoaded(itemData, null, null);
                }
            }
        });
    }

    private void onDataLoadError() {
        setLoadViewEnable(false, false);
        // Any running refresh or load-more is finished even on failure. The user sees the error
        // view when the list is empty, and a toast otherwise.
        updateRereshLayoutState(hasMoreData());
        if (mListItems.isEmpty()) {
            setErrorViewEnable(true, false);
        } else {
            ToastUtil.showToast("加载失败,稍后请重试");
        }
    }

    /**
     * The nextPath parameter is this section's next feed path and hides the field of the same
     * name. Only the section's feed path and contents change here, not the page chain.
     */
    private void onDataRectDataLoaded(XRecData recData, List<XDataNode> data, String nextPath) {
        setLoadViewEnable(false, false);
        setErrorViewEnable(false, false);

        // Empty or null data leaves the section's feed path as it was.
        if (data == null || data.isEmpty()) {
            if (!hasMoreData()) {
                ToastUtil.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.hint_no_more_data));
            }
            updateRereshLayoutState(hasMoreData());
        } else {
            // Advancing the section's feed path before hasMoreData is called makes the load-more
            // state reflect the new path.
            recData.setFeedContentsPath(nextPath);
            recData.getContents().addAll(data);
            updateRereshLayoutState(hasMoreData());
            adapter.notifyDataSetChanged();
        }
        // The empty view depends only on whether any section exists, not on feed contents.
        if (mListItems.isEmpty()) {
            setEmpyViewEnable(true);
        } else {
            setEmpyViewEnable(false);
        }
    }

    private void onPageDataLoaded(List<XRecData> data, String nextPath) {
        setLoadViewEnable(false, false);
        setErrorViewEnable(false, false);

        if (data == null || data.isEmpty()) {
            // Clearing nextPath makes the next fetchData switch from pages to section feed lists.
            this.nextPath = null;
            updateRereshLayoutState(hasMoreData());
            if (!hasMoreData()) {
                ToastUtil.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.hint_no_more_data));
            }
        } else {
            this.nextPath = nextPath;
            // During an active refresh the sections list is replaced rather than extended. fillRec
            // still adds sub-adapters only for the new data.
            if (refreshLayout.getState() == RefreshState.Refreshing) {
                mListItems.clear();
            }
            mListItems.addAll(data);
            fillRec(data);
            updateRereshLayoutState(hasMoreData());
        }
        if (mListItems.isEmpty()) {
            setEmpyViewEnable(true);
        } else {
            setEmpyViewEnable(false);
        }
    }

    /**
     * Finishes whichever gesture is running, a refresh or a load-more, and uses the no-more-data
     * variant when hasMoreData is false. A delay of 0 finishes at once. The final line recomputes
     * hasMoreData() itself rather than using the argument.
     */
    private void updateRereshLayoutState(boolean hasMoreData) {
        RefreshState state = refreshLayout.getState();
        if (state == RefreshState.Refreshing) {
            if (hasMoreData) {
                refreshLayout.finishRefresh(0);
            } else {
                refreshLayout.finishRefreshWithNoMoreData();
            }
        } else if (state == RefreshState.Loading) {
            if (hasMoreData) {
                refreshLayout.finishLoadMore(0);
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        refreshLayout.setEnableLoadMore(hasMoreData());
    }

    @Override
    public void initData() {
        setLoadViewEnable(true, false);
        // This continues from the current nextPath, which initView has already set to pagePath.
        fetchData();
    }

    @Override
    public void initView() {
        repo = new AppRepo();
        pagePath = getArguments().getString("pagePath");
        // Starting nextPath at pagePath makes the first fetchData load the page itself.
        nextPath = pagePath;
        setLoadViewEnable(true, false);
        setTitleBarEnable(false);

        // The banner is loaded and its container shown only when AdHelper allows list ads.
        // Otherwise the container is removed from layout.
        if (AdHelper.Instance().isShowCommonListAd()) {
            bannerV2.loadData();
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new DelegateAdapter(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Refresh drops all sections and sub-adapters and resets nextPath to pagePath before
        // fetching again. setNoMoreData(true) is later overridden when updateRereshLayoutState
        // re-enables load-more from hasMoreData.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            setLoadViewEnable(true, false);
            refreshLayout.finishRefresh();
            refreshLayout.setNoMoreData(true);
            adapter.clear();
            mListItems.clear();
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            nextPath = pagePath;
            fetchData();
        }).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more simply continues from whichever source fetchData picks next.
                fetchData();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The banner and repo are nulled after release, so onPause and onResume skip the banner
        // from then on.
        super.onDestroy();
        if (bannerV2 != null) {
            bannerV2.onDestroy();
        }
        bannerV2 = null;

        if (repo != null) {
            repo.clean();
        }
        repo = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerV2 != null) {
            bannerV2.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerV2 != null) {
            bannerV2.onResume();
        }
    }

    @Override
    public void reload() {
        setErrorViewEnable(false, false);
        nextPath = pagePath;
        fetchData();
    }

    @Override
    public int getViewResId() {
        return R.layout.fragment_xpage_layout;
    }
}
