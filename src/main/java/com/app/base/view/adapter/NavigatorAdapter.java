/*
 * Supplies a vlayout section that holds a single NavigatorVH row. SingleLayoutHelper places the
 * one item, and each bind passes the entire record to the holder, which decides what to show. The
 * item count does not depend on the record's contents.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.NavigatorVH;

public class NavigatorAdapter extends DelegateAdapter.Adapter<NavigatorVH> {

    private Context context;
    private XRecData fullRec;

    public NavigatorAdapter(Context context, XRecData fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public void onBindViewHolder(@NonNull NavigatorVH holder, int position) {
        // Position is always 0 here, so it is not read; the holder gets the whole record.
        holder.bindData(fullRec);
    }

    @NonNull
    @Override
    public NavigatorVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NavigatorVH(context, parent);
    }

    @Override
    public int getItemCount() {
        // Always one row, even when the record's contents are empty.
        return 1;
    }
}
