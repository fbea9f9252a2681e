/*
 * Holds one cell of the two-column book grid. It inflates vh_item_store_rec_child_2x2, and
 * ButterKnife fills cover, title and sort. bindData loads the cover with ic_default_cover as the
 * placeholder and shows the title. It also shows the node's brief in the sort badge, hides the
 * badge when the brief is empty, and makes a tap call XDataNode.onClick with the node.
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
import com.library.radiusview.RadiusTextView;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class BookGridColumn2ChildVH extends RecyclerView.ViewHolder {

    @BindView(R.id.cover)
    public ImageView cover;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.sort)
    public RadiusTextView sort;
    private Context context;

    public BookGridColumn2ChildVH(Context context, ViewGroup viewGroup) {
        this(LayoutInflater.from(context).inflate(R.layout.vh_item_store_rec_child_2x2, viewGroup, false));
        // Set after the private constructor returns, because inflation must come before this(...).
        this.context = context;
    }

    private BookGridColumn2ChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindData(XNodeData.BaseNodeData data) {
        if (data == null) {
            // With null data nothing is rebound, so a recycled cell keeps its previous content.
            return;
        }
        if (cover != null) {
            GlideUtil.load(context, data.getCover(), R.drawable.ic_default_cover, cover);
        }
        if (title != null) {
            XMViewUtil.setText(title, data.getTitle());
        }
        if (sort != null) {
            // The badge text is the node's brief, not a sort value.
            XMViewUtil.setText(sort, data.getBrief());
            // When the brief is null or empty the badge becomes INVISIBLE rather than GONE, so it
            // keeps its space. A brief of "" gives INVISIBLE, and any non-empty brief gives
            // VISIBLE.
            sort.setVisibility(TextUtils.isEmpty(data.getBrief()) ? View.INVISIBLE : View.VISIBLE);
        }
        if (itemView != null) {
            // Each bind replaces the listener, so a tap opens the node now shown.
            itemView.setOnClickListener(view -> XDataNode.onClick(context, data));
        }
    }
}
