/*
 * Shows the chapter index of one book as a pull-to-refresh list and opens the reader at a tapped
 * chapter. The book reaches the fragment through AppParamUtils, under a key held in the arguments,
 * and is read back in onCreate. The list is built once, in onCreateView and initView. initData,
 * the pull gestures and the error view's retry all call loadChapters, which fetches the directory
 * from CacheHelper on XApp's executor and picks a forced refresh or a cache-first load from
 * mRefreshType. The callbacks pass the result to updateView, which swaps the adapter contents and
 * toggles the loading, error and list views, and then mRefreshType goes back to LOAD_MORE.
 */
package com.fenrivex.ui.readr.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.app.AppParamUtils;
import com.velsania.CacheHelper;
import com.velsania.DirInfo;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;
import com.fenrivex.ui.ReadIndexActivity;
import com.ss.base.mvp.BaseActivity;
import com.ss.base.mvp.LazyFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.common.bean.BookData;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.utils.ToastUtil;
import lib.common.widget.EmptyViewLayout;
import lib.common.widget.LoadingLayout;
import lib.common.widget.MAdapter;
import lib.common.widget.NetworkErrorLayout;
import lib.common.widget.RefreshType;
import lib.common.widget.XMViewUtil;
import lib.common.wr.safe.widget.RecyclerViewItemDecoration;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;

public class BookIndexPageContentFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These views are assigned by ButterKnife.bind in onCreateView and stay null until the layout
     * is first inflated.
     */
    @BindView(R.id.recyclerView)
    RefreshRecyclerView recyclerView;
    @BindView(R.id.txt_info)
    TextView mTxtInfo;
    @BindView(R.id.ad_container)
    View vAdContainer;

    /**
     * Host activity, captured in onCreate. The load callbacks and retry paths cast it to
     * BaseActivity to show or dismiss the loading indicator and to check isFinishing, so the host
     * must be a BaseActivity.
     */
    protected Context activity;
    private EmptyViewLayout mEmptyViewLayout;
    private LoadingLayout mLoadingLayout;
    private MAdapter mAdapter;
    private NetworkErrorLayout mNetworkErrLayout;
    private lib.common.bean.Chapter mReaderChapter;
    private BookData mBookData;
    /**
     * Chooses the CacheHelper path in loadChapters: REFRESH forces refreshDir, and any other value
     * uses the cache-first load. Starting at LOAD_MORE makes the first load cache-first, and every
     * finished load sets it back to LOAD_MORE.
     */
    private RefreshType mRefreshType = RefreshType.LOAD_MORE;
    /**
     * The root view is kept across view re-creation, so the list, its adapter and its rows survive
     * when the fragment's view is rebuilt.
     */
    private View contentView;

    /**
     * Arguments go through AppParamUtils rather than a Bundle. Keys carry this instance's
     * hashCode; the book key is also kept in the arguments so a re-created fragment finds the book
     * again. A null chapter stores no entry at all.
     */
    public static BookIndexPageContentFragment Instance(BookData mBookData, lib.common.bean.Chapter chapter) {
        BookIndexPageContentFragment fragment = new BookIndexPageContentFragment();
        String key = "BookIndexPageContentFragment:Book:" + fragment.hashCode();
        Bundle args = new Bundle();
        args.putString("bookKey", key);
        fragment.setArguments(args);
        // The book is stored before any lifecycle call, so it is already there when onCreate reads
        // it back.
        AppParamUtils.put(key, mBookData);
        if (null != chapter)
            AppParamUtils.put("BookIndexPageContentFragment:Chapter:" + fragment.hashCode(), chapter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();


        Bundle args = getArguments();
        String key = null != args ? args.getString("bookKey") : null;
        // Falls back to a key built from this instance's hashCode when the arguments lack bookKey.
        // If nothing was stored, the book stays null, and loadChapters then only dismisses the
        // loading indicator.
        mBookData = (BookData) AppParamUtils.pull(null != key ? key : "BookIndexPageContentFragment:Book:" + hashCode());
        // The chapter is found only by the same instance that Instance stored it for, because its
        // key is built from hashCode and is not kept in the arguments.
        mReaderChapter = (lib.common.bean.Chapter) AppParamUtils.pull("BookIndexPageContentFragment:Chapter:" + hashCode());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle args = getArguments();
        if (null != args && null != args.getString("bookKey") && null != mBookData) {
            // Stores the book again under the same key. A fragment re-created from this state
            // reads that key from its restored arguments in onCreate and can load the book.
            AppParamUtils.put(args.getString("bookKey"), mBookData);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView() {
        // The first call inflates and binds the layout and runs initView once; later calls reuse
        // the same view and skip initView.
        if (null == contentView) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.ss_book_category_content_layout, null);
            ButterKnife.bind(this, contentView);
            initView();
        } else {
            // A reused view may still be attached to its old container, and Android will not add a
            // view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (null != parent) {
                parent.removeView(contentView);
            }
        }

        return contentView;
    }

    @Override
    public void initView() {
        // 取消广告
        vAdContainer.setVisibility(View.GONE);

        mAdapter = new XMAdapter(getContext());
        recyclerView.real().addItemDecoration(RecyclerViewItemDecoration.instanceForDividerSizeWidthDefaultColor(4));
        // BOTH mode enables both pull-down and load-more. Each gesture sets mRefreshType before
        // calling loadChapters, so pull-down forces a refresh and load-more uses the cache-first
        // path.
        RecyclerViewManager.with(mAdapter, new LinearLayoutManager(getContext()))
                .setMode(RecyclerMode.BOTH)
                .setOnBothRefreshListener(new OnBothRefreshListener() {

                    @Override
                    public void onPullDown() {
                        mRefreshType = RefreshType.REFRESH;
                        loadChapters();
                    }

                    @Override
                    public void onLoadMore() {
                        mRefreshType = RefreshType.LOAD_MORE;
                        loadChapters();
                    }
                })
                .setOnItemClickListener(new RefreshRecyclerViewAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                        try {
                            lib.common.bean.Chapter chapter = (lib.common.bean.Chapter) mAdapter.getItem(position);
                            // Volume rows are headings rather than chapters, so tapping one opens
                            // nothing.
                            if (null == chapter || chapter.isVolume())
                                return;

                            // Opens the reader at the tapped chapter, then finishes the host
                            // activity so the index closes once reading starts. Any exception
                            // here, such as one from a null mBookData, is only printed.
                            startActivity(BookReadActivity.InstanceForDirectory(XApp.getInstance(), mBookData.getBookId(), chapter));
                            Activity activity = getActivity();
                            if (null != activity)
                                activity.finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                })
                .into(recyclerView, getContext());

        //空页面
        mEmptyViewLayout = (EmptyViewLayout) contentView.findViewById(R.id.empty_view);
        mLoadingLayout = (LoadingLayout) contentView.findViewById(R.id.pb_loading);
        mLoadingLayout.setMessage("目录内容比较多，有时候加载时间有点长，\n主人请耐心等待下哟");
        mNetworkErrLayout = (NetworkErrorLayout) contentView.findViewById(R.id.networkTips);
        mNetworkErrLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshType = RefreshType.REFRESH;
                loadChapters();
            }
        });
        // This retry listener shows the host's loading indicator and reloads with the current
        // mRefreshType, which is LOAD_MORE after any finished load.
        mNetworkErrLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((BaseActivity) activity).showLoading();
                loadChapters();
            }
        });
    }

    @Override
    public void initData() {
        // Loads only when the list is empty, so returning to a filled tab shows the existing
        // chapters without a new fetch.
        if (mAdapter.getAllData().isEmpty())
            loadChapters();
    }

    private void updateView(List<lib.common.bean.Chapter> chapters) {
        // An empty or null result leaves existing rows in place. Only when the adapter is also
        // empty does the network-error view replace the list and offer a retry.
        if (null == chapters || chapters.isEmpty()) {
            if (mAdapter.isEmpty()) {
                mLoadingLayout.setVisibility(View.GONE);
                mNetworkErrLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        mLoadingLayout.setVisibility(View.GONE);
        mNetworkErrLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The count shown excludes volume headings: 10 entries of which 2 are volumes gives 8.
        int count = chapters.size();
        for (lib.common.bean.Chapter chapter : chapters) {
            if (chapter.isVolume())
                --count;
        }
        mTxtInfo.setVisibility(View.VISIBLE);
        XMViewUtil.setText(mTxtInfo, "共" + count + "章");
        // The adapter contents are replaced, not appended, so a load-more result also shows the
        // whole directory instead of adding to it.
        mAdapter.clear();
        mAdapter.addAll(chapters);
        mAdapter.notifyDataSetChanged();
        // The host is cast to ReadIndexActivity, so this fragment must be shown inside one. The
        // tab UI is reset only while the host is not finishing.
        ReadIndexActivity activity = (ReadIndexActivity) getActivity();
        if (null != activity && !activity.isFinishing()) {
             activity.resetLeftTabUI();
        }
    }

    protected void loadChapters() {
        // Without a book, nothing is fetched; the host's loading indicator is dismissed and the
        // views stay as they are.
        if (null == mBookData) {
            ((BaseActivity) activity).dismissLoading();
            return;
        }

        // The full-screen loading layout appears only on a first load. When rows are present, the
        // list stays visible during a refresh.
        if (mAdapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        XApp.getInstance().getExecutor().async(new Callable<List<lib.common.bean.Chapter>>() {

                                                   String title = null;

                                                   @Override
                                                   public List<lib.common.bean.Chapter> call() throws Exception {
                                                       List<lib.common.bean.Chapter> chapters = new LinkedList<lib.common.bean.Chapter>();
                                                       DirInfo dirInfo = null;
                                                       // mRefreshType is read here on the executor thread
                                                       // when the task runs, not at the moment loadChapters
                                                       // was called.
                                                       if (mRefreshType == RefreshType.REFRESH) {
                                                           dirInfo = CacheHelper.refreshDir(mBookData);
                                                       } else {
                                                           dirInfo = CacheHelper.loadDirWithCacheHighProprity(mBookData);
                                                       }
                                                       // A missing or unloaded directory is thrown as
                                                       // DirectoryNotFoundException instead of being
                                                       // returned as an empty list.
                                                       if (null == dirInfo || !dirInfo.isLoaded())
                                                           throw new DirectoryNotFoundException();
                                                       chapters.addAll(dirInfo.getData());
                                                       return chapters;
                                                   }
                                               },
                // 回调callback
                new AsyncCallback<List<lib.common.bean.Chapter>>() {

                    @Override
                    public void onStart(String taskid) {
                        // 任务开始。
                    }

                    @Override
                    public void onSuccess(List<lib.common.bean.Chapter> result) {
                        // 任务执行成功后的回调。
                        if (((BaseActivity) activity).isFinishing())
                            return;
                        ((BaseActivity) activity).dismissLoading();
                        updateView(result);
                        // The toast appears only for forced refreshes. A non-empty result counts
                        // as success, and an empty or null one as failure.
                        if (mRefreshType == RefreshType.REFRESH)
                            ToastUtil.showToast(null != result && !result.isEmpty() ? "刷新成功！" : "刷新失败！");
                        recyclerView.onRefreshCompleted();
                        // Reset so that the next load takes the cache-first path unless a gesture
                        // sets REFRESH again.
                        mRefreshType = RefreshType.LOAD_MORE;
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // 任务执行失败的回调。
                        if (((BaseActivity) activity).isFinishing())
                            return;
                        ((BaseActivity) activity).dismissLoading();
                        // An empty list makes updateView show the error view only when no rows are
                        // loaded yet; rows from earlier loads stay visible.
                        updateView(new ArrayList<lib.common.bean.Chapter>());
                        recyclerView.onRefreshCompleted();
                        if (mRefreshType == RefreshType.REFRESH)
                            ToastUtil.showToast("刷新失败！");
                        recyclerView.onRefreshCompleted();
                        mRefreshType = RefreshType.LOAD_MORE;
                    }

                });
    }

    @Override
    public void onRefresh() {
        ((BaseActivity) activity).showLoading();
        mRefreshType = RefreshType.REFRESH;
        // Forces a refresh. The notify below runs at once, before the asynchronous result arrives.
        loadChapters();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the current row order without reloading, so [A, B, C] becomes [C, B, A] and a second
     * call restores [A, B, C].
     */
    public void doReverseData(boolean reverseOrder) {
        List<lib.common.bean.Chapter> chapters = new ArrayList<lib.common.bean.Chapter>(mAdapter.getAllData());
        Collections.reverse(chapters);
        mAdapter.clear();
        mAdapter.addAll(chapters);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Binds one row. Volume headings and chapters share one layout and differ only in which views
     * are visible.
     */
    private class ChapterViewHolder extends MAdapter.MViewHolder<lib.common.bean.Chapter> {
        TextView volumeTitle;
        TextView chapterTitle;
        View readingIndicator;
        TextView stateText;

        ChapterViewHolder(View itemView) {
            super(itemView);

            volumeTitle = (TextView) itemView.findViewById(R.id.txt_volume_title);
            chapterTitle = (TextView) itemView.findViewById(R.id.txt_chapter_title);
            readingIndicator = itemView.findViewById(R.id.v_reading_indicator);
            stateText = (TextView) itemView.findViewById(R.id.txt_state);
        }

        @Override
        public void updateUI(final lib.common.bean.Chapter data) {
            // Volume rows show only their title. Chapter rows show the title plus a cache label,
            // filled only when CacheHelper reports the chapter cached. The reading indicator is
            // hidden either way.
            if (data.isVolume()) {
                volumeTitle.setVisibility(View.VISIBLE);
                XMViewUtil.setText(volumeTitle, data.getTitle());
                readingIndicator.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
                chapterTitle.setVisibility(View.GONE);
            } else {
                volumeTitle.setVisibility(View.GONE);

                chapterTitle.setVisibility(View.VISIBLE);
                XMViewUtil.setText(chapterTitle, data.getTitle());

                stateText.setVisibility(View.VISIBLE);
                readingIndicator.setVisibility(View.GONE);

                boolean isCached = CacheHelper.isChapterCached(mBookData != null ? mBookData.getBookId() : "", data);
                XMViewUtil.setText(stateText, isCached ? "已缓存" : "");
            }
        }

    }

    /**
     * Raw MAdapter whose rows all use ChapterViewHolder and the same item layout, whatever the
     * view type.
     */
    private class XMAdapter<Chapter> extends MAdapter {
        public XMAdapter(Context context) {
            super(context);
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.ss_book_index_item_layout, parent, false);
            return new ChapterViewHolder(view);
        }

    }
}
