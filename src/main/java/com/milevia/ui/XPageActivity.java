/*
 * Shows a paged list of recommendation sections fetched from AppRepo, with pull-to-refresh and
 * load-more through a SmartRefreshLayout and a vlayout DelegateAdapter. Loading follows nextPath:
 * each page is filtered to supported style ids, stored in mListItems and turned into one
 * sub-adapter per section by fillRec. Once no page path remains, load-more instead pulls further
 * feed items for the first section that still has any. Both result handlers hide the loading and
 * error views and settle the refresh layout through updateRereshLayoutState. They show the empty
 * view only while mListItems is empty.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.app.base.BaseFragmentActivity;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.LinkedList;
import java.util.List;

import org.mx.ad.v2.XFBannerV2;

public class XPageActivity extends BaseFragmentActivity {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recyle_view)
    RecyclerView recyclerView;

    /**
     * Root vlayout adapter; fillRec appends one sub-adapter per section, and onRefresh clears them
     * all.
     */
    private DelegateAdapter adapter;
    AppRepo repo;
    private String title;
    /**
     * Path of the next page to request; null or empty means no further pages, and load-more then
     * switches to section feeds. Reset from the intent's pagePath on every refresh.
     */
    private String nextPath = null;
    /**
     * Sections shown so far, in display order; their feed state decides hasMoreData and which
     * section load-more continues.
     */
    private final List<XRecData> mListItems = new LinkedList<>();

    @BindView(R.id.adView)
    public XFBannerV2 bannerV2;
    @BindView(R.id.ad_container)
    public View adContainer;

    /**
     * Builds the launch intent with the title and the starting page path as extras;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static Intent Instance(Context context, String title, String path) {
        Intent intent = new Intent(context, XPageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("pagePath", path);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public int getViewResId() {
        return R.layout.ss_list_act;
    }

    /**
     * Loads the next page while there is a next path. Without one it loads the feed of the first
     * section that still has feed items, or else just recomputes whether load-more is enabled.
     */
    private void fetchData() {
        if (TextUtils.isEmpty(nextPath)) {
            // no page left: load-more continues the first section that still has feed items
            for (XRecData data : mListItems) {
                if (data.hasFeedListMoreData()) {
                    loadRecFeedListData(data);
                    return;
                }
            }
            // Reached with an empty nextPath and no section feed left, so hasMoreData is false
            // here and load-more is switched off.
            refreshLayout.setEnableLoadMore(hasMoreData());
            return;
        }

        // A pending page path always takes priority over section feeds.
        loadPageData(nextPath);


    }

    /**
     * Appends one sub-adapter per section in list order, chosen by style id 1 to 12; any other id
     * adds nothing, so that section is not displayed.
     */
    private void fillRec(final List<XRecData> list) {
        for (XRecData data : list) {
            switch (data.getStyleid()) {
                case 1: {
                    adapter.addAdapter(new LinearAdapter(context, data));
                    break;
                }
                case 2: {
                    adapter.addAdapter(new AdAdapter(context, data));
                    break;
                }
                case 3: {
                    adapter.addAdapter(new Column4xRow2Adapter(context, data));
                    break;
                }
                case 4: {
                    adapter.addAdapter(new OnePlusAndColumn4xRow1Adapter(context, data));
                    break;
                }
                case 5: {
                    adapter.addAdapter(new Column2xRow2Adapter(context, data));
                    break;
                }
                case 6: {
                    adapter.addAdapter(new Column4xRow1Adapter(context, data));
                    break;
                }
                case 7: {
                    adapter.addAdapter(new HorizontalScrollAdapter(context, data));
                    break;
                }
                case 8: {
                    adapter.addAdapter(new PictureGridColumn2xRow2Adapter(context, data));
                    break;
                }
                case 9: {
                    adapter.addAdapter(new MixedHorizontalScrollAdapter(context, data));
                    break;
                }
                case 10: {
                    adapter.addAdapter(new HotWordViewAdapter(context, data));
                    break;
                }
                case 11: {
                    adapter.addAdapter(new BannerAdapter(context, data));
                    break;
                }
                case 12: {
                    adapter.addAdapter(new NavigatorAdapter(context, data));
                    break;
                }
                default: {
                }
            }
        }
    }

    /**
     * Removes sections whose style id ApiConfig does not support from the list getData returns,
     * and returns that list. It returns null for a missing page or one without data.
     */
    private List<XRecData> filter(final XRecPage recPage) {
        if (recPage != null && recPage.hasData()) {
            List<XRecData> list = recPage.getData();
            for (int i = 0; i < list.size(); i++) {
                if (!ApiConfig.isSupportType(list.get(i).getStyleid())) {
                    // Stepping i back re-checks the index the next element shifts into. For ids
                    // [1, 99, 3] with 99 unsupported, 99 is removed at i = 1, i goes back to 0,
                    // and the loop then checks 3 at i = 1.
                    list.remove(i);
                    i--;
                }
            }
            return list;
        }
        return null;
    }

    /**
     * True while any section can still page its feed or a page path remains; used for the
     * load-more switch and for the no-more-data toasts.
     */
    private boolean hasMoreData() {
        for (XRecData d : mListItems) {
            if (d.hasFeedListMoreData()) {
                return true;
            }
        }
        return !TextUtils.isEmpty(nextPath);
    }

    /**
     * The parameter shadows the field; the field only changes when results arrive in
     * onPageDataLoaded.
     */
    private void loadPageData(final String nextPath) {
        // The loading view is enabled only while nothing is listed, so later pages load without
        // covering the list.
        setLoadViewEnable(mListItems.isEmpty(), false);
        repo.xPage(nextPath, new BaseRepository.CommonCallback<XRecPage>() {
            @Override
            public void onError(ThrowableWithReqId t) {
                onDataLoadError();
            }

            @Override
            public void onLoaded(XRecPage obj) {
                if (obj != null) {
                    final List<XRecData> list = filter(obj);
                    // A null page is handled like an empty one, which ends paging.
                    onPageDataLoaded(list, obj.getNext());
                } else {
                    onPageDataLoaded(null, null);
                }
            }
        });
    }

    private void loadRecFeedListData(final XRecData recData) {
        // A section without a feed path has nothing to fetch, so only the refresh layout is
        // settled.
        if (TextUtils.isEmpty(recData.getFeedContentsPath())) {
            updateRereshLayoutState(hasMoreData());
            return;
        }

        setLoadViewEnable(mListItems.isEmpty(), false);
        repo.xNodePage(recData.getFeedContentsPath(), new BaseRepository.CommonCallback<XNodePage>() {
            @Override
            public void onError(ThrowableWithReqId t) {
                onDataLoadError();
            }

            @Override
            public void onLoaded(XNodePage page) {
                if (page != null) {
                    // Results go back to the same section object, so its contents and feed path
                    // are updated in place.
                    onDataRectDataLoaded(recData, page.getData(), page.getNext());
                } else {
                    onDataRectDataLoaded(recData, null, null);
                }
            }
        });
    }

    /**
     * Failures keep whatever is already listed: the error view replaces the list only when it is
     * empty; otherwise a toast message is shown.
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

    private void onDataRectDataLoaded(final XRecData recData, final List<XDataNode> nodes, final String nextPath) {
        setLoadViewEnable(false, false);
        setErrorViewEnable(false, false);
        if (nodes != null && !nodes.isEmpty()) {
            // The section's feed path moves to the returned next path, so the next load-more for
            // this section requests the following feed page.
            recData.setFeedContentsPath(nextPath);
            recData.getContents().addAll(nodes);
            updateRereshLayoutState(hasMoreData());
            // No sub-adapter is added for feed items; the whole adapter is told that its data
            // changed.
            adapter.notifyDataSetChanged();
        } else {
            // When nothing came back, the toast is shown only if no other page or feed remains.
            if (!hasMoreData()) {
                ToastUtil.showToast(this, getResources().getString(R.string.hint_no_more_data));
            }
            updateRereshLayoutState(hasMoreData());
        }
        if (mListItems.isEmpty()) {
            setEmpyViewEnable(true);
        } else {
            setEmpyViewEnable(false);
        }
    }

    private void onPageDataLoaded(final List<XRecData> list, final String nextPage) {
        setLoadViewEnable(false, false);
        setErrorViewEnable(false, false);
        if (list != null && !list.isEmpty()) {
            // nextPath moves on only when the page brought sections; an empty or null result
            // clears it below, which ends paging.
            this.nextPath = nextPage;
            // If the layout is still in its refreshing state, old sections are dropped before the
            // new ones are added.
            if (refreshLayout.getState() == RefreshState.Refreshing) {
                mListItems.clear();
            }
            mListItems.addAll(list);
            // Only the new sections get sub-adapters, appended after those already present.
            fillRec(list);
            updateRereshLayoutState(hasMoreData());
        } else {
            this.nextPath = null;
            updateRereshLayoutState(hasMoreData());
            if (!hasMoreData()) {
                ToastUtil.showToast(this, getResources().getString(R.string.hint_no_more_data));
            }
        }

        if (mListItems.isEmpty()) {
            setEmpyViewEnable(true);
        } else {
            setEmpyViewEnable(false);
        }
    }

    @Override
    public void refresh() {
        // Reloads from the first page: the error view is hidden and nextPath is reset to the
        // intent's path before fetching.
        setErrorViewEnable(false, false);
        nextPath = getIntent().getStringExtra("pagePath");
        fetchData();
    }

    /**
     * Ends a running refresh or load-more, using the no-more-data variant when hasMoreData is
     * false; the 0 arguments end without delay. In any other state only the load-more switch
     * changes.
     */
    private void updateRereshLayoutState(final boolean hasMoreData) {
        final RefreshState state = refreshLayout.getState();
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
    public boolean fitsImmersion() {
        return false;
    }

    /**
     * Shows the container and starts loading the banner only when AdHelper allows list ads;
     * otherwise the container is hidden and nothing is loaded.
     */
    private void initAdmobAD() {
        if (AdHelper.Instance().isShowCommonListAd()) {
            adContainer.setVisibility(View.VISIBLE);
            bannerV2.loadData();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // The first load shows the loading view, then fetches the page path that initView read
        // from the intent.
        setLoadViewEnable(true, false);
        fetchData();
    }

    @Override
    public void initView() {
        // Created here so it exists before initData fetches; onDestroy cleans it.
        repo = new AppRepo();
        mTitleBar.setLeftImageViewOnClickListener(v -> finish());
        mTitleBar.setRightImageResource(R.drawable.ft_ic_search);
        mTitleBar.setRightImageViewOnClickListener(v -> {
            // Search type defaults to 1. A title with any keyword of the first group chooses 3,
            // otherwise any keyword of the second group chooses 2; the first group wins when both
            // match.
            int type = 1;
            if (!TextUtils.isEmpty(title) && (title.contains("BL") || title.contains("耽美") || title.contains("百合") || title.contains("攻"))) {
                type = 3;
            } else if (!TextUtils.isEmpty(title) && (title.contains("女") || title.contains("总裁") || title.contains("言情") || title.contains("青春") || title.contains("校园") || title.contains("现代") || title.contains("豪门") || title.contains("纯爱"))) {
                type = 2;
            }

            startActivity(SearchActivity.Instance(getApplicationContext(), type));
        });
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            // Normalised to an empty string, which onResume skips when it sets the title bar text.
            title = "";
        }
        nextPath = getIntent().getStringExtra("pagePath");
        final VirtualLayoutManager vlm = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(vlm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new DelegateAdapter(vlm);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Pull-to-refresh ends the refresh animation at once, clears the no-more-data flag and
        // drops every section and sub-adapter. It then reattaches the adapter and fetches again
        // from the first page, with the loading view shown meanwhile. Load-more only calls
        // fetchData.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                setLoadViewEnable(true, false);
                refreshLayout.finishRefresh();
                refreshLayout.setNoMoreData(false);
                mListItems.clear();
                adapter.clear();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                nextPath = getIntent().getStringExtra("pagePath");
                fetchData();
            }
        }).setOnLoadMoreListener(rfl -> fetchData());

        initAdmobAD();

    }

    @Override
    protected void onDestroy() {
        // The banner and the repository are released and nulled before the base class is
        // destroyed; the null checks cover either never having been set.
        if (bannerV2 != null) {
            bannerV2.onDestroy();
        }
        bannerV2 = null;
        if (repo != null) {
            repo.clean();
        }
        repo = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner follows the activity's pause and resume.
        if (bannerV2 != null) {
            bannerV2.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (bannerV2 != null) {
            bannerV2.onResume();
        }
        // The title bar text is set on every resume, and only for a non-empty title.
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setMiddleText(title);
        }
        super.onResume();
    }
}
