/*
 * Shows one card in a horizontally scrolling row: a cover image, a title, a brief and, for book
 * items only, a category chip and a serial-status chip. The package-private constructor inflates
 * the card layout, and the private one binds the annotated views through ButterKnife. The parent
 * row's adapter then calls fixLayoutParams to size the card and set its edge padding, and bindData
 * to fill the card and route its click to XDataNode.onClick.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.api.XDataNode;
import com.app.base.api.XNodeData;
import com.app.base.image.GlideUtil;
import com.app.base.utils.UIUtils;
import com.library.radiusview.RadiusTextView;
import com.milevia.reader.R;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

public class MixedHorizontalScrollChildVH extends RecyclerView.ViewHolder {
    @BindView(R.id.cover)
    public ImageView cover;
    @BindView(R.id.place)
    public View place;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.desc)
    public TextView desc;
    @BindView(R.id.sort)
    public RadiusTextView sort;
    @BindView(R.id.finish)
    public RadiusTextView finish;
    /**
     * Assigned only after the delegating constructor returns, so it is still null while
     * ButterKnife binds the views; it is read later, in bindData and in the click listener.
     */
    private Context context;
    MixedHorizontalScrollChildVH(Context context, ViewGroup viewGroup) {
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_view_mixed_horizontal_scroll, viewGroup, false));
        this.context = context;
    }
    /**
     * Null data returns at once and resets nothing, so the card keeps whatever its previous
     * binding showed.
     */
    public void bindData(XNodeData.BaseNodeData data) {
        if (data == null) return;
        if (data instanceof XNodeData.NodeData_Book) {
            XNodeData.NodeData_Book book = (XNodeData.NodeData_Book) data;
            if (cover != null) GlideUtil.load(context, book.getCover(), R.drawable.ic_default_cover, cover);
            if (title != null) XMViewUtil.setText(title, book.getTitle());
            if (desc != null) XMViewUtil.setText(desc, book.getBrief());
            // A nonzero isFinished() selects the first label and zero selects the second.
            if (finish != null) XMViewUtil.setText(finish, book.isFinished() != 0 ? "已完结" : "连载中");
            if (finish != null) finish.setVisibility(View.VISIBLE);
            if (sort != null) {
                XMViewUtil.setText(sort, book.getCateName());
                // GONE when the category name is null or empty, so the chip takes no space in the
                // layout.
                sort.setVisibility(TextUtils.isEmpty(book.getCateName()) ? View.GONE : View.VISIBLE);
            }
        } else {
            if (cover != null) GlideUtil.load(context, data.getCover(), R.drawable.ic_default_cover, cover);
            if (title != null) XMViewUtil.setText(title, data.getTitle());
            if (desc != null) XMViewUtil.setText(desc, data.getBrief());
            // Non-book items use INVISIBLE rather than GONE, so both chips keep their space in the
            // layout.
            sort.setVisibility(View.INVISIBLE);
            finish.setVisibility(View.INVISIBLE);
        }
        // Set again on every bind, so a recycled holder's listener captures the current data and
        // not the item it showed before.
        if (itemView != null) itemView.setOnClickListener(view -> XDataNode.onClick(context, data));
    }
    /**
     * The card is 80% of the screen width, and the cover and placeholder are 20% each. Padding is
     * 15dp on the outer edge of the first card (position 0) and the last card (position ==
     * maxPosition), and 7.5dp elsewhere, so two neighbouring cards sit 15dp apart. For example, on
     * a 1080px screen the card is 864px wide and the cover is 216px. With maxPosition 0, a single
     * card gets 15dp on both sides.
     */
    public void fixLayoutParams(int position,int maxPosition) {
        if (itemView != null) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (int) (XApp.getInstance().getScreenWidth() * 0.8f);
            itemView.setLayoutParams(layoutParams);
            itemView.setPadding(position == 0 ? UIUtils.dp2px(15f) : UIUtils.dp2px(7.5f), 0
                    , position == maxPosition ? UIUtils.dp2px(15f) : UIUtils.dp2px(7.5f), 0);
        }
        if (cover != null) {
            ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
            layoutParams.width = (int) (XApp.getInstance().getScreenWidth() * 0.2f);
            cover.setLayoutParams(layoutParams);
        }
        if (place != null) {
            ViewGroup.LayoutParams layoutParams = place.getLayoutParams();
            layoutParams.width = (int) (XApp.getInstance().getScreenWidth() * 0.2f);
            place.setLayoutParams(layoutParams);
        }
    }
    private MixedHorizontalScrollChildVH(@NonNull View itemView) {
        super(itemView);
        // Fills the @BindView fields from the inflated view; a required id that is missing makes
        // the binding throw.
        ButterKnife.bind(this, itemView);
    }
}
