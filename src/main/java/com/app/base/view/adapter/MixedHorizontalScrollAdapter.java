/*
 * Supplies a vlayout section that holds one row, a MixedHorizontalScrollVH bound to the whole
 * record. SingleLayoutHelper places that single item. Because getItemCount is fixed at 1, the
 * holder, not this adapter, decides how the record's contents are laid out along the row.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.MixedHorizontalScrollVH;

public class MixedHorizontalScrollAdapter extends DelegateAdapter.Adapter<MixedHorizontalScrollVH> {

    private Context context;
    private XRecData fullRec;

    public MixedHorizontalScrollAdapter(Context context, XRecData fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public void onBindViewHolder(@NonNull MixedHorizontalScrollVH holder, int position) {
        // The position is ignored; the only row always receives the full record.
        holder.bindData(fullRec);
    }

    @NonNull
    @Override
    public MixedHorizontalScrollVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MixedHorizontalScrollVH(context, parent);
    }

    @Override
    public int getItemCount() {
        // Fixed at one, however many entries the record holds.
        return 1;
    }
}
