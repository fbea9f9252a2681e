/*
 * Shows a topic row with a title, brief description and icon, and opens the topic through
 * XDataNode.onClick when tapped. The public constructor inflates the row and stores the context
 * after the private constructor has bound the views. bindData then fills each view that is present
 * and replaces the row's click listener with one bound to the given topic.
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

public class TopicNaviViewVH extends RecyclerView.ViewHolder {
    @BindView(R.id.txt_title)
    public TextView title;

    @BindView(R.id.txt_desc)
    public TextView desc;

    @BindView(R.id.iv_icon)
    public ImageView icon;

    private Context context;

    public TopicNaviViewVH(Context context, ViewGroup parent) {
        this(context, LayoutInflater.from(context).inflate(R.layout.vh_topic_rec_navigator, parent, false));
        this.context = context;
    }

    public void bindData(XNodeData.NodeData_Topic data) {
        if (title != null) {
            XMViewUtil.setText(title, data.getTitle());
        }

        if (desc != null) {
            XMViewUtil.setText(desc, data.getBrief());
        }

        if (icon != null) {
            // The rank-top icon drawable is passed to GlideUtil along with the topic's cover
            // address.
            GlideUtil.load(context, data.getCover(), R.drawable.ic_rank_top7, icon);
        }

        // Set on each bind so that a reused row opens the topic it currently shows.
        itemView.setOnClickListener(v -> {
            XDataNode.onClick(context, data);
        });
    }

    private TopicNaviViewVH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(TopicNaviViewVH.this, itemView);
    }
}
