/*
 * Wires the shelf view holder's book item view from an inflated item layout, and clears it again.
 * The constructor looks the view up by its id and expected type and stores it in the holder's
 * field. unbind nulls that field and the stored target, so each binding can be unbound once and a
 * second call throws.
 */
package com.milevia.shelf;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevia.reader.R;
import com.milevia.ui.FavBookView;

public class BookShelfAdapter$BookShelfViewHolder_ViewBinding implements Unbinder {
  private BookShelfAdapter.BookShelfViewHolder target;

  @UiThread
  public BookShelfAdapter$BookShelfViewHolder_ViewBinding(
      BookShelfAdapter.BookShelfViewHolder target, View source) {
    this.target = target;

    target.bookItemView = Utils.findRequiredViewAsType(source, R.id.itemView, "field 'bookItemView'", FavBookView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookShelfAdapter.BookShelfViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookItemView = null;
  }
}
