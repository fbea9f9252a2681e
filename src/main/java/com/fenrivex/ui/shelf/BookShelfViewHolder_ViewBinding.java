/*
 * Attaches the four cell views of a BookShelfViewHolder by id and detaches them again. The
 * constructor finds each view under the source and casts it to the field's type. It fails if an id
 * is missing or the view has the wrong type. unbind nulls the fields and may run only once.
 */
package com.fenrivex.ui.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;

import com.library.radiusview.RadiusImageView;

public class BookShelfViewHolder_ViewBinding implements Unbinder {
  private BookShelfViewHolder target;

  @UiThread
  public BookShelfViewHolder_ViewBinding(BookShelfViewHolder target, View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.wgt_bookshelf_item_cover_view, "field 'mCover'", RadiusImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.wgt_bookshelf_item_name_view, "field 'mTitle'", TextView.class);
    target.bookstatus = Utils.findRequiredViewAsType(source, R.id.iv_book_status, "field 'bookstatus'", ImageView.class);
    target.ivRecommendFlag = Utils.findRequiredViewAsType(source, R.id.iv_book_recommend_flag, "field 'ivRecommendFlag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookShelfViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mTitle = null;
    target.bookstatus = null;
    target.ivRecommendFlag = null;
  }
}
