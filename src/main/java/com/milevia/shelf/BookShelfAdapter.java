/*
 * Adapts a shared list of shelf entries to a RecyclerView. Each row is bound through a
 * FavBookView, together with an optional progress state looked up by the book's database id.
 * Callers add or drop states with putState and removeState, and rows pick them up the next time
 * they are bound. A click passes the row's bound book to the click listener, and a long click
 * passes what the item view reports as its shelf item. clear drops the context and both listeners.
 */
package com.milevia.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.bb.IReaded;
import com.app.base.view.OnItemClickListener;
import com.app.base.view.OnItemLongClickListener;
import com.milevia.db.FavBook;
import com.milevia.reader.R;
import com.milevia.ui.FavBookView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Held by reference rather than copied, so changes made by the list's owner show up in
     * getItemCount and in binding. getItemById locks on this list while searching it.
     */
    private List<IReaded> books;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Progress pair handed to the item view alongside a book. Nothing in this adapter checks its
     * values.
     */
    public static class State{
        public int progress;
        public int max;
    }

    /**
     * Keyed by book database id. The synchronized wrapper makes each get, put and remove lock the
     * map.
     */
    private final Map<String,State>stateMap = Collections.synchronizedMap(new LinkedHashMap<>());

    public BookShelfAdapter(Context context, List<IReaded> books) {
        this.context = context;
        this.books = books;
    }

    public void clear(){
        context = null;
        onItemLongClickListener = null;
        onItemClickListener = null;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(books.get(position) instanceof FavBook){
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * Searches the list with a probe FavBook that carries only this id, so whether an element
     * matches depends on how FavBook compares. A null or empty id returns null. An id that is not
     * in the list returns the probe itself rather than null.
     */
    public FavBook getItemById(String id) {
        if(TextUtils.isEmpty(id)) return null;
        FavBook b = new FavBook();
        b.setDbId(id);
        synchronized (books){
            int c = books.indexOf(b);
            if(c>=0){
                return (FavBook) books.get(c);
            }else{
                return b;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BookShelfAdapter.BookShelfViewHolder){
            // Uses the position argument, which matches the list at bind time.
            int index = position;
            ((BookShelfViewHolder) holder).bindData((FavBook) books.get(index));
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookShelfViewHolder(LayoutInflater.from(context).inflate(R.layout.ft_shelf_item_layout, parent, false));
    }

    public class BookShelfViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.itemView)
        public FavBookView bookItemView;
        FavBook book;

        public BookShelfViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // The listener reads the book field at click time, so it reports whichever book was
            // last bound to this recycled holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null) onItemClickListener.onItemClick(book);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if(onItemLongClickListener!=null) onItemLongClickListener.onItemLongClick(bookItemView.getShelfItem());
                return true;
            });
        }

        public void bindData(FavBook book) {
            this.book = book;
            // A book with no stored state is passed null as its state.
            bookItemView.setData(book,stateMap.get(book.getDbId()));
        }
    }

    public BookShelfAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public BookShelfAdapter setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
        return this;
    }

    /**
     * Stores nothing and returns false when the id is null or empty. An existing state for the
     * same id is replaced.
     */
    public boolean putState(String bookId,State state){
        if(!TextUtils.isEmpty(bookId)){
            stateMap.put(bookId,state);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the state that was stored for the id, or null when there was none or the id is null
     * or empty.
     */
    public State removeState(String bookId){
        if(!TextUtils.isEmpty(bookId)){
            return stateMap.remove(bookId);
        }else{
            return null;
        }
    }

}
