/*
 * Shows the user's bookshelf as a three-column grid of saved books, newest-read first, loaded
 * fifteen at a time from ShelfDataHelper on an IO thread and applied on the main thread. The books
 * list belongs to the fragment and is handed to BookShelfAdapter, and every load, replacement or
 * sort of it is followed by notifyDataSetChanged. Pull-to-refresh runs the update check and
 * reloads page one, while load-more appends the next page. EventBus messages reload, patch or
 * redraw the shelf, and LocalDownloadManagerService callbacks feed per-book download progress into
 * the adapter.
 */
package com.milevia.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.LazyFragment;
import com.app.base.PApp;
import com.app.base.api.XDataNode;
import com.app.base.bb.IReaded;
import com.app.base.content.ShelfDataHelper;
import com.app.base.dialog.FavBookMgrDialog;
import com.app.base.js.XWebView;
import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.TimeUtil;
import com.app.base.view.AutoRollRecyclerView;
import com.app.base.view.MainTitleBar;
import com.app.base.view.NoPaddingTextView;
import com.aws.dao.xdata.AppTopNoticeDao;
import com.download.LocalDownloadManagerService;
import com.milevia.MainActivity;
import com.milevia.db.FavBook;
import com.milevia.db.PushDetailData;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.shelf.BookShelfAdapter;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tab1ShelfFragment extends LazyFragment implements LocalDownloadManagerService.LoalDownloadCallBack {

    @BindView(R.id.MainTitleBar)
    MainTitleBar mMainTitleBar;
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.RefreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.headerPanel)
    View mHeaderPanel;
    @BindView(R.id.autoRollRecyclerView)
    AutoRollRecyclerView mAutoRollRecyclerView;


    @BindView(R.id.weekTimes)
    NoPaddingTextView mWeekTimes;

    @BindView(R.id.loadingView)
    InsideLoadLayout loadingLayout;

    @BindView(R.id.app_notice)
    XWebView topNoticePanel;

    private BookShelfAdapter bookShelfAdapter;
    /**
     * Passed to BookShelfAdapter in initData. It is changed only in main-thread callbacks, and
     * each change is followed by notifyDataSetChanged. loadShelfData reads its size on the IO side
     * to pick the next page offset.
     */
    private List<IReaded> books = new ArrayList<>();
    private GridLayoutManager layoutManager;
    /**
     * Main-looper handler that moves download-service callbacks onto the UI thread before they
     * touch the adapter.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Pull-to-refresh path. On the IO side it runs the shelf update check, then fetches the first
     * page (offset 0, up to 15 books) for the current user. On the main thread the list is
     * replaced, not appended, so after a refresh the shelf again holds at most one page and
     * load-more continues from that size.
     */
    private void checkBookUpdateInfo() {

        RxUtil.<List<IReaded>>IO2Main(emitter -> {
            //检测更新
            ShelfDataHelper.checkBookUpdateInfo();
            String userId = AccountSyncService.getCurrentUserID();
            List<FavBook> favBooks = ShelfDataHelper.getShelfBooksFrom(userId, 0, 15);
            ArrayList<IReaded> l = new ArrayList<>(favBooks);
            emitter.onNext(l);
        }).subscribe(new EmptyObserver<List<IReaded>>() {
            @Override
            public void onError(Throwable e) {
                // On failure the refresh and load-more indicators are still finished, so the
                // layout does not stay in a loading state.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }


            @Override
            public void onNext(List<IReaded> s) {
                books.clear();
                books.addAll(s);
                sortShelfData();
                layoutManager.setSpanCount(3);
                if (bookShelfAdapter != null) {
                    bookShelfAdapter.notifyDataSetChanged();
                }
                int size = s.size();
                // A full page of 15 means more books may exist, so load-more is enabled. For
                // example, 15 results turn it on and 9 turn it off.
                if (size >= 15) {
                    mRefreshLayout.setEnableLoadMore(true);
                } else {
                    mRefreshLayout.setEnableLoadMore(false);
                }
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Extends the title bar under a translucent status bar. Its height and its top padding both
     * grow by the status bar height, so the background fills the status bar area while its
     * contents start below it. It needs the view bound first, and each call adds the height again,
     * so it must run once per inflated view.
     */
    private void fitsImmersion() {
        if (QMUIStatusBarHelper.supportTranslucent()) {
            int height = QMUIStatusBarHelper.getStatusbarHeight(PApp.getApp());

            ViewGroup.LayoutParams lp = mMainTitleBar.getLayoutParams();
            lp.height += height;
            mMainTitleBar.setLayoutParams(lp);

            mMainTitleBar.setPadding(mMainTitleBar.getPaddingLeft(),
                    mMainTitleBar.getPaddingTop() + height,
                    mMainTitleBar.getPaddingRight(),
                    mMainTitleBar.getPaddingBottom());
        }
    }

    private void initAppTopNotice() {
        AppTopNoticeDao dao = XApp.getInstance().getTopNoticeDao();
        // Hides the notice web view when there is no notice record or its goUrl field is empty;
        // otherwise it loads the URL and shows the panel.
        if (dao == null || TextUtils.isEmpty(dao.goUrl)) {
            topNoticePanel.setVisibility(View.GONE);
        } else {
            topNoticePanel.loadUrl(dao.getGoUrl());
            topNoticePanel.setVisibility(View.VISIBLE);
        }
    }

    private void initBookShelf() {
        loadShelfData(true);
    }

    /**
     * Binds the recommendation list to the auto-rolling header. The header is shown only when the
     * list is non-empty and the roller view exists; in every other case it is hidden.
     */
    private void initRecommend() {
        List<XDataNode> dataList = new ArrayList<>();
        if (!dataList.isEmpty() && mAutoRollRecyclerView != null) {
            mAutoRollRecyclerView.bind(dataList);
            mHeaderPanel.setVisibility(View.VISIBLE);
        } else {
            mHeaderPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one page of up to 15 shelf books on the IO thread. With resetPage the offset is 0 and
     * the list is cleared before adding. Otherwise the offset is books.size(), read when the IO
     * work runs, so with 15 books listed the request starts at 15 and the results are appended.
     */
    private void loadShelfData(boolean resetPage) {
        RxUtil.<List<IReaded>>IO2Main(emitter -> {
            String userId = AccountSyncService.getCurrentUserID();
            List<FavBook> favBooks = ShelfDataHelper.getShelfBooksFrom(userId, resetPage ? 0 : books.size(), 15);
            ArrayList<IReaded> l = new ArrayList<>(favBooks);
            emitter.onNext(l);
        }).subscribe(new EmptyObserver<List<IReaded>>() {
            @Override
            public void onError(Throwable e) {
                // On failure the loading overlay is removed, load-more is turned off and the grid
                // is shown, so whatever was already listed stays visible.
                e.printStackTrace();
                loadingLayout.setVisibility(View.GONE);
                mRefreshLayout.setEnableLoadMore(false);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
                // The loading overlay appears as soon as the query is subscribed and is hidden on
                // the first result or on error.
                loadingLayout.setVisibility(View.VISIBLE);

            }


            @Override
            public void onNext(List<IReaded> s) {
                loadingLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                if (resetPage) {
                    books.clear();
                }
                books.addAll(s);
                // Appended pages are re-sorted together with the books already listed, so the grid
                // is ordered by read time across all pages, not page by page.
                sortShelfData();
                layoutManager.setSpanCount(3);
                if (bookShelfAdapter != null) {
                    bookShelfAdapter.notifyDataSetChanged();
                }
                int size = s.size();
                if (size >= 15) {
                    mRefreshLayout.setEnableLoadMore(true);
                } else {
                    mRefreshLayout.setEnableLoadMore(false);
                }
                // finishRefresh is called only while a refresh is in progress; finishLoadMore is
                // called on every result.
                if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                    mRefreshLayout.finishRefresh();
                }
                mRefreshLayout.finishLoadMore();
            }
        });
    }

    private void sortShelfData() {
        // newest read time first
        Collections.sort(books, (o1, o2) -> {
            if (o1.getReadTime() > o2.getReadTime()) {
                return -1;
            } else if (o1.getReadTime() < o2.getReadTime()) {
                return 1;
            }
            return 0;
        });
    }

    /**
     * Builds the adapter over the books list, attaches it, then starts the first shelf load and
     * sets up the header and the notice. The load callbacks use layoutManager, so initView must
     * already have run.
     */
    @Override
    public void initData() {
        mMainTitleBar.setReadHistoryVisible(true);
        XMViewUtil.setText(mWeekTimes, "" + AppSettings.getInstance().getReadTimeMin());
        bookShelfAdapter = new BookShelfAdapter(activity, books)
                .setOnItemLongClickListener(o -> {
                    // A long press opens the shelf management dialog only for a FavBook with a
                    // non-empty name. The host activity is cast to MainActivity, so this requires
                    // the fragment to be hosted by one.
                    if (o != null) {
                        if (o instanceof IReaded && o instanceof FavBook) {
                            FavBook book = (FavBook) o;
                            String name = book.getName();
                            if (book != null && !TextUtils.isEmpty(name)) {
                                FavBookMgrDialog.newInstance(getActivity(), name, false, book)
                                        .setFrameActivity((MainActivity) getActivity())
                                        .show(getActivity());
                            }
                        }
                    }
                })
                .setOnItemClickListener(o -> {
                    // A tap opens the reader for that shelf book; items that are not FavBook are
                    // ignored.
                    if (o instanceof FavBook) {
                        FavBook book = (FavBook) o;
                        startActivity(ReadActivity.InstanceForShelf(XApp.getInstance(), book));
                    }
                });
        mRecyclerView.setAdapter(bookShelfAdapter);
        bookShelfAdapter.notifyDataSetChanged();
        initBookShelf();
        initRecommend();
        initAppTopNotice();
    }

    /**
     * Sets up the three-column grid and wires pull-to-refresh to checkBookUpdateInfo and load-more
     * to loadShelfData(false). It is called from onCreateView after binding.
     */
    @Override
    public void initView() {
        mMainTitleBar.setTitle(R.string.title_shelf);
        layoutManager = new GridLayoutManager(context, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            checkBookUpdateInfo();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadShelfData(false);
        });

        mHeaderPanel.setVisibility(View.VISIBLE);
        LocalDownloadManagerService.register(this);
    }

    /**
     * Sticky subscription on the main thread: EventBus delivers the latest posted Message as soon
     * as the fragment registers in onCreate, possibly before any view exists. Messages that arrive
     * while the activity is missing or destroyed are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBus(Message msg) {
        if (activity == null || AndroidP.isActivityDestroyed(activity)) {
            return;
        }
        switch (msg.what) {
            case 257:
            case 261:
            case 1026:
                // layoutManager stays null until initView runs, so reload requests that arrive
                // before the view is built are skipped.
                if (layoutManager != null) {
                    initBookShelf();
                }
                break;
            case 273: {
                //刷新阅读记录
                String bookId = (String) msg.obj;
                // Any exception, including msg.obj not being a String, is printed, and the message
                // is otherwise ignored.
                try {
                    FavBook book = ShelfDataHelper.getFavBookById(bookId);
                    if (book != null) {
                        // indexOf relies on equals, since the freshly loaded record is matched
                        // against the listed one. The entry is replaced and the list re-sorted
                        // before the redraw.
                        int itemIndex = books.indexOf(book);
                        if (itemIndex != -1) {
                            FavBook old = (FavBook) books.get(itemIndex);
                            books.set(itemIndex, book);
                            sortShelfData();
                            if (old != null && bookShelfAdapter != null) {
                                bookShelfAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2307: {
                int pos = msg.arg1;
                // Only arg1 equal to 3 triggers the database work; any other value goes straight
                // to the redraw below.
                if (pos == 3) {
                    //添加到线程池
                    RxUtil.IO2Main(emitter -> {
                        List<PushDetailData> dataList = XApp.getInstance().getDBHelper().pushDetailDao().getDataByPos(pos);
                        List<PushDetailData> endList = new ArrayList<>();
                        List<PushDetailData> displayList = new ArrayList<>();
                        // Times are in seconds. An available entry is shown when startDate <= now
                        // <= endDate, and an endDate of 0 or less counts as open-ended
                        // (Long.MAX_VALUE). For example, start 100, end 0, now 500 is shown, while
                        // start 600 is not shown yet. Entries that are not available are collected
                        // and deleted from the database.
                        long currentTimes = TimeUtil.getTimeInSeconds();
                        for (PushDetailData temp : dataList) {
                            if (temp.isAvaliable()) {
                                long effectTime = temp.endDate;
                                effectTime = effectTime <= 0 ? Long.MAX_VALUE : effectTime;
                                if (temp.startDate <= currentTimes && effectTime >= currentTimes) {
                                    displayList.add(temp);
                                }
                            } else {
                                endList.add(temp);
                            }
                        }
                        if (!endList.isEmpty()) {
                            //删除过期的
                            XApp.getInstance().getDBHelper().pushDetailDao().deleteAll(endList);
                        }

                        emitter.onNext(displayList);
                    })
                            .subscribe(list -> {
                                initRecommend();
                            }, e -> {
                            });
                }
            }
            // falls through: the shelf list is refreshed as well
            case 270: {
                try {
                    if (bookShelfAdapter != null) {
                        bookShelfAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 281: {
                // Re-registers this fragment as the download callback when asked.
                LocalDownloadManagerService.register(Tab1ShelfFragment.this);
            }
            break;
            case 280:
                // Refreshes the reading-time label from AppSettings.getReadTimeMin().
                XMViewUtil.setText(mWeekTimes, "" + AppSettings.getInstance().getReadTimeMin());
                break;
            default:
                break;
        }
    }

    /**
     * Registers with the download service and with EventBus before any view exists, which is why
     * sticky messages can arrive before initView. Both registrations are undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalDownloadManagerService.register(this);
        EventBus.getDefault().register(Tab1ShelfFragment.this);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.tab1_shelf_fragment, null);
        ButterKnife.bind(this, rootView);
        // fitsImmersion and initView both use bound views, so they must follow ButterKnife.bind.
        fitsImmersion();
        initView();
        return rootView;
    }

    /**
     * Stops the auto-rolling header and unregisters from EventBus and the download service,
     * matching the registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAutoRollRecyclerView != null) {
            mAutoRollRecyclerView.clear();
        }
        EventBus.getDefault().unregister(this);
        LocalDownloadManagerService.unregister(this);
    }

    @Override
    public void onDownloadDeleted(String bookId) {
        // Each download callback is posted to the main looper so the adapter is touched only on
        // the UI thread. Every posted run rechecks that the activity is alive and the adapter
        // exists, because the post may execute after teardown.
        handler.post(() -> {
            if (activity == null || AndroidP.isActivityDestroyed(activity) || bookShelfAdapter == null) {
                return;
            }
            bookShelfAdapter.removeState(bookId);
            bookShelfAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onDownloadStateChanged(String bookId, int p, int max) {
        handler.post(() -> {
            if (activity == null || AndroidP.isActivityDestroyed(activity) || bookShelfAdapter == null) {
                return;
            }
            BookShelfAdapter.State state = new BookShelfAdapter.State();
            state.progress = p;
            // A max below 1 becomes 100, so progress 5 with max 0 is stored as 5 of 100. The grid
            // is redrawn only when putState returns true.
            state.max = max < 1 ? 100 : max;
            if (bookShelfAdapter.putState(bookId, state)) {
                bookShelfAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDownloadStateFinished(String bookId, boolean success) {
        handler.post(() -> {
            if (activity == null || AndroidP.isActivityDestroyed(activity) || bookShelfAdapter == null) {
                return;
            }
            // The toast and redraw happen only if a progress state was being tracked for the book
            // and the book is in the adapter, so a finish for an untracked download is silent.
            // Success and failure show different messages.
            BookShelfAdapter.State state = bookShelfAdapter.removeState(bookId);
            FavBook book = bookShelfAdapter.getItemById(bookId);
            if (book != null && state != null) {
                if (success) {
                    ToastUtil.showToast("<<" + book.getName() + ">>离线缓存完成！");
                } else {
                    ToastUtil.showToast("<<" + book.getName() + ">>下载出错，稍后重试!");
                }
                bookShelfAdapter.notifyDataSetChanged();
            }
        });
    }
}
