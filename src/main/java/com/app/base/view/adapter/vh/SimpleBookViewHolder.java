/*
 * Shows a book's name and cover in a list row and opens the book's detail screen when the row is
 * tapped. The click listener is set once in the constructor and reads bookId and bookName at click
 * time, so each bindData call changes where the next tap leads without replacing the listener.
 */
package com.app.base.view.adapter.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.js.UriHelper;
import com.milevia.reader.R;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

public class SimpleBookViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.txt_name)
    public TextView txtBookName;

    @BindView(R.id.iv_cover)
    public ImageView ivCover;

    private String bookId;
    private String bookName;

    public SimpleBookViewHolder(@NonNull View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        itemView.setOnClickListener(v -> {
            // An empty or null bookId, as before the first bind, makes the tap do nothing.
            if (!TextUtils.isEmpty(bookId)) {
                // Builds and starts the activity with the application instance rather than the
                // row's own context.
                UriHelper.startActivitySafty(XApp.getInstance(), NovelDetailActivity.Instance(XApp.getInstance(), bookId, bookName));
            }
        });

    }

    public void bindData(String bookId, String name, String cover) {
        this.bookId = bookId;
        this.bookName = name;
        XMViewUtil.setText(txtBookName, name);
        XMViewUtil.setCoverData(ivCover, cover, R.drawable.ic_default_cover);
    }
}
