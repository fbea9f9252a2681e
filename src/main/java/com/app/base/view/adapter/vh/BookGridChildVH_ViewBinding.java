/*
 * Connects BookGridChildVH to its views for ButterKnife. The constructor finds R.id.cover as an
 * ImageView and R.id.title as a TextView and stores them in the holder. Either lookup fails if the
 * view is missing or has the wrong type. unbind nulls both fields and works only once.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevia.reader.R;

public class BookGridChildVH_ViewBinding implements Unbinder {
  private BookGridChildVH target;

  @UiThread
  public BookGridChildVH_ViewBinding(BookGridChildVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    // Looked up in the same item view as cover; a missing title view fails here.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BookGridChildVH target = this.target;
    // Guards against a second unbind by throwing instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    // Both fields are cleared so the holder no longer points at the inflated views.
    target.title = null;
  }
}
