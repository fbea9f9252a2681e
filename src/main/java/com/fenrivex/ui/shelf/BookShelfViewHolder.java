/*
 * Holds one bookshelf cell and fills it either from a FavBook or as a fixed entry that opens the
 * book city screen. ButterKnife binds the views by id in the constructor. Each fill method sets
 * the title, the cover and both badges itself, so a recycled cell carries none of these over. Only
 * setGotoStoreState sets a click listener, so after setData the caller must install one, as the
 * adapter does.
 */
package com.fenrivex.ui.shelf;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenrivex.glide.GlideUtils;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookCityActivity;

import com.library.radiusview.RadiusImageView;

import lib.common.bean.FavBook;
import lib.common.widget.XMViewUtil;

public class BookShelfViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.wgt_bookshelf_item_cover_view)
    public RadiusImageView mCover;
    @BindView(R.id.wgt_bookshelf_item_name_view)
    public TextView mTitle;

    @BindView(R.id.iv_book_status)
    public ImageView bookstatus;
    @BindView(R.id.iv_book_recommend_flag)
    public TextView ivRecommendFlag;

    public BookShelfViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Hides both badges and shows a bundled drawable with a fixed title. The click listener
     * installed here stays until it is replaced.
     */
    public void setGotoStoreState(Context context) {
        ivRecommendFlag.setVisibility(View.GONE);
        bookstatus.setVisibility(View.GONE);
        Glide
                .with(context)
                .asDrawable()
                .apply(GlideUtils.bookCoverOptions())
                .load(R.drawable.ss_book_shelf_add)
                .into(mCover);
        XMViewUtil.setText(mTitle, "更多好书");

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XApp.getInstance().startActivity(BookCityActivity.Instance(XApp.getInstance().getApplicationContext()));
            }
        });
    }

    public void setData(Context context, FavBook book, BookShelfAdapter.DownloadState state) {
        XMViewUtil.setText(mTitle, book.getBookName());
        if (book.isRecommendFlag()) {
            ivRecommendFlag.setVisibility(View.VISIBLE);
            XMViewUtil.setText(ivRecommendFlag, "推荐图书");
        } else {
            ivRecommendFlag.setVisibility(View.GONE);
        }
        //书是否更新
        if (book.isUpdateFlag() && !book.isFinished()) {
            bookstatus.setVisibility(View.VISIBLE);
        } else {
            bookstatus.setVisibility(View.GONE);
        }

        String cover = book.getBookCover();
        // A missing cover reaches Glide as an empty string rather than null.
        if (cover == null) {
            cover = "";
        }
        Glide.with(context)
                .asDrawable()
                .apply(GlideUtils.bookCoverOptions())
                .load(cover)
                .into(mCover);
    }
}
