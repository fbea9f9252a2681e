/*
 * Shows a book's chapter directory in a pull-to-refresh list and opens the reader at a tapped
 * chapter. initView restores the book id and the reader's chapter, then wires the adapter and the
 * refresh listeners. fetchData reads the directory from the primary cache on an IO thread, and
 * loadMore asks the fetcher to extend the current directory. Both deliver their results on the
 * main thread to showDirectory or showError. These update the list, the count label and the
 * refresh footer, and tell the hosting BookIndexActivity that the directory arrived.
 */
package com.milevia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.base.BaseActivity;
import com.app.base.BaseFragment;
import com.app.base.TipDialogUtil;
import com.app.base.content.BaseBookContentFetcher;
import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.BookUtil;
import com.app.base.content.Chapter;
import com.app.base.content.ReadDirInfo;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.wr.widget.RecyclerViewItemDecoration;
import com.milevia.db.BookData;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookIndexPageFragment extends BaseFragment {
    /**
     * Both values are stored under keys that end in this instance's hashCode, so two fragments
     * never share arguments. initView pulls them back with the same keys; the book id is also kept
     * in the fragment arguments so a recreated instance can still read it.
     */
    public static BookIndexPageFragment Instance(String srcBookId, Chapter readerChapter) {
        BookIndexPageFragment fragment = new BookIndexPageFragment();
        Bundle args = new Bundle();
        args.putString("BookIndexPageFragment:Book", srcBookId);
        fragment.setArguments(args);
        AppParamUtils.put("BookIndexPageFragment:Book:" + fragment.hashCode(), srcBookId);
        AppParamUtils.put("BookIndexPageFragment:Chapter:" + fragment.hashCode(), readerChapter);
        return fragment;
    }

    /**
     * Bound by BookIndexPageFragment_ViewBinding, so these views are null before binding and after
     * unbind.
     */
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.txt_info)
    TextView mTxtInfo;
    /**
     * Loaded lazily inside the background callbacks and then reused, so later fetches skip the
     * book lookup.
     */
    BookData book;
    /**
     * Latest directory result; loadMore passes it back to the fetcher as the starting point, and
     * isDirLoaded reads it.
     */
    ReadDirInfo dirInfo;
    private Chapter mReaderChapter;

    private ChapterAdapter mAdapter;
    /**
     * Backing list for ChapterAdapter; it is replaced wholesale rather than appended to, because
     * each directory result carries the full chapter list.
     */
    private List<Chapter> mListItems = new ArrayList<>();
    private String srcBookId;

    /**
     * Closes whichever indicator is active: the pull-to-refresh header or the load-more footer.
     * Passing false also marks that there is no more data, which stops further load-more requests.
     * In any other state it does nothing.
     */
    private void updateRereshLayoutState(boolean hasMore) {
        RefreshState state = mRefreshLayout.getState();
        if (state == RefreshState.Refreshing) {
            if (hasMore)
                mRefreshLayout.finishRefresh();
            else
                mRefreshLayout.finishRefreshWithNoMoreData();
        } else if (state == RefreshState.Loading) {
            if (hasMore) {
                mRefreshLayout.finishLoadMore();
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    /**
     * A count of 120 shows the label as "共120章". The -1 the callers pass for an unknown count
     * hides the label.
     */
    private void updateView(ReadDirInfo dirInfo, int chapterCount) {
        if (chapterCount > 0) {
            mTxtInfo.setVisibility(View.VISIBLE);
            XMViewUtil.setText(mTxtInfo, "共" + chapterCount + "章");
        } else {
            mTxtInfo.setVisibility(View.GONE);
        }
        showDirectory(dirInfo);
    }


    @Override
    public int getViewResId() {
        return R.layout.ll_book_category_content_layout;
    }

    @Override
    public void initData() {
        // Shows the loading view before the first non-forced fetch, so the cached directory is
        // used when it exists.
        setLoadViewEnable(true, false);
        fetchData(false);
    }

    /**
     * The reverse flag is not read; each call flips the current order. The second scroll call pins
     * item 0 to the very top, because scrollToPosition alone only brings it into view.
     */
    public void doRefresh(boolean reverse) {
        Collections.reverse(mListItems);
        mAdapter.notifyDataSetChanged();
        try {
            recyclerView.scrollToPosition(0);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        } catch (Exception exep) {
            exep.printStackTrace();
        }
    }

    /**
     * Needs srcBookId, which only initView sets; with no id it shows a toast and hides the loading
     * view without starting a request.
     */
    public void fetchData(boolean forceRefresh) {
        if (TextUtils.isEmpty(srcBookId)) {
            ToastUtil.showToast("参数错误");
            setLoadViewEnable(false, false);
            return;
        }

        RxUtil.IO2Main((ObservableEmitter<ReadDirInfo> directoryInfoObservableEmitter) -> {
            List<Chapter> list = new ArrayList<>();
            if (book == null)
                book = BookUtil.loadBookForDetail(srcBookId);
            if (book == null)
                throw new BookOffLineException(srcBookId);
            BaseBookContentFetcher fetcher = BookContentFetcherCollection.getContentFetcher(srcBookId);
            // Pull-to-refresh clears the cached directory first, so the read below has to rebuild
            // it instead of returning stale data.
            if (forceRefresh) {
                fetcher.clearCacheDir(book.getDbIdSafty());
            }

            ReadDirInfo data = fetcher.getDirectoryFromPrimaryCacheSync(book, null);
            if (data == null)
                throw new DirectoryNotFoundException(srcBookId);
            directoryInfoObservableEmitter.onNext(data);
            directoryInfoObservableEmitter.onComplete();
        }).subscribe(new EmptyObserver<ReadDirInfo>() {
            @Override
            public void onError(Throwable e) {
                dismissLoading();
                // Only timeouts and missing directories get a message; any other error shows the
                // error view with no toast.
                String errorMessage = null;
                if (e instanceof NetErrorTimeoutException)
                    errorMessage = e.getMessage();
                else if (e instanceof DirectoryNotFoundException)
                    errorMessage = XApp.getInstance().getResources().getString(R.string.ss_hint_read_error_dir_404);
                showError(errorMessage);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Skips the dialog when the load view is already showing or during
                // pull-to-refresh, which has its own header indicator.
                if (mLoadView.getVisibility() != View.VISIBLE && !forceRefresh)
                    showLoading(R.string.txt_loading, disposable);
            }

            @Override
            public void onNext(ReadDirInfo readDirInfo) {
                dismissLoading();
                BookIndexPageFragment.this.dirInfo = readDirInfo;
                // The book's stored chapter count wins when it is positive. Otherwise a loaded
                // directory's list size is used, for example 0 and 80 entries give 80. When the
                // directory has not loaded, -1 hides the label.
                int chapterCount = BookIndexPageFragment.this.book.chaptercount <= 0 ? (BookIndexPageFragment.this.dirInfo.isHasLoaded() ? BookIndexPageFragment.this.dirInfo.getChapterList().size() : -1) : BookIndexPageFragment.this.book.chaptercount;
                updateView(dirInfo, chapterCount);

            }
        });
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        // Arguments are read from AppParamUtils under the keys Instance built from this hashCode.
        // The bundle holds only the book id, so a recreated fragment falls back to it, and its
        // chapter stays null.
        if (srcBookId == null)
            srcBookId = (String) AppParamUtils.pull("BookIndexPageFragment:Book:" + hashCode());
        if (srcBookId == null && getArguments() != null)
            srcBookId = getArguments().getString("BookIndexPageFragment:Book");
        if (mReaderChapter == null)
            mReaderChapter = (Chapter) AppParamUtils.pull("BookIndexPageFragment:Chapter:" + hashCode());
        mAdapter = new ChapterAdapter();
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDividerSizeWidthDefaultColor(4));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down re-fetches with the cache cleared, and pulling up at the bottom
                // extends the directory.
                fetchData(true);
            }
        });
    }

    public boolean isDirLoaded() {
        return dirInfo != null && dirInfo.isHasLoaded();
    }

    /**
     * Uses loadBookForDownload rather than loadBookForDetail when the book is not cached yet. It
     * passes the current dirInfo so the fetcher can continue from it.
     */
    public void loadMore() {
        if (TextUtils.isEmpty(srcBookId)) {
            ToastUtil.showToast("参数错误");
            return;
        }
        RxUtil.IO2Main((ObservableEmitter<ReadDirInfo> directoryInfoObservableEmitter) -> {
            List<Chapter> list = new ArrayList<>();
            try {

                if (book == null)
                    book = BookUtil.loadBookForDownload(srcBookId, "indexPage");
                if (book == null)
                    throw new BookOffLineException(srcBookId);
                ReadDirInfo data = BookContentFetcherCollection.getContentFetcher(srcBookId).loadMore(book, dirInfo);
                if (data == null)
                    throw new DirectoryNotFoundException(book.srcId);
                directoryInfoObservableEmitter.onNext(data);
                directoryInfoObservableEmitter.onComplete();
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
                throw e;

            } catch (DirectoryNotFoundException exception) {
                exception.printStackTrace();
                throw exception;
            } catch (BookOffLineException exception) {
                throw exception;
            }
        }).subscribe(new EmptyObserver<ReadDirInfo>() {
            @Override
            public void onError(Throwable e) {
                dismissLoading();
                // A missing directory also shows a dialog offering a different source; this
                // assumes the host activity is a BaseActivity.
                if (e instanceof DirectoryNotFoundException) {
                    String string = XApp.getInstance().getResources().getString(R.string.ss_hint_read_error_dir_404);
                    showError(string);
                    TipDialogUtil.showChangeSourceDialog((BaseActivity) getActivity());
                } else {
                    String errMsg = null;
                    if (e instanceof NetErrorTimeoutException)
                        errMsg = e.getMessage();
                    showError(errMsg);
                }
            }

            @Override
            public void onNext(ReadDirInfo readDirInfo) {
                dismissLoading();
                dirInfo = readDirInfo;
                int chapterCount = book.chaptercount <= 0 ? (readDirInfo.isHasLoaded() ? readDirInfo.getChapterList().size() : -1) : book.chaptercount;
                updateView(readDirInfo, chapterCount);
            }

            // No loading dialog here, because the load-more footer already shows progress.
            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing this makes isDirLoaded return false once the fragment is destroyed.
        dirInfo = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void reload() {
        initData();
    }

    /**
     * The list is replaced with the new chapter list, and the refresh footer only stays open while
     * the directory reports it has not finished loading.
     */
    protected void showDirectory(ReadDirInfo dirInfo) {
        this.dirInfo = dirInfo;
        setLoadViewEnable(false, false);
        if (dirInfo == null || dirInfo.isEmpty()) {
            setEmpyViewEnable(true);
            updateRereshLayoutState(!dirInfo.isHasLoaded());
        } else {
            // Shows the success toast only when a pull-to-refresh produced the result, not for the
            // first load or for load-more.
            if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                ToastUtil.showToast("刷新成功");
            }
            mListItems.clear();
            List<Chapter> list = dirInfo.getChapterList();
            mListItems.addAll(list);
            mAdapter.notifyDataSetChanged();
            updateRereshLayoutState(!dirInfo.isHasLoaded());
        }

        // Reads the base class's activity field and casts it, so this fragment must be hosted by
        // BookIndexActivity.
        BookIndexActivity activity = null;
        if (this.activity != null)
            activity = (BookIndexActivity) this.activity;
        if (activity != null)
            activity.onDirLoaded();
    }

    protected void showError(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage))
            ToastUtil.showToast(errorMessage);
        setLoadViewEnable(false, false);
        setErrorViewEnable(true, false);
        // Ends any active refresh or load-more with no more data, so a failure does not leave the
        // indicator spinning.
        updateRereshLayoutState(false);

    }

    /**
     * One row layout serves both volume headers and chapters; setData toggles which views are
     * visible.
     */
    private class ChapterViewHolder extends RecyclerView.ViewHolder {
        TextView volumeTitleView;
        TextView chapterTitleView;
        View indicatorView;
        private Chapter mData;
        TextView stateView;


        public ChapterViewHolder(View itemView) {
            super(itemView);
            // Tapping a chapter opens the reader at it and finishes the host activity; volume rows
            // ignore taps.
            itemView.setOnClickListener((v) -> {
                if (mData != null && !mData.isVolume()) {
                    startActivity(ReadActivity.InstanceForDirectory(XApp.getInstance(), srcBookId, mData));
                    Activity activity = getActivity();
                    if (activity != null)
                        activity.finish();
                }
            });
            volumeTitleView = itemView.findViewById(R.id.txt_volume_title);
            chapterTitleView = itemView.findViewById(R.id.txt_chapter_title);
            indicatorView = itemView.findViewById(R.id.v_reading_indicator);
            stateView = itemView.findViewById(R.id.txt_state);

        }

        public void setData(Chapter mData) {
            this.mData = mData;
            if (mData.isVolume()) {
                volumeTitleView.setVisibility(View.VISIBLE);
                XMViewUtil.setText(volumeTitleView, mData.getName());
                indicatorView.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                chapterTitleView.setVisibility(View.GONE);
            } else {
                volumeTitleView.setVisibility(View.GONE);
                chapterTitleView.setVisibility(View.VISIBLE);
                XMViewUtil.setText(chapterTitleView, mData.getName());
                stateView.setVisibility(View.VISIBLE);
                indicatorView.setVisibility(View.GONE);
                // Cache state is checked again on every bind, so the label shows whether the
                // chapter content is cached at the time it is bound.
                boolean cached = book != null && BookContentFetcherCollection.hasChapterCached(book, mData);
                XMViewUtil.setText(stateView, cached ? "已缓存" : "未下载");
            }
        }
    }

    private class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getItemCount() {
            return mListItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every entry is a Chapter, so type 1 is the only type onCreateViewHolder inflates.
            if (mListItems.get(position) instanceof Chapter)
                return 1;
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ChapterViewHolder)
                ((ChapterViewHolder) holder).setData(mListItems.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // With no parent passed, the inflated root loses its layout params, so full-width
                // params are set explicitly.
                View view = inflater.inflate(R.layout.wm_book_index_item_layout, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                return new ChapterViewHolder(view);
            }
            return null;
        }

        /**
         * Replaces the list contents and refreshes the whole adapter in one call.
         */
        public synchronized void updateData(List<Chapter> chapters) {
            mListItems.clear();
            mListItems.addAll(chapters);
            notifyDataSetChanged();
        }
    }
}
