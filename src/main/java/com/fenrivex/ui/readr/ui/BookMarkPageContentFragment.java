/*
 * Lists the saved bookmarks of one book, newest first, and lets each one be opened in the reader
 * or deleted. The book arrives through AppParamUtils under a key kept in the arguments, the same
 * scheme the chapter index fragment uses. onCreateView inflates and binds once and runs initView,
 * which shows the loading layout. initData then calls fetchData and loadBookMarks, which read the
 * bookmarks from AppDBHelper on XApp's executor. The callback sorts them and passes them through
 * updateView to updateAdapter.
 */
package com.fenrivex.ui.readr.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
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
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;
import com.ss.base.mvp.BaseActivity;
import com.ss.base.mvp.LazyFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import lib.common.bean.BookData;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.flyer.reader.model.BookMarkInfo;
import lib.common.utils.DateFormatUtil;
import lib.common.widget.EmptyViewLayout;
import lib.common.widget.LoadingLayout;
import lib.common.widget.MAdapter;
import lib.common.widget.NetworkErrorLayout;
import lib.common.widget.RefreshType;
import lib.common.widget.SwipeItemLayout;
import lib.common.widget.XMViewUtil;

public class BookMarkPageContentFragment extends LazyFragment {

    /**
     * Read once from the app's resources when the class is first loaded, so XApp must already have
     * an instance by then. Every row formats its bookmark time with this pattern.
     */
    private static String dateFormatString = XApp.getInstance().getResources().getString(R.string.ss_date_format);

    @BindView(R.id.recyle_view)
    RecyclerView recyclerView;

    View contentView;

    /**
     * Host activity, cast to BaseActivity in the load callbacks to check isFinishing and dismiss
     * the loading indicator.
     */
    protected Context activity;

    private EmptyViewLayout mEmptyViewLayout;

    private LoadingLayout mLoadingLayout;

    private XMAdapter mAdapter;

    private NetworkErrorLayout mNetworkErrLayout;

    private BookData mShelfBook;

    /**
     * Nothing in this class changes this value, so updateAdapter always clears the list before
     * adding.
     */
    private RefreshType mRefreshType = RefreshType.REFRESH;

    public static BookMarkPageContentFragment Instance(BookData mShelfBook) {
        BookMarkPageContentFragment fragment = new BookMarkPageContentFragment();
        // The key is kept in the arguments so onCreate finds it again after re-creation.
        String key = "HistoryFragment:Book:" + fragment.hashCode();
        Bundle args = new Bundle();
        args.putString("bookKey", key);
        fragment.setArguments(args);
        AppParamUtils.put(key, mShelfBook);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        String key = null != args ? args.getString("bookKey") : null;
        // Falls back to a hashCode-based key when the arguments lack bookKey. If nothing was
        // stored, the book stays null.
        mShelfBook = (BookData) AppParamUtils.pull(null != key ? key : "HistoryFragment:Book:" + hashCode());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle args = getArguments();
        if (null != args && null != args.getString("bookKey") && null != mShelfBook) {
            // Stores the book again under the same key, for the onCreate of a fragment re-created
            // from this state.
            AppParamUtils.put(args.getString("bookKey"), mShelfBook);
        }
    }

    @Override
    public void initView() {
        mLoadingLayout = (LoadingLayout) contentView.findViewById(R.id.pb_loading);
        mEmptyViewLayout = (EmptyViewLayout) contentView.findViewById(R.id.empty_view);

        mAdapter = new XMAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(XApp.getInstance().getApplicationContext()));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(XApp.getInstance().getApplicationContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(XApp.getInstance().getApplicationContext(), DividerItemDecoration.VERTICAL));
        // The list stays hidden behind the loading layout until a load callback swaps the two.
        recyclerView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        // Fetches only when the adapter is empty, so returning to a filled tab does not reload.
        if (mAdapter.isEmpty())
            fetchData();
    }

    public void fetchData() {
        loadBookMarks();
    }

    private void updateView(List<BookMarkInfo> bookMarks) {
        updateAdapter(bookMarks);
    }

    private class BookMarkViewHolder extends MAdapter.MViewHolder<BookMarkInfo> implements View.OnClickListener, View.OnLongClickListener {

        TextView markContent;
        TextView chapterTitle;
        TextView markDate;

        /**
         * The bookmark currently bound, set in updateUI. The click handlers read it at click time,
         * so after recycling they act on the row now shown.
         */
        private BookMarkInfo mData;

        BookMarkViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the reader at this bookmark, then finishes the host unless it is
                    // already finishing.
                    startActivity(BookReadActivity.InstanceForBookmark(XApp.getInstance().getApplicationContext(), mData));
                    Activity activity = getActivity();
                    if (null != activity && !activity.isFinishing()) {
                        activity.finish();
                    }
                }

            });
            markContent = (TextView) itemView.findViewById(R.id.mark_content);
            chapterTitle = (TextView) itemView.findViewById(R.id.mark_chapter_title);
            markDate = (TextView) itemView.findViewById(R.id.mark_date);
            itemView.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Deletes the database row by the bookmark's time, then removes the same object from
            // the adapter without reloading the list.
            AppDBHelper.getHelper(XApp.getInstance()).deleteBookMark(mData.getBmTime());
            mAdapter.remove(mData);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void updateUI(BookMarkInfo data) {
            mData = data;
            String title = data.getFirstLine();
            markContent.setText(title + "...");
            XMViewUtil.setText(chapterTitle, data.getChapterName());
            // The bookmark time is formatted with the pattern held in dateFormatString.
            markDate.setText(DateFormatUtil.formatDate(data.getBmTime(), dateFormatString));
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @Override
    @Nullable
    public View onCreateView() {
        if (null == contentView) {
            // Inflates with the application context rather than the host. Later calls detach the
            // cached view from its old parent before returning it, because Android will not add a
            // view that already has one.
            contentView = LayoutInflater.from(XApp.getInstance()).inflate(R.layout.ss_common_local_deleteable_xlist_layout, null);
            ButterKnife.bind(this, contentView);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (null != parent) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    protected void loadBookMarks() {
        XApp.getInstance().getExecutor().async(new Callable<java.util.List<BookMarkInfo>>() {

                                                   @Override
                                                   public java.util.List<BookMarkInfo> call() throws Exception {
                                                       // mShelfBook is read here on the executor thread, so
                                                       // a null book fails inside the task, not on the
                                                       // caller's thread.
                                                       return AppDBHelper.getHelper(XApp.getInstance()).loadAllBookMarks(mShelfBook.getBookId(), null);
                                                   }
                                               },
                // 回调callback
                new AsyncCallback<java.util.List<BookMarkInfo>>() {

                    @Override
                    public void onStart(String taskid) {
                        // 任务开始。
                    }

                    @Override
                    public void onSuccess(java.util.List<BookMarkInfo> result) {
                        // 任务执行成功后的回调。
                        if (((BaseActivity) activity).isFinishing())
                            return;
                        ((BaseActivity) activity).dismissLoading();

                        // A new list is filled so the sort never modifies the returned list. A
                        // null result makes addAll throw, the catch prints the error, and the list
                        // stays empty.
                        List<BookMarkInfo> bookMarks = new ArrayList<BookMarkInfo>();
                        try {
                            bookMarks.addAll(result);
                            //逆序排
                            Collections.sort(bookMarks, (firstObj, secondObj) -> {
                                // Compares times in reverse so the newest comes first: times 100,
                                // 300, 200 come out as 300, 200, 100. Equal times keep their
                                // relative order, because Collections.sort is stable.
                                long first = firstObj.getBmTime();
                                long second = secondObj.getBmTime();
                                if (first > second) {
                                    return -1;
                                } else if (first < second) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list replaces the loading layout even when no bookmarks came back.
                        recyclerView.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                        updateView(bookMarks);
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // 任务执行失败的回调。
                        if (((BaseActivity) activity).isFinishing())
                            return;
                        recyclerView.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                        ((BaseActivity) activity).dismissLoading();
                        // A failed load passes an empty list. Because REFRESH mode clears first,
                        // any rows already shown are removed.
                        ArrayList<BookMarkInfo> dir = new ArrayList<>();
                        updateView(dir);
                    }

                });
    }


    protected void updateAdapter(@Nullable java.util.List<BookMarkInfo> chapters) {
        // Under REFRESH the new bookmarks replace the old ones; in any other mode they would be
        // appended.
        if (mRefreshType == RefreshType.REFRESH) {
            mAdapter.clear();
        }
        mAdapter.addAll(chapters);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Adapter whose rows all use BookMarkViewHolder and the bookmark item layout, whatever the
     * view type.
     */
    private class XMAdapter extends MAdapter<BookMarkInfo> {
        public XMAdapter(Context context) {
            super(context);
        }

        @Override
        public BookMarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.ss_book_mark_list_item, parent, false);
            return new BookMarkViewHolder(view);
        }

    }

}
