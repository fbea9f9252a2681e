/*
 * Uses an AutoRollViewPager2 as a RecyclerView row. The item view must itself be that pager. The
 * constructor casts it once and turns on its indicator, and bindData passes the whole record to
 * it.
 */
package com.app.base.view.adapter.vh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.base.api.XRecData;
import com.app.base.view.AutoRollViewPager2;

public class BannerVH extends RecyclerView.ViewHolder {

    public AutoRollViewPager2 viewPager;

    public BannerVH(@NonNull View itemView) {
        super(itemView);
        // Throws ClassCastException if the item view is not an AutoRollViewPager2.
        viewPager = (AutoRollViewPager2) itemView;
        viewPager.showIndicator(true);
    }

    public void bindData(XRecData data) {

        // The pager receives the whole record, not a single entry.
        viewPager.bind(data);

    }
}
