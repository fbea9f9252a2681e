/*
 * Shows one navigation cell: an icon, loaded with a default-cover placeholder, and a title.
 * Tapping the cell opens the item through XDataNode.onClick. The package-private constructor
 * inflates the cell for NavigatorVH's adapter, the private constructor binds the two views, and
 * bindData fills them.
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
import butterknife.R;

import com.app.base.api.XDataNode;
import com.app.base.api.XNodeData;
import com.app.base.image.GlideUtil;
import com.milevia.widget.XMViewUtil;

public class NavigatorChildVH extends RecyclerView.ViewHolder {
    @BindView(R.id.icon)
    public ImageView mIcon;
    @BindView(R.id.text)
    public TextView mText;
    private Context context;
    NavigatorChildVH(Context context, ViewGroup viewGroup) {
        this(LayoutInflater.from(context).inflate(com.milevia.reader.R.layout.vh_store_rec_navigator, viewGroup, false));
        this.context = context;
    }
    public void bindData(XNodeData.BaseNodeData data) {
        // Null data returns early and leaves the previous icon, text and click listener in place.
        if (data == null)  return;
        if (mIcon != null) GlideUtil.load(context, data.getCover(), com.milevia.reader.R.drawable.ic_default_cover, mIcon);
        if (mText != null) XMViewUtil.setText(mText, data.getTitle());
        // Replaced on every bind, so a recycled cell opens its current item.
        if (itemView != null) itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XDataNode.onClick(context,data);
            }
        });
    }
    private NavigatorChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
