/*
 * Displays one favourite book on the shelf. The view inflates its own row layout into itself and
 * keeps its four child views, and setData fills them from a FavBook plus an optional download
 * state. Each setData call sets the visibility of both the status icon and the download tip, so a
 * reused view does not keep the state of an earlier book. The item reference lasts only while the
 * view is attached: onDetachedFromWindow clears it, and getShelfItem then returns null until the
 * next setData.
 */
package com.milevia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.image.GlideUtil;
import com.milevia.bean.IBaseReadings;
import com.milevia.db.FavBook;
import com.milevia.reader.R;
import com.milevia.shelf.BookShelfAdapter;
import com.milevia.widget.XMViewUtil;

public class FavBookView extends FrameLayout {
    private TextView downloadTipView;
    private ImageView ivBookWriteStatusTip;
    private TextView mNameView;
    private FavBook mItem;
    private ImageView mCoverView;

    public FavBookView(Context context) {
        super(context);
        init(context);
    }

    public FavBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FavBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates with the context from XApp.getInstance(), not the constructor's argument, and
        // attaches the layout directly under this FrameLayout.
        LayoutInflater.from(XApp.getInstance()).inflate(R.layout.ss_shelf_reads_item_layout, this);
        mCoverView = (ImageView) this.findViewById(R.id.wgt_bookshelf_item_cover_view);
        ivBookWriteStatusTip = (ImageView) this.findViewById(R.id.iv_book_status);
        downloadTipView = (TextView) this.findViewById(R.id.wgt_download_tip);
        mNameView = (TextView) this.findViewById(R.id.wgt_bookshelf_item_name_view);
    }

    public IBaseReadings getShelfItem() {
        return mItem;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mItem = null;
    }

    public void setData(FavBook item, BookShelfAdapter.State state) {
        this.mItem = item;
        // item must not be null, because its name is read before any other use.
        String name = mItem.getName();
        XMViewUtil.setText(mNameView, name);
        if (mItem instanceof FavBook) {
            //bookstatus
            FavBook fb = this.mItem;
            if (fb != null) {
                // -1 marks "no icon", and the iconRes > 0 test below relies on real drawable ids
                // being positive. A finished book takes priority over readFlag 1, so a book that
                // is both finished and updated shows only the finished icon.
                int iconRes = -1;
                if (fb.isFinished()) {
                    iconRes = R.drawable.ft_read_book_status_wanben;
                } else if (fb.readFlag == 1) {//1，已更新
                    iconRes = R.drawable.ft_read_book_status_gengxin;
                }
                if (iconRes > 0) {
                    ivBookWriteStatusTip.setVisibility(VISIBLE);
                    GlideUtil.load(iconRes, ivBookWriteStatusTip);
                } else {
                    ivBookWriteStatusTip.setVisibility(GONE);
                }
            } else {
                ivBookWriteStatusTip.setVisibility(GONE);
            }

            XMViewUtil.setCoverData(mCoverView, this.mItem.getCover(), R.drawable.ic_default_cover);
            downloadTipView.setVisibility(VISIBLE);
            // A null state hides the tip. Otherwise a max below 1 is replaced by 100 and the
            // caller's state.progress is reset to 0, which makes the waiting text show. For
            // example, max 0 with progress 5 gives the waiting text, and max 200 with progress 30
            // gives the text 30/200.
            if (state != null) {
                int max = state.max;
                if (max < 1) {
                    max = 100;
                    state.progress = 0;
                }
                if (state.progress > 0) {
                    XMViewUtil.setText(downloadTipView, "下载：" + state.progress + "/" + max + "章");
                } else {
                    XMViewUtil.setText(downloadTipView, "等待下载..");
                }
            } else {
                downloadTipView.setVisibility(GONE);
            }

        } else {
            downloadTipView.setVisibility(GONE);
        }

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
