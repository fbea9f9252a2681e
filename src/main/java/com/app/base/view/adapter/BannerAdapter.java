/*
 * Supplies one banner row as a single-item SingleLayoutHelper section of a vlayout
 * DelegateAdapter. Its holder wraps the inflated banner layout and is filled from the whole record
 * each time it binds.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.api.XRecData;
import com.app.base.view.adapter.vh.BannerVH;
import com.milevia.reader.R;

/**
 * 轮播图
 */
public class BannerAdapter extends DelegateAdapter.Adapter<BannerVH> {

  private Context context;
  private XRecData fullRec;

  @Override
  public LayoutHelper onCreateLayoutHelper() {
    return new SingleLayoutHelper();
  }

  public BannerAdapter(Context context, XRecData fullRec) {
    this.context = context;
    this.fullRec = fullRec;
  }

  @Override
  public int getItemCount() {
    return 1;
  }

  @Override
  public void onBindViewHolder(@NonNull BannerVH holder, int position) {
    BannerVH vh = holder;
    vh.bindData(fullRec);
  }

  @NonNull
  @Override
  public BannerVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the item view to parent itself; parent is
    // passed so the layout's root params are resolved.
    View view = LayoutInflater.from(context).inflate(R.layout.layout_book_store_rec_banner, parent, false);
    return new BannerVH(view);
  }
}
