/*
 * Binds the shelf row holder's book view and checkbox fields to views found by id in the row, and
 * clears both fields on unbind. The constructor fills the fields, and unbind nulls the stored
 * target, so a second unbind throws instead of clearing again.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusCheckBox;
import com.milevia.reader.R;

public class BookShelfManageAdapter$BookShelfViewHolder_ViewBinding implements Unbinder {
  private BookShelfManageAdapter.BookShelfViewHolder target;

  @UiThread
  public BookShelfManageAdapter$BookShelfViewHolder_ViewBinding(
      BookShelfManageAdapter.BookShelfViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the id is missing or the view has
    // another type.
    target.bookItemView = Utils.findRequiredViewAsType(source, R.id.itemView, "field 'bookItemView'", FavBookView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.CheckBox, "field 'mCheckBox'", RadiusCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookShelfManageAdapter.BookShelfViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookItemView = null;
    target.mCheckBox = null;
  }
}
