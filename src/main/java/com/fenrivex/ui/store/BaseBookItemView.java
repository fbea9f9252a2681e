/*
 * Shows one recommended book as a clickable card. Each constructor inflates the card layout into
 * this frame, caches the text and cover views, and installs a click handler. setData fills those
 * views from a RecommendBook and loads its cover with Glide. The click handler reads the book that
 * setData stored, so setData must run before the card can be clicked.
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

import com.bumptech.glide.Glide;
import com.fenrivex.glide.GlideUtils;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.NovelInfoActivity;

import lib.common.bean.RecommendBook;
import lib.common.widget.XMViewUtil;

public class BaseBookItemView extends FrameLayout {
    private ImageView ivCover;
    private TextView txtName;
    private TextView txtAuthor;
    private TextView txtBrief;
    private TextView txtCategory;
    /**
     * Written by setData and read by the click handler to get the book id.
     */
    RecommendBook recommendBook;

    public BaseBookItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BaseBookItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseBookItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With this frame as root, the layout is attached to it and the returned view is the frame
        // itself, so the lookups below search the inflated children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ss_base_book_item_view, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built with the application context and the book id only, but it is
                // started from the view's own context.
                getContext().startActivity(NovelInfoActivity.Instance(XApp.getInstance().getApplicationContext(), recommendBook.getBookId()));
            }
        });
        txtName = (TextView) v.findViewById(R.id.txt_name);
        txtAuthor = (TextView) v.findViewById(R.id.txt_author);
        txtBrief = (TextView) v.findViewById(R.id.txt_brief);
        txtCategory = (TextView) v.findViewById(R.id.txt_category);
        ivCover = (ImageView) v.findViewById(R.id.iv_cover);
    }

    /**
     * Replaces any earlier book, so a reused card opens whichever book was bound last.
     */
    public void setData(RecommendBook b) {
        recommendBook = b;
        XMViewUtil.setText(txtName, recommendBook.getBookName());
        XMViewUtil.setText(txtAuthor, recommendBook.getAuthor());
        XMViewUtil.setText(txtCategory, recommendBook.getCategory());
        XMViewUtil.setText(txtBrief, recommendBook.getBrief());


        String cover = recommendBook.getCover();
        // A null cover becomes an empty string, so Glide always receives a non-null model and
        // still applies the shared cover options.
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
