/*
 * Supplies one row to a vlayout DelegateAdapter that shows a two-column book grid holder bound to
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
import com.app.base.view.adapter.vh.BookGridColumn2VH;

public class Column2xRow2Adapter extends DelegateAdapter.Adapter<BookGridColumn2VH> {
    private Context context;
    private XRecData fullRec;

    public Column2xRow2Adapter(Context context, XRecData fullRec) {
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
    public void onBindViewHolder(@NonNull BookGridColumn2VH holder, int position) {
        BookGridColumn2VH vh = holder;
        vh.bindData(fullRec);
    }

    @NonNull
    @Override
    public BookGridColumn2VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The third argument is 2 here, while Column4xRow1Adapter passes 1 to its holder instead.
        return new BookGridColumn2VH(context, parent, 2);
    }
}
