/*
 * Binds Tab1FinderFragment's eight view fields to views of its layout and wires two clickable
 * views to the fragment's onRecommend and head methods. Every lookup is required, so a missing id
 * or a wrong view type fails in the constructor. unbind clears the fragment's fields, detaches
 * both listeners, and may be called only once.
 */
package com.milevia.store;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevia.reader.R;

public class Tab1FinderFragment_ViewBinding implements Unbinder {
    private Tab1FinderFragment target;

    /**
     * view7f090372 and view7f09013e keep the two clickable views so that unbind can remove their
     * listeners.
     */
    private View view7f090372;

    private View view7f09013e;

    @UiThread
    public Tab1FinderFragment_ViewBinding(final Tab1FinderFragment target, View source) {
        this.target = target;

        target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", LinearLayout.class);
        target.simpleBookItemView1 = Utils.findRequiredViewAsType(source, R.id.s_base_book_1, "field 'simpleBookItemView1'", SimpleBookItemView.class);
        target.simpleBookItemView2 = Utils.findRequiredViewAsType(source, R.id.s_base_book_2, "field 'simpleBookItemView2'", SimpleBookItemView.class);
        target.simpleBookItemView3 = Utils.findRequiredViewAsType(source, R.id.s_base_book_3, "field 'simpleBookItemView3'", SimpleBookItemView.class);
        // vTop1 to vTop3 are plain Views, so these lookups make no type check.
        target.vTop1 = Utils.findRequiredView(source, R.id.v_rank_top1, "field 'vTop1'");
        target.vTop2 = Utils.findRequiredView(source, R.id.v_rank_top2, "field 'vTop2'");
        target.vTop3 = Utils.findRequiredView(source, R.id.v_rank_top3, "field 'vTop3'");
        target.mMainTitleBar = Utils.findRequiredViewAsType(source, R.id.MainTitleBar, "field 'mMainTitleBar'", MainTitleBarWithSearchBox.class);
        view7f090372 = Utils.findRequiredView(source, R.id.v_recommend, "method 'onRecommend'");
        // DebouncingOnClickListener ignores further clicks until its reset is posted to the main
        // thread, so a quick double tap calls onRecommend only once.
        view7f090372.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRecommend();
            }
        });
        view7f09013e = Utils.findRequiredView(source, R.id.head, "method 'head'");
        view7f09013e.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.head();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        Tab1FinderFragment target = this.target;
        // A second unbind fails here because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentView = null;
        target.simpleBookItemView1 = null;
        target.simpleBookItemView2 = null;
        target.simpleBookItemView3 = null;
        target.vTop1 = null;
        target.vTop2 = null;
        target.vTop3 = null;
        target.mMainTitleBar = null;

        // Removing the listeners drops the anonymous classes that hold the fragment, so these
        // views no longer reference it.
        view7f090372.setOnClickListener(null);
        view7f090372 = null;
        view7f09013e.setOnClickListener(null);
        view7f09013e = null;
    }
}
