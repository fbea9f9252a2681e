/*
 * Binds the bookmark fragment's RecyclerView to the recyle_view id after the base binding runs. On
 * unbind it clears that field first and then delegates to the base unbind.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.app.base.BaseFragment_ViewBinding;
import com.milevia.reader.R;

public class BookmarkPageFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BookmarkPageFragment target;

  @UiThread
  public BookmarkPageFragment_ViewBinding(BookmarkPageFragment target, View source) {
    super(target, source);
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyle_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BookmarkPageFragment target = this.target;
    // The first unbind nulls the target, so a second call throws before the base unbind is
    // reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
