/*
 * Shows one tile, a cover with a title, inside a horizontally scrolling list. The private
 * constructor binds the views and sets a fixed tile width derived from the screen width.
 * fixLayoutParams adds outer margins to the first and last tiles, and bindData loads the content
 * and routes clicks to XDataNode.onClick. For each position, the adapter in HorizontalScrollVH
 * calls fixLayoutParams before bindData.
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
import com.app.base.utils.UIUtils;
import com.milevia.reader.R;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

public class HorizontalScrollChildVH extends RecyclerView.ViewHolder {
    @BindView(R.id.cover)
    public ImageView cover;
    @BindView(butterknife.R.id.title)
    public TextView title;
    /**
     * Assigned by the public constructor after the private one returns, and read by bindData and
     * by the click lambda.
     */
    private Context context;

    public HorizontalScrollChildVH(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.vh_item_book_grid, parent, false));
        this.context = context;
    }

    /**
     * A null node leaves the previous content and click listener in place.
     */
    public void bindData(XNodeData.BaseNodeData nodeData) {
        if (nodeData == null) {
            return;
        }
        if (itemView != null) {
            // The listener is replaced on every bind so that a click targets the current node.
            itemView.setOnClickListener((v) -> {
                XDataNode.onClick(context, nodeData);
            });
        }
        if (cover != null) {
            GlideUtil.load(context, nodeData.getCover(), R.drawable.ic_default_cover, cover);
        }
        if (title != null) {
            XMViewUtil.setText(title, nodeData.getTitle());
        }
    }

    /**
     * width is compared with position, so callers pass the last index. For example, with 5 items
     * HorizontalScrollVH passes 4: tile 0 gets a 7.5dp left margin, tile 4 gets a 7.5dp right
     * margin, and middle tiles get zero on both sides. Both margins are written on every call
     * because holders are reused.
     */
    public void fixLayoutParams(int position, int width) {
        if (itemView != null) {
            // RecyclerView.LayoutParams extends MarginLayoutParams, so the cast holds for a row
            // inflated against a RecyclerView parent.
            ViewGroup.MarginLayoutParams itemParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            itemParams.leftMargin = position == 0 ? UIUtils.dp2px(7.5f) : 0;
            itemParams.rightMargin = position == width ? UIUtils.dp2px(7.5f) : 0;
            itemView.setLayoutParams(itemParams);
        }
    }

    private HorizontalScrollChildVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
        // Reserves 52.5dp of the screen width for spacing and splits the rest three ways. For
        // example, if dp2px(52.5f) is 158, a 1080px screen gives (1080 - 158) / 3 = 307px after
        // truncation.
        itemParams.width = (int) ((XApp.getInstance().getScreenWidth() - UIUtils.dp2px(52.5f)) / 3f);
        itemView.setLayoutParams(itemParams);
    }
}
