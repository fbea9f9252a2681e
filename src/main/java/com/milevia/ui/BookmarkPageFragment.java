/*
 * Shows the bookmarks of one book as a list with swipe-item touch handling, newest first, and lets
 * the user open the reader at a bookmark or delete it. initView resolves the book id and wires the
 * RecyclerView. initData and refresh both show the load view and call loadBookmarks, which queries
 * the database and hands the sorted list to displayBookmarks. The adapter and its holders all read
 * the shared mListItems, which displayBookmarks refills and the delete button shrinks; a delete
 * also removes the bookmark from the database.
 */
package com.milevia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.base.BaseFragment;
import com.app.base.PApp;
import com.app.base.content.BookUtil;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.DateFormatUtil;
import com.app.base.wr.widget.RecyclerViewItemDecoration;
import com.nalan.swipeitem.DividerItemDecoration;
import com.nalan.swipeitem.recyclerview.SwipeItemLayout;
import com.milevia.db.BookData;
import com.milevia.db.BookMarkInfo;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BookmarkPageFragment extends BaseFragment {

    /**
     * Static, set in initView from the app resources and used by every bookmark row to format its
     * read time.
     */
    private static String dateFormatString;
    @BindView(R.id.recyle_view)
    RecyclerView recyclerView;

    private ChapterAdapter mAdapter;
    /**
     * Backing list for ChapterAdapter; displayBookmarks refills it in place and the delete button
     * removes from it.
     */
    private LinkedList<BookMarkInfo> mListItems;
    private String srcBookId;


    /**
     * 实例化
     */
    public static BookmarkPageFragment Instance(String srcBookId) {
        BookmarkPageFragment bookmarkPageFragment = new BookmarkPageFragment();
        // The book id travels through AppParamUtils under a key built from this object's hashCode;
        // it is also kept in the fragment arguments so a recreated instance can still read it.
        Bundle args = new Bundle();
        args.putString("BookmarkPageFragment:Book", srcBookId);
        bookmarkPageFragment.setArguments(args);
        AppParamUtils.put("BookmarkPageFragment:Book:" + bookmarkPageFragment.hashCode(), srcBookId);
        return bookmarkPageFragment;
    }

    private void updateView(List<BookMarkInfo> data) {
        displayBookmarks(data);
    }

    public void fetchData() {
        loadBookmarks();
    }

    @Override
    public void initData() {
        // Shows the load view before fetching; displayBookmarks hides it again once a result
        // arrives.
        setLoadViewEnable(true, false);
        fetchData();
    }

    @Override
    public int getViewResId() {
        return R.layout.x_common_local_deleteable_xlist_layout;
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        dateFormatString = XApp.getInstance().getResources().getString(R.string.ft_date_format);
        mListItems = new LinkedList<>();
        // Each lookup runs only while srcBookId is still null: the hashCode-keyed value comes
        // first, then the arguments.
        if (srcBookId == null)
            srcBookId = (String) AppParamUtils.pull("BookmarkPageFragment:Book:" + hashCode());
        if (srcBookId == null && getArguments() != null)
            srcBookId = getArguments().getString("BookmarkPageFragment:Book");
        mAdapter = new ChapterAdapter();
        // A default-color divider decoration of size 4 comes first, and a DividerItemDecoration is
        // added after the adapter.
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDividerSizeWidthDefaultColor(4));
        recyclerView.setLayoutManager(new LinearLayoutManager(XApp.getInstance().getApplicationContext()));
        recyclerView.addOnItemTouchListener(
                new SwipeItemLayout.OnSwipeItemTouchListener(XApp.getInstance().getApplicationContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(XApp.getInstance().getApplicationContext(), 1));
        recyclerView.setVisibility(View.GONE);
    }


    /**
     * Loaded on the first loadBookmarks and reused by later refreshes; its database id selects
     * which bookmarks are queried.
     */
    BookData bookData;

    @Override
    public void refresh() {
        // Hides any empty view left from an earlier empty result before reloading.
        setEmpyViewEnable(false);
        setLoadViewEnable(true, false);
        fetchData();
    }

    /**
     * load book's bookmarks
     */
    protected void loadBookmarks() {
        // Any Exception inside the emitter body is caught, so a list is always emitted, empty when
        // loading the book or the query fails, and onNext still dismisses the loading view.
        RxUtil.<List<BookMarkInfo>>IO2Main(e -> {
            List<BookMarkInfo> listBookMarks = new ArrayList<>();
            try {
                if (bookData == null)
                    bookData = BookUtil.loadBookForDownload(srcBookId, "indexPage");
                try {
                    // If bookData is still null, the resulting exception is caught by the inner
                    // catch and the list stays empty.
                    List<BookMarkInfo> marksByBookId = XApp.getInstance().getDBHelper().queryBookmarksByBookId(bookData.getDbIdSafty());
                    listBookMarks.addAll(marksByBookId);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Sorts newest first by readTime: read times 300, 100, 200 end up as 300, 200,
                // 100, and equal times compare as 0, so their query order is kept.
                Collections.sort(listBookMarks, (o1, o2) -> o1.getReadTime() > o2.getReadTime() ? -1 : ((o1.getReadTime() < o2.getReadTime()) ? 1 : 0));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.onNext(listBookMarks);
            e.onComplete();
        }).subscribe(new EmptyObserver<List<BookMarkInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading(R.string.txt_loading, d);
            }

            @Override
            public void onNext(List<BookMarkInfo> bookMarkInfos) {
                dismissLoading();
                updateView(bookMarkInfos);
            }

            // Errors are ignored here because the emitter above already turns Exceptions into an
            // empty list.
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    protected void displayBookmarks(List<BookMarkInfo> ret) {
        // On an empty result the old items and the RecyclerView's visibility stay as they were;
        // only the load and empty views change.
        if (ret.isEmpty()) {
            setLoadViewEnable(false, false);
            setEmpyViewEnable(true);
        } else {
            // Refilled in place rather than replaced, because the adapter and holders read
            // mListItems directly.
            mListItems.clear();
            mListItems.addAll(ret);
            //notify data set changed
            mAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            setLoadViewEnable(false, false);
        }
    }

    private class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater;

        ChapterAdapter() {
            inflater = LayoutInflater.from(PApp.getApp().getApplicationContext());
        }


        @Override
        public int getItemViewType(int position) {
            // Entries are BookMarkInfo objects, so this gives 1; only a null entry would fall to
            // -1.
            Object item = mListItems.get(position);
            if (item instanceof BookMarkInfo) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BookmarkViewHolder) {
                ((BookmarkViewHolder) holder).bindData(mListItems.get(position));

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Only type 1 gets a holder; any other type returns null.
            if (viewType == 1) {
                // Inflated without a parent, so match-parent width and wrap-content height are set
                // on the row explicitly.
                View v = inflater.inflate(R.layout.wm_book_mark_list_item, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new BookmarkViewHolder(v);
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return mListItems.size();
        }
    }

    private class BookmarkViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        TextView contentText;
        TextView chapterTitleText;
        TextView dateText;
        private BookMarkInfo mData;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            // Tapping the row body opens the reader at the bookmark last bound to this holder,
            // then finishes the hosting activity if it is not destroyed.
            itemView.findViewById(R.id.main).setOnClickListener(v -> {
                //to read activity
                startActivity(ReadActivity
                        .InstanceForBookmark(XApp.getInstance().getApplicationContext(), mData));
                Activity activity = getActivity();
                if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                    activity.finish();
                }
            });

            contentText = itemView.findViewById(R.id.mark_content);
            chapterTitleText = itemView.findViewById(R.id.mark_chapter_title);
            dateText = itemView.findViewById(R.id.mark_date);
            // The delete button routes to this holder's onClick.
            itemView.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row leaves the shown list first and the database last; once the list is empty
            // the RecyclerView is hidden and the empty view is shown.
            mListItems.remove(mData);
            mAdapter.notifyDataSetChanged();
            if (mListItems.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                setEmpyViewEnable(true);
            }
            XApp.getInstance().getDBHelper().deleteBookmark(mData);
        }

        void bindData(BookMarkInfo markInfo) {
            mData = markInfo;
            String firstLine = mData.getFirstLine();
            // An ellipsis is appended whatever the first line's length.
            contentText.setText(firstLine + "...");
            XMViewUtil.setText(chapterTitleText, mData.getChapterName());
            // Uses the format string that initView loaded from the app resources.
            dateText.setText(DateFormatUtil.formatDate(mData.getReadTime(), dateFormatString));
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
