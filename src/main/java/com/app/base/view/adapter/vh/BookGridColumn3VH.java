/*
 * Shows one recommendation block as a titled header with a "More" link above a grid of child book
 * cells. The private constructor binds the views and fixes the grid at three spans. bindData
 * stores the block in fullRec and attaches a fresh ChildrenAdapter, which reads that same fullRec
 * for its count and its items. Tapping the link opens the block's moredata URI.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.api.XDataNode;
import com.app.base.api.XRecData;
import com.app.base.js.UriHelper;
import com.app.base.utils.UIUtils;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class BookGridColumn3VH extends RecyclerView.ViewHolder {
    @BindView(butterknife.R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * The cap on child cells starts at one row of 3, and the public constructor multiplies it by
     * column_count. For example, column_count 2 gives 6 cells, which fill two rows of the
     * three-span grid.
     */
    private int max_children_count = 3;

    private XRecData fullRec;
    private Context context;

    public BookGridColumn3VH(Context context, ViewGroup parent, int column_count) {
        this(context, LayoutInflater.from(context).inflate(R.layout.vh_book_store_rec_recyclerview_with_title, parent, false));
        // The field is assigned only after the delegating constructor returns, so the private
        // constructor must use its own context parameter.
        this.context = context;
        this.max_children_count = this.max_children_count * column_count;
    }

    public void bindData(XRecData xRec) {
        this.fullRec = xRec;

        if (recyclerView != null) {
            // fullRec is set first because ChildrenAdapter reads it on every count and bind call.
            recyclerView.setAdapter(new ChildrenAdapter());
        }
        if (this.title != null) {
            this.title.setText(this.fullRec.getTitle());
        }
    }

    @OnClick(R.id.func)
    public void func() {
        // Nothing happens before bindData runs or when moredata is empty. The source tag joins
        // "feed-click" with the style id, so style 5 gives "feed-click5". Any exception from
        // opening the link is printed and swallowed.
        if (fullRec != null && !TextUtils.isEmpty(fullRec.getMoredata())) {
            try {
                UriHelper.openUri(context, Uri.parse(fullRec.getMoredata()), "feed-click" + fullRec.getStyleid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ChildrenAdapter extends RecyclerView.Adapter<BookGridChildVH> {

        @Override
        public int getItemCount() {
            // For example, 10 contents with a cap of 6 yields 6 cells, and an empty list yields
            // none.
            return Math.min(fullRec.getContents().size(), max_children_count);
        }

        @Override
        public void onBindViewHolder(@NonNull BookGridChildVH holder, int position) {
            holder.bindData(fullRec.getContents().get(position).getNodeData());
        }

        @NonNull
        @Override
        public BookGridChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookGridChildVH(context, parent);
        }
    }

    private BookGridColumn3VH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        if (this.func != null) {
            XMViewUtil.setText(this.func, "More");
            this.func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_gray, 0);
        }

        if (this.recyclerView != null) {
            // Sets 7.5dp of side padding, converted to pixels for the screen density.
            int w = UIUtils.dp2px(7.5f);
            recyclerView.setPadding(w, 0, w, 0);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }
}
