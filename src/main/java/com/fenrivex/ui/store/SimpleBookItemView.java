/*
 * Compact book card that shows only a title and a cover for an S3BaseBook. Each constructor
 * inflates the layout into this frame, looks up the two views and sets a click listener. setData
 * stores the book and fills the views. A click passes the whole book object to NovelInfoActivity
 * and is ignored until setData has stored a book.
 */
package com.fenrivex.ui.store;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aws.bb.S3BaseBook;
import com.bumptech.glide.Glide;
import com.fenrivex.glide.GlideUtils;
import com.fenrivex.reader.R;
import com.fenrivex.ui.NovelInfoActivity;

import lib.common.widget.XMViewUtil;

public class SimpleBookItemView extends FrameLayout {
    private TextView txtBookName;
    private ImageView ivCover;

    public SimpleBookItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SimpleBookItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimpleBookItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ss_simple_book_item_view, this);
        // Lookups run on this frame, since the layout was attached to it.
        txtBookName = (TextView) findViewById(R.id.txt_name);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets a card that was never bound ignore clicks.
                if (book != null) {
                    getContext().startActivity(NovelInfoActivity.Instance(getContext(), book));
                }
            }
        });
    }

    /**
     * Set by setData and read by the click listener.
     */
    S3BaseBook book;

    public void setData(S3BaseBook b) {
        book = b;
        // The name is read from b, which must be non-null, because the call dereferences it
        // directly.
        XMViewUtil.setText(txtBookName, b.getBookName());
        String cover = book.getCover();
        // A null cover is replaced with an empty string before being handed to Glide.
        if (cover == null) {
            cover = "";
        }
        Glide.with(this)
                .asDrawable()
                .apply(GlideUtils.bookCoverOptions())
                .load(cover)
                .into(ivCover);
    }
}
