/*
 * Binds the four text views and one image view of a single history row to a
 * HistoryActivity.HistoryBookViewHolder by id through ButterKnife's Utils, throwing a descriptive
 * error if any view is missing or has the wrong type. unbind nulls those fields and clears the
 * target, so a second call throws IllegalStateException.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;

public class HistoryActivity$HistoryBookViewHolder_ViewBinding implements Unbinder {
  private HistoryActivity.HistoryBookViewHolder target;

  @UiThread
  public HistoryActivity$HistoryBookViewHolder_ViewBinding(HistoryActivity.HistoryBookViewHolder target,
      View source) {
    this.target = target;

    // The lookups search the row's own root view, passed in as source, not the activity window.
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    target.txtBrief = Utils.findRequiredViewAsType(source, R.id.txt_brief, "field 'txtBrief'", TextView.class);
    target.txtAuthor = Utils.findRequiredViewAsType(source, R.id.txt_author, "field 'txtAuthor'", TextView.class);
    target.txtCategory = Utils.findRequiredViewAsType(source, R.id.txt_category, "field 'txtCategory'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryActivity.HistoryBookViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtName = null;
    target.txtBrief = null;
    target.txtAuthor = null;
    target.txtCategory = null;
    target.ivCover = null;
  }
}
