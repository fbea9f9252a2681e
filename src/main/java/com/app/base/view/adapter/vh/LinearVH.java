/*
 * Shows one list row with a cover, title and description. For book nodes it also shows an info
 * block with the author, category and completion status. bindData chooses what to fill by the
 * node's runtime type, then sets a click listener that sends the node to XDataNode.onClick.
 * Context is stored in the private constructor, so it is set before any bind.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.text.TextUtils;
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
import com.library.radiusview.RadiusTextView;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class LinearVH extends RecyclerView.ViewHolder {
    @BindView(R.id.cover)
    public ImageView cover;

    @BindView(R.id.name)
    public TextView title;

    @BindView(R.id.desc)
    public TextView desc;

    @BindView(R.id.bookInfo)
    public View info;

    @BindView(R.id.author)
    public TextView author;

    @BindView(R.id.sort)
    public RadiusTextView sort;

    @BindView(R.id.finish)
    public RadiusTextView finish;

    /**
     * Package-private; assigned once in the private constructor.
     */
    Context context;

    public LinearVH(Context context, ViewGroup parent) {
        this(context, LayoutInflater.from(context).inflate(R.layout.item_store_rec_view_linear, parent, false));
    }

    public void bindData(@NonNull XNodeData.BaseNodeData nodeData) {
        // Book nodes show the info block and other node types hide it with GONE. Each branch sets
        // the visibility because recycled holders may carry the other state.
        if (nodeData instanceof XNodeData.NodeData_Book) {
            info.setVisibility(View.VISIBLE);
            XNodeData.NodeData_Book book = (XNodeData.NodeData_Book) nodeData;
            GlideUtil.load(context, book.getCover(), R.drawable.ic_default_cover, cover);
            XMViewUtil.setText(title, book.getTitle());
            XMViewUtil.setText(author, book.getAuthor());
            // isFinished() is compared with 1, and any other value, including 0, selects the
            // second label.
            XMViewUtil.setText(finish, book.isFinished() == 1 ? "已完结" : "连载中");
            XMViewUtil.setText(desc, book.getBrief());
            XMViewUtil.setText(sort, book.getCateName());
            // TextUtils.isEmpty covers both null and empty, so either hides the category pill.
            sort.setVisibility(TextUtils.isEmpty(book.getCateName()) ? View.GONE : View.VISIBLE);
        } else {
            // Non-book nodes fill only the cover, title and description.
            info.setVisibility(View.GONE);
            GlideUtil.load(context, nodeData.getCover(), R.drawable.ic_default_cover, cover);
            XMViewUtil.setText(title, nodeData.getTitle());
            XMViewUtil.setText(desc, nodeData.getBrief());
        }
        // Replaced on every bind so that clicks use the current node.
        itemView.setOnClickListener((v) -> {
            XDataNode.onClick(context, nodeData);
        });
    }

    private LinearVH(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        ButterKnife.bind(this, itemView);
    }
}
