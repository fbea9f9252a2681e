/*
 * Shows a paged list of feed nodes loaded from a page path passed in the intent, with
 * pull-to-refresh, load-more and an optional banner ad. Each request goes through loadPageData to
 * AppRepo.xNodePage. The response's data goes to onPageDataLoaded, and its next path becomes
 * nextPath, which decides whether another page can be loaded. Refresh and load-more share
 * fetchData: refresh first resets nextPath to the intent's path, and the loaded page replaces the
 * list while the layout is Refreshing, whereas load-more appends. mListItems is shared with the
 * adapter, so it is changed in place and each change is followed by notifyDataSetChanged.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.base.BaseFragmentActivity;
import com.app.base.api.XDataNode;
import com.app.base.api.XFeedNodeAdapter;
import com.app.base.api.XNodePage;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.wr.widget.RecyclerViewItemDecoration;
import com.milevia.ad.AdHelper;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.LinkedList;
import java.util.List;

import org.mx.ad.v2.XFBannerV2;

public class FeedsActivity extends BaseFragmentActivity {

    private XFeedNodeAdapter mAdapter;
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recyle_view)
    public RecyclerView recyclerView;
    @BindView(R.id.adView)
    public XFBannerV2 bannerV2;

    private final List<XDataNode> mListItems = new LinkedList<>();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static Intent Instance(Context context, String title, String pagePath) {
        Intent intent = new Intent(context, FeedsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("pagePath", pagePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private String title;
    /**
     * Path of the next page to request; null or empty means no further pages. It is seeded from
     * the intent and overwritten by every response that reaches onPageDataLoaded.
     */
    private String nextPath = null;
    AppRepo appRepo;

    private void fetchData() {
        // A request is made when there is a path to load or items already exist. With neither, no
        // request is sent and load-more is simply disabled.
        if (!TextUtils.isEmpty(nextPath) || !mListItems.isEmpty()) {
            loadPageData(nextPath);
        } else {
            mRefreshLayout.setEnableLoadMore(hasMoreData());
        }
    }

    /**
     * Returns the page's data, or null when the page is null or reports no data. onPageDataLoaded
     * treats null like an empty page.
     */
    private List<XDataNode> filter(XNodePage list) {
        if (list != null && list.hasData()) {
            return list.getData();
        };
        return null;
    }

    private boolean hasMoreData() {
        return !TextUtils.isEmpty(nextPath);
    }

    private void initAdmobAD() {
        if (!AdHelper.Instance().isShowCommonListAd()) {
            bannerV2.setVisibility(View.GONE);
            return;
        }
        bannerV2.setVisibility(View.VISIBLE);
        bannerV2.loadData();
    }

    private void loadPageData(String pagePath) {
        // The load view is enabled only while no items are listed, so later pages load without it.
        setLoadViewEnable(mListItems.isEmpty(), false);

        appRepo.xNodePage(pagePath, new BaseRepository.CommonCallback<XNodePage>() {
            @Override
            public void onError(ThrowableWithReqId error) {
                FeedsActivity.this.onDataLoadError();
            }

            @Override
            public void onLoaded(XNodePage list) {
                if (list != null) {
                    List<XDataNode> data = filter(list);
                    // The next path is passed even when the data is null, so an empty page can
                    // still end paging.
                    FeedsActivity.this.onPageDataLoaded(data, list.getNext());
                } else {
                    FeedsActivity.this.onPageDataLoaded(null, null);
                }
            }
        });
    }

    private void onDataLoadError() {
        // Ends any running refresh or load-more animation but keeps nextPath, so the same page can
        // be requested again. The error view appears only when nothing is listed; otherwise a
        // toast is shown.
        setLoadViewEnable(false, false);
        updateRereshLayoutState(hasMoreData());
        if (mListItems.isEmpty()) {
            setErrorViewEnable(true, false);
        } else ToastUtil.showToast("加载失败,稍后请重试");
    }

    private void onPageDataLoaded(List<XDataNode> list, String nextPath) {
        setLoadViewEnable(false, false);
        setErrorViewEnable(false, false);
        if (list != null && !list.isEmpty()) {
            this.nextPath = nextPath;
            // Only a pull-to-refresh clears the old items, so the first page replaces the list;
            // during load-more the page is appended.
            if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                mListItems.clear();
            }
            mListItems.addAll(list);
            mAdapter.notifyDataSetChanged();
            updateRereshLayoutState(hasMoreData());
        } else {
            // An empty page still stores its next path. When that path is also empty, paging stops
            // and a no-more-data hint is shown.
            this.nextPath = nextPath;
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

    private void updateRereshLayoutState(boolean hasMoreData) {
        // Finishes whichever action is running, using the NoMoreData variants when no next path
        // remains so the footer reports the end. Load-more is then enabled from the field
        // nextPath, not from the parameter.
        RefreshState refreshState = mRefreshLayout.getState();
        if (refreshState == RefreshState.Refreshing) {
            if (hasMoreData) {
                mRefreshLayout.finishRefresh(0);
            } else {
                mRefreshLayout.finishRefreshWithNoMoreData();
            }
        } else if (refreshState == RefreshState.Loading) {
            if (hasMoreData) {
                mRefreshLayout.finishLoadMore(0);
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        mRefreshLayout.setEnableLoadMore(hasMoreData());
    }

    @Override
    public void initData() {
        // Expects initView to have run first, since fetchData reads the nextPath and adapter set
        // up there.
        setLoadViewEnable(true, false);
        fetchData();
    }

    @Override
    public void initView() {
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleBar.setRightImageResource(R.drawable.ft_ic_search);
        mTitleBar.setRightImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks a search gender from keywords in the title: 1 by default, 3 when the first
                // keyword list matches, otherwise 2 when the second does. The first list is
                // checked first, so a title matching both lists gives 3.
                int gender = 1;
                if (!TextUtils.isEmpty(title)) {
                    if (title.contains("BL") || title.contains("耽美") || title.contains("百合") || title.contains("攻")) {
                        gender = 3;
                    } else if (title.contains("女") || title.contains("总裁") || title.contains("言情") || title.contains("青春") || title.contains("校园") || title.contains("现代") || title.contains("豪门") || title.contains("纯爱")) {
                        gender = 2;
                    }
                }
                startActivity(SearchActivity.Instance(getApplicationContext(), gender));
            }
        });

        // An absent title becomes an empty string, so the keyword checks skip it and onResume
        // leaves the title bar alone.
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        nextPath = getIntent().getStringExtra("pagePath");
        appRepo = new AppRepo();
        mAdapter = new XFeedNodeAdapter(FeedsActivity.this, mListItems);
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDefault());
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With no next path there is nothing to append, so no request is made.
                if (TextUtils.isEmpty(nextPath)) return;
                fetchData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts from the first page path given in the intent.
                nextPath = getIntent().getStringExtra("pagePath");
                fetchData();
            }
        });
        mAdapter.notifyDataSetChanged();
        initAdmobAD();
    }

    @Override
    protected void onDestroy() {
        if (bannerV2 != null) {
            bannerV2.onDestroy();
        }
        if (appRepo != null) appRepo.clean();
        super.onDestroy();
    }

    @Override
    public void onPause() {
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
        // The title is applied on each resume; an empty title leaves the title bar's middle text
        // unchanged.
        if (!TextUtils.isEmpty(this.title)) {
            mTitleBar.setMiddleText(title);
        }
        super.onResume();
    }

    @Override
    public void refresh() {
        setErrorViewEnable(false, false);
        // Hides the error view and reloads from the intent's first page path.
        nextPath = getIntent().getStringExtra("pagePath");
        fetchData();
    }


    @Override
    public boolean fitsImmersion() {
        return false;
    }

    @Override
    public int getViewResId() {
        return R.layout.ss_list_act;
    }
}
