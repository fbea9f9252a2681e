/*
 * Connects the fragment's three bound view fields to views in the inflated layout, and clears them
 * again. The constructor looks up each id in source; ButterKnife's findRequired helpers throw when
 * a view is missing, naming the field in the message. unbind nulls the fields and the stored
 * target, so a second call throws IllegalStateException.
 */
package com.fenrivex.ui.readr.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;

import space.sye.z.library.RefreshRecyclerView;

public class BookIndexPageContentFragment_ViewBinding implements Unbinder {
  private BookIndexPageContentFragment target;

  @UiThread
  public BookIndexPageContentFragment_ViewBinding(BookIndexPageContentFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RefreshRecyclerView.class);
    target.mTxtInfo = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'mTxtInfo'", TextView.class);
    target.vAdContainer = Utils.findRequiredView(source, R.id.ad_container, "field 'vAdContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BookIndexPageContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mTxtInfo = null;
    target.vAdContainer = null;
  }
}
