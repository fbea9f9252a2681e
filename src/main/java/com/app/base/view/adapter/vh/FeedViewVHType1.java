/*
 * Renders a text feed entry: the brief as title, an optional badge icon, the author and a reader
 * count. The public constructor inflates the row and then stores the context. bindData keeps the
 * entry in feedData. The click listener reads both fields at tap time and passes the last bound
 * entry to XDataNode.onClick.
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
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class FeedViewVHType1 extends RecyclerView.ViewHolder {
    @BindView(butterknife.R.id.title)
    TextView mTitle;
    @BindView(R.id.type)
    ImageView mType;
    @BindView(R.id.author)
    TextView mAuthor;
    @BindView(R.id.rank_p)
    TextView mRankP;

    XNodeData.NodeData_FeedType1 feedData;
    private Context context;

    public FeedViewVHType1(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.vh_feed_view_type1, parent, false));
        this.context = context;
    }

    public void bindData(XNodeData.NodeData_FeedType1 feedData) {
        this.feedData = feedData;

        XMViewUtil.setText(mTitle, feedData.getBrief());
        // Flag 0 shows the top badge and 1 the new badge. Any other value hides the icon, which
        // also clears a badge left over from a recycled row.
        if (feedData.getFlag() == 0) {
            mType.setVisibility(View.VISIBLE);
            mType.setImageResource(R.drawable.ic_top);
        } else if (feedData.getFlag() == 1) {
            mType.setVisibility(View.VISIBLE);
            mType.setImageResource(R.drawable.ic_new);
        } else {
            mType.setVisibility(View.GONE);
        }
        XMViewUtil.setText(mAuthor, feedData.getAuthor());
        // rank_p is followed by a fixed Chinese label, so 12 shows "12 万人阅读".
        XMViewUtil.setText(mRankP, feedData.getRank_p() + " 万人阅读");
    }

    private FeedViewVHType1(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The lambda reads context and feedData when tapped, so it sees values assigned after this
        // constructor returns.
        itemView.setOnClickListener(v ->
                XDataNode.onClick(context, feedData));
    }
}
