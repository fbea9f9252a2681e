/*
 * Shows a titled section of items that scroll horizontally, with a "More" link. The private
 * constructor binds the views, labels the link and gives the inner RecyclerView a horizontal
 * LinearLayoutManager. bindData stores the section and attaches a new ChildrenAdapter, which reads
 * fullRec for both its item count and its items. Tapping the link parses the section's moredata as
 * a URI and opens it through UriHelper.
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

import com.app.base.api.XDataNode;
import com.app.base.api.XRecData;
import com.app.base.js.UriHelper;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class HorizontalScrollVH extends RecyclerView.ViewHolder {
    @BindView(butterknife.R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    /**
     * The section currently shown. It is shared with ChildrenAdapter and func, and is null until
     * the first bind.
     */
    private XRecData fullRec;
    private Context context;

    public HorizontalScrollVH(Context context, ViewGroup parent) {
        // Context is passed as a parameter because the private constructor builds the layout
        // manager before this.context is assigned.
        this(context, LayoutInflater.from(context).inflate(R.layout.vh_book_store_rec_recyclerview_with_title, parent, false));
        this.context = context;
    }

    public void bindData(XRecData fullRec) {
        this.fullRec = fullRec;
        if (recyclerView != null) {
            // A new adapter on every bind makes the inner list rebuild its rows from the new
            // section's contents.
            recyclerView.setAdapter(new ChildrenAdapter());
        }
        if (title != null) {
            XMViewUtil.setText(title, fullRec.getTitle());
        }
    }

    @OnClick(R.id.func)
    public void func() {
        if (fullRec != null) {
            if (!TextUtils.isEmpty(fullRec.getMoredata())) {
                try {
                    Uri uri = Uri.parse(fullRec.getMoredata());
                    UriHelper.openUri(context, uri, "feed-click" + fullRec.getStyleid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private HorizontalScrollVH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            XMViewUtil.setText(func, "More");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_gray, 0);
        }
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }


    /**
     * A non-static inner class, so it reads fullRec and context from the enclosing holder on each
     * call rather than keeping its own copy.
     */
    class ChildrenAdapter extends RecyclerView.Adapter<HorizontalScrollChildVH> {

        @Override
        public int getItemCount() {
            return fullRec.getContents().size();
        }

        @Override
        public void onBindViewHolder(@NonNull HorizontalScrollChildVH holder, int position) {
            // Passes the last index so that fixLayoutParams can recognise the final tile.
            holder.fixLayoutParams(position, getItemCount() - 1);
            holder.bindData(fullRec.getContents().get(position).getNodeData());
        }

        @NonNull
        @Override
        public HorizontalScrollChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HorizontalScrollChildVH(context, parent);
        }
    }
}
