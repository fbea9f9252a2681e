/*
 * Supplies one row to a vlayout DelegateAdapter that shows a three-column book grid holder bound
 * to the whole record. The item count of one and the SingleLayoutHelper make this section a single
 * cell.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.BookGridColumn3VH;

public class Column3xRow2Adapter extends DelegateAdapter.Adapter<BookGridColumn3VH> {
    private Context context;
    private XRecData fullRec;

    public Column3xRow2Adapter(Context context, XRecData fullRec) {
        this.context = context;
        this.fullRec = fullRec;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull BookGridColumn3VH holder, int position) {
        BookGridColumn3VH vh = holder;
        vh.bindData(fullRec);
    }

    @NonNull
    @Override
    public BookGridColumn3VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes 2 as the third argument, the same value the two-column and four-column two-row
        // adapters use.
        return new BookGridColumn3VH(context, parent, 2);
    }
}
