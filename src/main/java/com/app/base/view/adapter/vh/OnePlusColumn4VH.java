/*
 * Renders a feature block: a title with a More link, one highlighted item at the top, and a
 * four-column grid of up to four further items. bindData stores the XRecData, fills the
 * highlighted item from contents[0] through setPlus, and attaches ChildrenAdapter, which maps grid
 * positions to the contents starting at index 1. The private constructor binds the views, labels
 * the link and sets up the grid once for each holder. Tapping More opens the record's moredata
 * URI, and tapping the highlighted item goes through XDataNode.onClick.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.api.XDataNode;
import com.app.base.api.XNodeData;
import com.app.base.api.XRecData;
import com.app.base.image.GlideUtil;
import com.app.base.js.UriHelper;
import com.app.base.utils.UIUtils;
import com.library.radiusview.RadiusTextView;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class OnePlusColumn4VH extends RecyclerView.ViewHolder {
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.func)
    public TextView func;
    @BindView(R.id.onePlus)
    View onPlus;
    @BindView(R.id.cover)
    public ImageView plusCover;
    @BindView(R.id.name)
    public TextView plusName;
    @BindView(R.id.desc)
    public TextView plusDesc;
    @BindView(R.id.author)
    public TextView plusAuthor;
    @BindView(R.id.sort)
    public RadiusTextView plusSort;
    @BindView(R.id.finish)
    public RadiusTextView plusFinish;
    @BindView(R.id.bookInfo)
    ViewGroup plusBookInfo;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * Upper limit on the number of grid cells; it equals the grid's four spans, so the cells fit
     * in one row.
     */
    private int max_children_count = 4;
    private Context context;
    private XRecData fullRec;

    public OnePlusColumn4VH(Context context, ViewGroup viewGroup) {
        this(context, LayoutInflater.from(context).inflate(R.layout.vh_book_store_rec_1plus_1x4, viewGroup, false));
        this.context = context;
    }

    /**
     * Book items show the author, category and status chips inside plusBookInfo; other items hide
     * that whole group with INVISIBLE, which keeps its space. Null node data returns before
     * anything is set, including the click listener.
     */
    private void setPlus(XDataNode oPlus) {
        XNodeData.BaseNodeData onePlus = oPlus.getNodeData();
        if (onePlus == null) return;
        if (onePlus instanceof XNodeData.NodeData_Book) {
            XNodeData.NodeData_Book book = (XNodeData.NodeData_Book) onePlus;
            if (plusCover != null) GlideUtil.load(context, book.getCover(), R.drawable.ic_default_cover, plusCover);
            if (plusName != null) XMViewUtil.setText(plusName, book.getTitle());
            if (plusDesc != null) XMViewUtil.setText(plusDesc, book.getBrief());
            if (plusBookInfo != null) plusBookInfo.setVisibility(View.VISIBLE);
            if (plusAuthor != null) XMViewUtil.setText(plusAuthor, book.getAuthor());
            // A nonzero isFinished() picks the first label and zero picks the second.
            if (plusFinish != null) XMViewUtil.setText(plusFinish, book.isFinished() != 0 ? "已完结" : "连载中");
            if (plusSort != null) {
                XMViewUtil.setText(plusSort, book.getCateName());
                // GONE when the category is null or empty.
                plusSort.setVisibility(TextUtils.isEmpty(book.getCateName()) ? View.GONE : View.VISIBLE);
            }
        } else {
            if (plusCover != null) GlideUtil.load(context, onePlus.getCover(), R.drawable.ic_default_cover, plusCover);
            if (plusName != null) XMViewUtil.setText(plusName, onePlus.getTitle());
            if (plusDesc != null) XMViewUtil.setText(plusDesc, onePlus.getBrief());
            if (plusBookInfo != null) plusBookInfo.setVisibility(View.INVISIBLE);
        }

        // Set again on each bind that reaches this point, so the listener captures the item bound
        // this time.
        onPlus.setOnClickListener(view -> XDataNode.onClick(context, onePlus));
    }
    public void bindData(XRecData fullRec) {
        this.fullRec = fullRec;
        // Null or empty contents skip binding and clear the grid and title. This also keeps the
        // adapter from computing a negative child count.
        if (fullRec != null && fullRec.getContents() != null && !fullRec.getContents().isEmpty()) {
            // Index 0 always feeds the highlighted item, and the grid starts at index 1.
            setPlus(fullRec.getContents().get(0));

            if (recyclerView != null) recyclerView.setAdapter(new ChildrenAdapter());
            if (title != null) title.setText(fullRec.getTitle());
        } else {
            if (recyclerView != null) recyclerView.setAdapter(null);
            if (title != null) title.setText(null);
        }
    }
    @OnClick(R.id.func)
    public void func() {
        if (fullRec != null && !TextUtils.isEmpty(fullRec.getMoredata())) {
            try {
                // The source tag is feed-click followed by the style id, so style 12 gives
                // feed-click12; failures are caught and printed.
                UriHelper.openUri(context, Uri.parse(fullRec.getMoredata()), "feed-click" + fullRec.getStyleid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private OnePlusColumn4VH(Context context, @NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        if (func != null) {
            XMViewUtil.setText(func, "More");
            func.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_gray, 0);
        }

        if (recyclerView != null) {
            // The 7.5dp side padding is set once for each holder here, not on each bind.
            recyclerView.setPadding(UIUtils.dp2px(7.5f), 0, UIUtils.dp2px(7.5f), 0);
            // Four spans, together with at most four children, keep the grid to a single row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        }
    }

    class ChildrenAdapter extends RecyclerView.Adapter<BookGridChildVH> {
        @Override
        public int getItemCount() {
            // The count is the contents minus the highlighted item, capped at four. Three items
            // give 2 cells; seven items give 4 cells, and contents[5] and contents[6] are not
            // shown. bindData attaches this adapter only when contents are non-empty, so the count
            // never goes below zero.
            return Math.min(fullRec.getContents().size() - 1, max_children_count);
        }

        @Override
        public void onBindViewHolder(@NonNull BookGridChildVH holder, int position) {
            // Offset by one to skip contents[0], so position 0 shows contents[1].
            holder.bindData(fullRec.getContents().get(position + 1).getNodeData());
        }

        @NonNull
        @Override
        public BookGridChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookGridChildVH(context, parent);
        }
    }
}
