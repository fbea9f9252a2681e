/*
 * Supplies one hot-word search row as a single-item vlayout section. Its holder is built by
 * HotWordViewVH and bound to the record given at construction.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.HotWordViewVH;

/**
 * 热词搜索
 */
public class HotWordViewAdapter extends DelegateAdapter.Adapter<HotWordViewVH> {

  private Context context;
  private XRecData fullRec;

  @Override
  public LayoutHelper onCreateLayoutHelper() {
    return new SingleLayoutHelper();
  }

  public HotWordViewAdapter(Context context, XRecData fullRec) {
    this.context = context;
    this.fullRec = fullRec;
  }

  @Override
  public int getItemCount() {
    return 1;
  }

  @Override
  public void onBindViewHolder(@NonNull HotWordViewVH holder, int position) {
    // fullRec is assigned only in the constructor, so every bind shows the same record; showing
    // new data means creating a new adapter.
    holder.bindData(fullRec);
  }

  @NonNull
  @Override
  public HotWordViewVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new HotWordViewVH(context, parent);
  }
}
