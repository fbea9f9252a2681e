/*
 * Holds one book cell in a grid. It inflates vh_item_book_grid, and ButterKnife fills cover and
 * title. bindData loads the node's cover through GlideUtil, with ic_default_cover as the
 * placeholder, sets the title through XMViewUtil, and makes a tap on the cell call
 * XDataNode.onClick with the same node.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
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
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class BookGridChildVH extends RecyclerView.ViewHolder {

    @BindView(R.id.cover)
    public ImageView cover;
    @BindView(R.id.title)
    public TextView title;
    private Context context;

    public BookGridChildVH(Context context, ViewGroup viewGroup) {
        // Inflation has to happen before this(...), so context is set only after the private
        // constructor has bound the views.
        this(LayoutInflater.from(context).inflate(R.layout.vh_item_book_grid, viewGroup, false));
        this.context = context;
    }

    private BookGridChildVH(@NonNull View itemView) {
        super(itemView);
        // Assigns cover and title through BookGridChildVH_ViewBinding.
        ButterKnife.bind(this, itemView);
    }

    public void bindData(XNodeData.BaseNodeData data) {
        if (data == null) {
            // A null node leaves the cell's previous image, text and listener in place.
            return;
        }
        if (cover != null) {
            GlideUtil.load(context, data.getCover(), R.drawable.ic_default_cover, cover);
        }
        if (title != null) {
            // The text goes through XMViewUtil rather than straight to setText.
            XMViewUtil.setText(title, data.getTitle());
        }
        if (itemView != null) {
            // Rebinding replaces the listener, so a tap opens the node currently shown.
            itemView.setOnClickListener(view -> XDataNode.onClick(context, data));
        }
    }
}
