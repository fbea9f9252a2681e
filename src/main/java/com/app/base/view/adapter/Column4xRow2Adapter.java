/*
 * Supplies one row to a vlayout DelegateAdapter that shows a four-column book grid holder bound to
 * the whole record. The item count of one and the SingleLayoutHelper make this section a single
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
import com.app.base.view.adapter.vh.BookGridColumn4VH;

public class Column4xRow2Adapter extends DelegateAdapter.Adapter<BookGridColumn4VH> {
    private Context context;
    private XRecData fullRec;

    public Column4xRow2Adapter(Context context, XRecData fullRec) {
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
    public void onBindViewHolder(@NonNull BookGridColumn4VH holder, int position) {
        BookGridColumn4VH vh = holder;
        vh.bindData(fullRec);
    }

    @NonNull
    @Override
    public BookGridColumn4VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes 2 where Column4xRow1Adapter passes 1; otherwise the two adapters are identical.
        return new BookGridColumn4VH(context, parent, 2);
    }
}
