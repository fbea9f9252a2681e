/*
 * Supplies one row to a vlayout DelegateAdapter, showing an ad view holder filled from the first
 * content node of the given record. The row is laid out by a SingleLayoutHelper and always reports
 * view type 0.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.api.XDataNode;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.AdViewVH;

/**
 * 信息流广告
 */
public class AdAdapter extends DelegateAdapter.Adapter {

  private Context context;
  private XRecData fullRec;

  public AdAdapter(Context context, XRecData fullRec) {
    this.context=context;
    this.fullRec=fullRec;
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
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only creates AdViewVH instances.
    AdViewVH vh= (AdViewVH) holder;
    // Reads the first entry of the record's contents, so that list needs at least one item before
    // this row binds.
    vh.bindData(fullRec.getContents().get(0).getNodeData());
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new AdViewVH(context, parent);
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }
}
