/*
 * Connects BookGridColumn2ChildVH to its views for ButterKnife. The constructor finds cover as an
 * ImageView, title as a TextView and sort as a RadiusTextView, and each lookup fails if the view
 * is missing or has another type. unbind clears all three fields and may be called only once.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.milevia.reader.R;

public class BookGridColumn2ChildVH_ViewBinding implements Unbinder {
  private BookGridColumn2ChildVH target;

  @UiThread
  public BookGridColumn2ChildVH_ViewBinding(BookGridColumn2ChildVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The badge is looked up as a RadiusTextView, so the layout must use that class for R.id.sort.
    target.sort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'sort'", RadiusTextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BookGridColumn2ChildVH target = this.target;
    // A repeated unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    // All three view fields are nulled so the holder drops its view references.
    target.sort = null;
  }
}
