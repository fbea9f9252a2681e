/*
 * Supplies one horizontally scrolling book strip as a single-item section of a vlayout
 * DelegateAdapter. The strip's holder is created by HorizontalScrollVH and refilled from the whole
 * record whenever the row is bound.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.HorizontalScrollVH;

/**
 * 横向滚动Bookgrid
 */
public class HorizontalScrollAdapter extends DelegateAdapter.Adapter<HorizontalScrollVH> {

  private Context context;
  private XRecData fullRec;

  @Override
  public LayoutHelper onCreateLayoutHelper() {
    return new SingleLayoutHelper();
  }

  public HorizontalScrollAdapter(Context context, XRecData fullRec) {
    this.context = context;
    this.fullRec = fullRec;
  }

  @Override
  public int getItemCount() {
    return 1;
  }

  @Override
  public void onBindViewHolder(@NonNull HorizontalScrollVH holder, int position) {
    // Each bind passes the same record, because fullRec is set only in the constructor; showing
    // new data needs a new adapter instance.
    holder.bindData(fullRec);
  }

  @NonNull
  @Override
  public HorizontalScrollVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new HorizontalScrollVH(context, parent);
  }
}
