/*
 * Supplies one blank separator row to a vlayout DelegateAdapter, built in code rather than
 * inflated from a layout.
 */
package com.app.base.view.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.app.base.utils.UIUtils;
import com.app.base.view.adapter.vh.DividerVH;

public class DividerAdapter extends DelegateAdapter.Adapter<DividerVH> {

  private Context context;

  public DividerAdapter(Context context) {
    this.context = context;
  }

  @Override
  public LayoutHelper onCreateLayoutHelper() {
    return new SingleLayoutHelper();
  }

  @Override
  public int getItemCount() {
    return 1;
  }

  /**
   * Nothing to bind: the strip carries no data.
   */
  @Override
  public void onBindViewHolder(@NonNull DividerVH holder, int position) {

  }

  @NonNull
  @Override
  public DividerVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    FrameLayout fl = new FrameLayout(context);
    // 0xfff8f8f8 is an opaque, very light grey in ARGB.
    fl.setBackgroundColor(0xfff8f8f8);
    // -1 is MATCH_PARENT, so the strip spans the full width and is 5dp tall after conversion to
    // pixels.
    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, UIUtils.dp2px(5.0F));
    fl.setLayoutParams(lp);
    return new DividerVH(fl);
  }
}
