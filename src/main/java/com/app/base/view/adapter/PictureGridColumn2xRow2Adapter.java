/*
 * Supplies a vlayout section holding one PictureGridColumn2VH row, created with the argument 2.
 * SingleLayoutHelper places that single item, and each bind gives the holder the whole record.
 * Because the count is fixed at 1, how many pictures appear inside the row is decided by the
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
import com.app.base.view.adapter.vh.PictureGridColumn2VH;

public class PictureGridColumn2xRow2Adapter extends DelegateAdapter.Adapter<PictureGridColumn2VH> {
    private Context context;
    private XRecData fullRec;

    public PictureGridColumn2xRow2Adapter(Context context, XRecData fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public void onBindViewHolder(@NonNull PictureGridColumn2VH holder, int position) {
        // Position is not read; the one row receives the full record.
        holder.bindData(fullRec);
    }

    @NonNull
    @Override
    public PictureGridColumn2VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder is built with the same extra argument, 2.
        return new PictureGridColumn2VH(context, parent, 2);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row.
        return 1;
    }
}
