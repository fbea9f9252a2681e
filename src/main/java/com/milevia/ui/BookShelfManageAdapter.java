/*
 * Lists favourite books for a shelf management screen as rows, each with a checkbox ticked when
 * the book is in the caller's selection list. The constructor stores the caller's two lists as
 * given, so later edits to them show only when rows are rebound. Rows are inflated from one layout
 * and wired through ButterKnife, and tapping a row hands its current book to the registered
 * listener.
 */
package com.milevia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.view.OnItemClickListener;
import com.library.radiusview.RadiusCheckBox;
import com.milevia.db.FavBook;
import com.milevia.reader.R;

import java.util.List;

public class BookShelfManageAdapter extends RecyclerView.Adapter<BookShelfManageAdapter.BookShelfViewHolder> {

    private Context context;

    private List<FavBook> books;

    /**
     * Checkbox state is read from this list with contains, so FavBook equality decides which rows
     * show as ticked.
     */
    private List<FavBook> selects;

    private OnItemClickListener onItemClickListener;

    public BookShelfManageAdapter(Context context, List<FavBook> books, List<FavBook> selects) {
        this.context = context;
        this.books = books;
        this.selects = selects;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Returns this so the call can be chained after the constructor; with no listener, row taps do
     * nothing.
     */
    public BookShelfManageAdapter setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull BookShelfViewHolder holder, int position) {
        int adapterPosition = position;
        holder.bindData(books.get(adapterPosition));
    }

    @NonNull
    @Override
    public BookShelfViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ft_shelf_item_layout, parent, false);
        return new BookShelfViewHolder(view);
    }


    public class BookShelfViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.itemView)
        public FavBookView bookItemView;
        @BindView(R.id.CheckBox)
        public RadiusCheckBox mCheckBox;

        FavBook book;

        public BookShelfViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The handler reads the holder's book field at tap time, so a recycled holder reports
            // whichever book it was last bound to.
            itemView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(book);
                }
            });
        }

        public void bindData(FavBook book) {
            this.book = book;
            bookItemView.setData(book, null);
            // The checkbox is made visible on every bind, then its state is set from the shared
            // selection list.
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setChecked(selects.contains(this.book));
        }
    }
}
