/*
 * Connects AdViewVH to its views for ButterKnife. The constructor looks up R.id.cover in the item
 * view and assigns it to the holder's cover field. That lookup fails when the view is missing or
 * is not an ImageView. unbind clears the field, and it may run only once.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevia.reader.R;

public class AdViewVH_ViewBinding implements Unbinder {
  private AdViewVH target;

  @UiThread
  public AdViewVH_ViewBinding(AdViewVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    AdViewVH target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer holds the holder.
    this.target = null;

    target.cover = null;
  }
}
