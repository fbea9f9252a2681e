/*
 * Displays one feed entry as a RecyclerView row. The public constructor inflates the row layout.
 * The view constructor then binds the child views through ButterKnife and installs a row click
 * listener, and bindData fills those views. The listener reads feedData and context only when the
 * row is clicked, so a click hands the most recently bound entry to XDataNode.onClick.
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
import com.library.radiusview.RadiusImageView;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class FeedViewVHType4 extends RecyclerView.ViewHolder {
    @BindView(R.id.rank_p)
    TextView mRankP;
    @BindView(R.id.author)
    TextView mAuthor;

    @BindView(R.id.type)
    ImageView mType;

    @BindView(butterknife.R.id.title)
    TextView mTitle;
    @BindView(R.id.cover)
    RadiusImageView mCover;

    /**
     * Entry from the latest bindData call; null until the first bind.
     */
    XNodeData.NodeData_FeedType4 feedData;
    private Context context;


    /**
     * Chains to the view constructor first, so the click listener exists before context is
     * assigned; this works because the listener reads context only at click time.
     */
    public FeedViewVHType4(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.vh_feed_view_type4, parent, false));
        this.context = context;
    }

    public void bindData(@NonNull XNodeData.NodeData_FeedType4 data) {
        feedData = data;
        XMViewUtil.setText(mTitle, data.getBrief());
        // Flags 0 and 1 each show their own badge icon, and any other value hides the badge with
        // GONE so it takes no space. Each branch sets visibility explicitly because a recycled
        // holder may still show the previous entry's badge.
        if(data.getFlag() == 0) {
            mType.setVisibility(View.VISIBLE);
            mType.setImageResource(R.drawable.ic_top);
        } else if(data.getFlag() == 1) {
            mType.setVisibility(View.VISIBLE);
            mType.setImageResource(R.drawable.ic_new);
        } else {
            mType.setVisibility(View.GONE);
        }
        XMViewUtil.setText(mAuthor, data.getAuthor());
        // The rank value is concatenated with a fixed text label.
        XMViewUtil.setText(mRankP, data.getRank_p()+" 万人阅读");
        // Loads the first image of the entry, with the default cover as the placeholder.
        GlideUtil.load(context, data.images.get(0), R.drawable.ic_default_cover, mCover);
    }

    public FeedViewVHType4(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener((v)->{
            XDataNode.onClick(context, feedData);
        });

    }
}
