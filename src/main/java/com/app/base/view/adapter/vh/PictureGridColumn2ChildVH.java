/*
 * Shows one picture cell of a two-column grid: the constructor inflates the cell layout and binds
 * its cover view, and bindData loads the item's cover image and routes a tap on the whole cell to
 * XDataNode.onClick. A reused holder is rebound by calling bindData again, which replaces the
 * previous listener.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.api.XDataNode;
import com.app.base.api.XNodeData;
import com.app.base.image.GlideUtil;
import com.milevia.reader.R;

public class PictureGridColumn2ChildVH extends RecyclerView.ViewHolder {

    @BindView(R.id.cover)
    public ImageView cover;

    private Context context;

    public PictureGridColumn2ChildVH(Context context, ViewGroup parent) {
        // The context is stored after the chained constructor returns, so it is still null while
        // ButterKnife binds; it is set before any bindData call.
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_view_pic_grid_2col, parent, false));
        this.context = context;
    }


    public void bindData(final XNodeData.BaseNodeData data) {
        // A null item shows the placeholder cover and has no click listener.
        if (data == null) {
            if (cover != null) {
                cover.setImageResource(R.drawable.default_banner);
            }
            if (itemView != null) {
                itemView.setOnClickListener(null);
            }
            return;
        }

        if (cover != null) {
            // The same default_banner drawable used for a null item is passed to GlideUtil along
            // with the cover address.
            GlideUtil.load(context, data.getCover(), R.drawable.default_banner, cover);
        }

        if (itemView != null) {
            // The listener captures this call's data, so rebinding with a new item replaces both
            // the image and the click target.
            itemView.setOnClickListener(view -> XDataNode.onClick(context, data));
        }
    }

    private PictureGridColumn2ChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(PictureGridColumn2ChildVH.this, itemView);
    }
}
