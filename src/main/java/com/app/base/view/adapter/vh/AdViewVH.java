/*
 * Holds one image cell. It inflates the item_store_rec_view_pic_grid_2col layout and lets
 * ButterKnife fill the cover field. bindData then loads the node's cover through GlideUtil, using
 * default_banner as the placeholder, and makes a tap anywhere on the item call XDataNode.onClick
 * with that node.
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

public class AdViewVH extends RecyclerView.ViewHolder {

    @BindView(R.id.cover)
    public ImageView cover;
    private Context context;

    public AdViewVH(Context context, ViewGroup viewGroup) {
        // The view must be inflated before this(...) can run, so context is assigned only after
        // the private constructor has bound the views; bindData reads context later.
        this(LayoutInflater.from(context).inflate(R.layout.item_store_rec_view_pic_grid_2col, viewGroup, false));
        this.context = context;
    }

    private AdViewVH(@NonNull View itemView) {
        super(itemView);
        // Fills cover through the generated AdViewVH_ViewBinding.
        ButterKnife.bind(this, itemView);
    }

    public void bindData(XNodeData.BaseNodeData data) {
        if (data == null) {
            // With null data, the views and the click listener are left as they were.
            return;
        }
        if (cover != null) {
            GlideUtil.load(context, data.getCover(), R.drawable.default_banner, cover);
        }
        if (itemView != null) {
            // Each bind replaces the listener, so a recycled cell opens the node it currently
            // shows.
            itemView.setOnClickListener(view -> XDataNode.onClick(context, data));
        }

    }

}
