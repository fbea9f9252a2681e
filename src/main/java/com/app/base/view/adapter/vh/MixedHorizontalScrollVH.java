/*
 * Renders a titled row with a More link and a horizontal RecyclerView of cards. The public
 * constructor inflates the row. The private one binds the views, labels the link and sets a
 * horizontal LinearLayoutManager. bindData stores the XRecData that the inner ChildrenAdapter
 * reads for its count and its items, and a click on More opens the record's moredata URI.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.api.XRecData;
import com.app.base.js.UriHelper;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class MixedHorizontalScrollVH extends RecyclerView.ViewHolder {
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    private Context context;
    /**
     * ChildrenAdapter reads this field directly and not a copy, so it has to be set before the
     * adapter is attached, as bindData does.
     */
    private XRecData fullRec;

    public MixedHorizontalScrollVH(Context context, ViewGroup viewGroup) {
        this(context, LayoutInflater.from(context).inflate(R.layout.vh_book_store_rec_recyclerview_with_title, viewGroup, false));
        this.context = context;
    }

    public void bindData(XRecData recData) {
        this.fullRec = recData;
        // A fresh adapter on every bind makes the RecyclerView rebuild its children for the new
        // record instead of reusing the counts from the previous one.
        if (recyclerView != null) recyclerView.setAdapter(new ChildrenAdapter());
        if (title != null) XMViewUtil.setText(title, fullRec.getTitle());
    }

    @OnClick(R.id.func)
    public void func() {
        // Does nothing before bindData has run or when moredata is null or empty. Parse or open
        // failures are caught and printed, so a bad URI does not end the click handler abruptly.
        // The source tag appends the style id to feed-click; style 7, for example, gives
        // feed-click7.
        if (fullRec != null && !TextUtils.isEmpty(fullRec.getMoredata())) {
            try {
                UriHelper.openUri(context, Uri.parse(fullRec.getMoredata()), "feed-click" + fullRec.getStyleid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes context as a parameter because the public constructor has not yet assigned the field
     * when the layout manager is built here.
     */
    private MixedHorizontalScrollVH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            XMViewUtil.setText(func, "More");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_gray, 0);
        }
        if (recyclerView != null)
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    class ChildrenAdapter extends RecyclerView.Adapter<MixedHorizontalScrollChildVH> {
        @Override
        public int getItemCount() {
            return fullRec.getContents().size();
        }

        @Override
        public void onBindViewHolder(@NonNull MixedHorizontalScrollChildVH holder, int position) {
            // Passing the last index lets each card choose the wider outer padding at both ends of
            // the row.
            holder.fixLayoutParams(position, getItemCount() - 1);
            holder.bindData(fullRec.getContents().get(position).getNodeData());
        }

        @NonNull
        @Override
        public MixedHorizontalScrollChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MixedHorizontalScrollChildVH(context, parent);
        }
    }
}
