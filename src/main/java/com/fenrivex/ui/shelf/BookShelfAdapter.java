/*
 * Backs a bookshelf list with its own copy of FavBook entries, sorted by last read time with the
 * newest first. Every insert, update or removal re-sorts the list and then redraws the whole list.
 * Lookups and removals find books by FavBook equality, probing with objects that carry only a book
 * id. Each cell opens its book in the reader on click and reports its position to an optional
 * long-click listener. A separate synchronized map keyed by book id holds download progress
 * entries supplied by callers.
 */
package com.fenrivex.ui.shelf;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.common.bean.FavBook;

public class BookShelfAdapter extends RecyclerView.Adapter<BookShelfViewHolder> {
    private Context context;
    /**
     * Wrapped with Collections.synchronizedMap, so each single put or remove is synchronized;
     * insertion order is kept.
     */
    private final Map<String, DownloadState> stateMap = Collections.synchronizedMap(new LinkedHashMap<String, DownloadState>());
    private OnItemLongClickListener onItemLongClickListener;
    private List<FavBook> books;

    public static class DownloadState {
        public int max;
        public int progress;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter; null
     * yields an empty shelf.
     */
    public BookShelfAdapter(Context context, List<FavBook> books) {
        this.context = context;
        this.books = new ArrayList<>();
        if (books != null) {
            this.books.addAll(books);
        }
        sortData(this.books);
    }

    /**
     * A null or empty id is rejected with false and nothing is stored; an existing entry for the
     * id is replaced.
     */
    public boolean putState(String bookId, DownloadState state) {
        if (!TextUtils.isEmpty(bookId)) {
            stateMap.put(bookId, state);
            return true;
        }
        return false;
    }

    public DownloadState removeState(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            return stateMap.remove(bookId);
        }
        return null;
    }

    public BookShelfAdapter setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }

    /**
     * Only the id is set on this probe before indexOf, so a match depends on FavBook equality
     * comparing ids. Because the field is shared, lookups belong on the UI thread, as annotated.
     */
    final FavBook probeBook = new FavBook();

    @UiThread
    public FavBook getItemById(String bookId) {
        probeBook.setBookId(bookId);
        int index = books.indexOf(probeBook);
        if (index >= 0) {
            return books.get(index);
        }
        return null;
    }

    public FavBook getItem(int position) {
        if (position >= 0 && position < books.size()) {
            return books.get(position);
        }
        return null;
    }

    @UiThread
    public void setDatas(List<FavBook> data) {
        // Mutation and re-sort run under the adapter lock; notifyDataSetChanged runs after the
        // lock is released.
        synchronized (this) {
            books.clear();
            books.addAll(data);
            sortData(books);
        }
        notifyDataSetChanged();
    }

    public void removeFavBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        synchronized (this) {
            FavBook book = new FavBook();
            book.setBookId(bookId);
            // An unknown id leaves the list unchanged but still triggers a full redraw.
            books.remove(book);
            sortData(books);
        }
        notifyDataSetChanged();
    }
    public void createOrUpdateFavBook(FavBook book) {
        if (book == null) {
            return;
        }
        synchronized (this) {
            int index = books.indexOf(book);
            // The new object replaces a matching entry and inherits its recommend flag.
            // Collections.sort is stable, so an updated book lands after books with the same read
            // time, while a new book stays before them. Example: with times 500 and 300, a new
            // book at 300 goes to the head, and the sort puts it second, ahead of the old one.
            if (index >= 0) {
                FavBook old = books.get(index);
                book.setRecommendFlag(old.isRecommendFlag());
                //把对应的书删除
                books.remove(old);
                //尾部添加
                books.add(book);
                sortData(books);
            } else {
                //头部添加
                books.add(0, book);
                sortData(books);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookShelfViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookShelfViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.ss_frame_shelf_reads_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BookShelfViewHolder holder, int pos) {
        final int adapterPosition = pos;
        // The book and position are captured at bind time, and both listeners use these captured
        // values.
        final FavBook book = books.get(adapterPosition);
        holder.setData(context, book, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XApp.getInstance().startActivity(BookReadActivity.InstanceForShelf(XApp.getInstance().getApplicationContext(), book));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener field is read at click time, so one set after binding still gets
                // the callback. The event is consumed even when there is no listener.
                final OnItemLongClickListener listener = onItemLongClickListener;
                if (listener != null) {
                    listener.onItemLongClick(adapterPosition);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    private void sortData(List<FavBook> dataList) {

        try {
            Collections.sort(dataList, new Comparator<FavBook>() {

                @Override
                public int compare(FavBook o1, FavBook o2) {
                    // Descending by last read time: 900 sorts before 400, and equal times compare
                    // as 0. Any exception from the sort is caught and ignored.
                    return o1.getLastReadTime() > o2.getLastReadTime() ? -1 : (o1.getLastReadTime() == o2.getLastReadTime() ? 0 : 1);
                }

            });
        } catch (Exception e) {

        }
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
