/*
 * Shows a titled section whose body is a nested two-column grid of BookGridColumn2ChildVH cells,
 * with a "More" link that opens the record's moredata URI. The constructor sets max_children_count
 * to 2 × row_count, so the grid shows at most row_count full rows. bindData stores the record and
 * attaches a new ChildrenAdapter, which reads fullRec and max_children_count from this holder each
 * time it is called. func() does nothing until a record with non-empty moredata has been bound.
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

public class BookGridColumn2VH extends RecyclerView.ViewHolder {
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    private Context context;
    private XRecData fullRec;
    /**
     * Starts at 2, one per grid column, and the constructor multiplies it by row_count.
     */
    private int max_children_count = 2;

    public BookGridColumn2VH(Context context, ViewGroup viewGroup, int row_count) {
        this(LayoutInflater.from(context).inflate(R.layout.vh_book_store_rec_recyclerview_with_title, viewGroup, false));
        this.context = context;
        // For example, row_count 2 gives 4 cells and row_count 3 gives 6. A row_count of 0 gives
        // 0, which leaves the grid empty.
        max_children_count *= row_count;
    }

    private BookGridColumn2VH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            // The label and the right arrow are set once when the holder is built, not on each
            // bind.
            XMViewUtil.setText(func, "More");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_gray, 0);
        }
        if (recyclerView != null) {
            // Adds 7.5dp of padding on the left and right of the grid.
            recyclerView.setPadding(UIUtils.dp2px(7.5f), 0, UIUtils.dp2px(7.5f), 0);
            // Two spans, which is why max_children_count counts two cells per row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        }
    }

    public void bindData(XRecData fullRec) {
        // Stored first because the new ChildrenAdapter and func() both read this field.
        this.fullRec = fullRec;
        if (recyclerView != null) {
            // A new adapter on each bind makes a recycled holder show the new record's contents
            // without any notify call.
            recyclerView.setAdapter(new ChildrenAdapter());
        }
        if (title != null) {
            XMViewUtil.setText(title, fullRec.getTitle());
        }
    }


    @OnClick(R.id.func)
    public void func() {
        // Returns early when no record has been bound or when moredata is null or empty.
        if (fullRec == null || TextUtils.isEmpty(fullRec.getMoredata())) {
            return;
        }
        try {
            Uri startUri = Uri.parse(fullRec.getMoredata());
            // The source tag is "feed-click" followed by the styleid, so a styleid of 5 gives
            // "feed-click5".
            UriHelper.openUri(context, startUri, "feed-click" + fullRec.getStyleid());
        } catch (Exception e) {
            // Any failure while parsing or opening the URI is printed and the tap does nothing
            // more.
            e.printStackTrace();
        }
    }

    /**
     * Inner class: it reads the enclosing holder's fullRec, max_children_count and context each
     * time it is called.
     */
    class ChildrenAdapter extends RecyclerView.Adapter<BookGridColumn2ChildVH> {

        @Override
        public int getItemCount() {
            // Caps the cells at max_children_count; with 7 entries and a cap of 4 it shows 4, and
            // with 3 entries it shows 3.
            return Math.min(fullRec.getContents().size(), max_children_count);
        }

        @NonNull
        @Override
        public BookGridColumn2ChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookGridColumn2ChildVH(context, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull BookGridColumn2ChildVH holder, int position) {
            // Position indexes contents directly, since this grid has no title row.
            holder.bindData(fullRec.getContents().get(position).getNodeData());
        }
    }
}
