/*
 * Supplies a vlayout section holding one OnePlusColumn4VH row. SingleLayoutHelper places that
 * single item, and each bind hands the whole record to the holder. The count is fixed at 1 no
 * matter how many entries the record holds, so how the entries fill the row is decided inside the
 * holder.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.OnePlusColumn4VH;

public class OnePlusAndColumn4xRow1Adapter extends DelegateAdapter.Adapter<OnePlusColumn4VH> {

    private Context context;
    private XRecData fullRec;

    public OnePlusAndColumn4xRow1Adapter(Context context, XRecData fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public void onBindViewHolder(@NonNull OnePlusColumn4VH holder, int position) {
        // Position is not read; the single row always shows the full record.
        holder.bindData(fullRec);
    }

    @NonNull
    @Override
    public OnePlusColumn4VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OnePlusColumn4VH(context, parent);
    }

    @Override
    public int getItemCount() {
        // Fixed at one row.
        return 1;
    }
}
