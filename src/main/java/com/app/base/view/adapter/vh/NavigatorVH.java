/*
 * Lays out a record's items as a grid of NavigatorChildVH cells. bindData stores the XRecData,
 * chooses the column count and attaches ChildrenAdapter. The adapter reads that stored record for
 * its item count and for each cell's data.
 */
package com.app.base.view.adapter.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.api.XRecData;
import com.milevia.reader.R;

public class NavigatorVH extends RecyclerView.ViewHolder {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private XRecData fullRec;
    private Context context;
    public NavigatorVH(Context context, ViewGroup viewGroup) {
        this(LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_navigator, viewGroup, false));
        this.context = context;
    }
    public void bindData(XRecData fullRec) {
        this.fullRec = fullRec;
        // fullRec and its contents must be non-null. When contents are empty, the grid keeps the
        // layout manager and adapter it already had.
        if (recyclerView != null && !fullRec.getContents().isEmpty()) {
            // The column count is capped at four and drops to the item count below that. Three
            // items give three columns across the width; ten items give four columns over three
            // rows.
            recyclerView.setLayoutManager(new GridLayoutManager(context, Math.min(4, fullRec.getContents().size())));
            recyclerView.setAdapter(new ChildrenAdapter());
        }
    }
    private NavigatorVH(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    class ChildrenAdapter extends RecyclerView.Adapter<NavigatorChildVH> {
        @Override
        public int getItemCount() {
            return fullRec.getContents().size();
        }

        @Override
        public void onBindViewHolder(@NonNull NavigatorChildVH holder, int position) {
            holder.bindData(fullRec.getContents().get(position).getNodeData());
        }

        @NonNull
        @Override
        public NavigatorChildVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NavigatorChildVH(context, parent);
        }
    }
}
