/*
 * Shows a titled section whose items are laid out by an inner RecyclerView in a two-span grid.
 * bindData stores the whole XRecData and installs a fresh ChildrenAdapter, which reads fullRec at
 * bind time to create PictureGridColumn2ChildVH cells. The number of cells is capped by
 * max_children_count, which is set from the columns argument when the holder is created.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.api.XDataNode;
import com.app.base.api.XRecData;
import com.app.base.utils.UIUtils;
import com.milevia.reader.R;

public class PictureGridColumn2VH extends RecyclerView.ViewHolder {

    @BindView(butterknife.R.id.title)
    public TextView title;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;


    private Context context;
    private XRecData fullRec;

    /**
     * Starts at 2 and is multiplied by columns in the public constructor, so columns 3 gives a cap
     * of 6 items, while the grid itself keeps 2 spans.
     */
    private int max_children_count = 2;

    public PictureGridColumn2VH(Context context, ViewGroup parent, int columns) {
        this(LayoutInflater.from(context).inflate(R.layout.vh_book_store_rec_recyclerview_with_title, parent, false));
        this.context = context;
        max_children_count = columns * max_children_count;
    }


    public void bindData(XRecData data) {
        this.fullRec = data;

        if (recyclerView != null) {
            // A new adapter on each bind makes the inner list show the newly stored fullRec
            // without tracking changes to the old one.
            recyclerView.setAdapter(new ChildrenAdapter());
        }

        if (title != null) {
            title.setText(fullRec.getTitle());
        }
    }

    private PictureGridColumn2VH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(PictureGridColumn2VH.this, itemView);

        if (recyclerView != null) {
            recyclerView.setPadding(UIUtils.dp2px(7.5f), 0, UIUtils.dp2px(7.5f), 0);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
        }

    }

    class ChildrenAdapter extends RecyclerView.Adapter<PictureGridColumn2ChildVH> {

        @NonNull
        @Override
        public PictureGridColumn2ChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PictureGridColumn2ChildVH(context, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull PictureGridColumn2ChildVH holder, int position) {
            // Each position passes the node data of the matching content entry to the child
            // holder, which shows the placeholder cover when that node data is null.
            holder.bindData(fullRec.getContents().get(position).getNodeData());
        }

        @Override
        public int getItemCount() {
            // Shows at most max_children_count items: with 5 contents and a cap of 4, only
            // positions 0 to 3 are bound, so onBindViewHolder never indexes past the list.
            return Math.min(fullRec.getContents().size(), max_children_count);
        }
    }

}
