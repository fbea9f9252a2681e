/*
 * Assigns the cover ImageView of a PictureGridColumn2ChildVH from the source view and clears it on
 * unbind. The lookup throws if the cover id is missing or not an ImageView, and a second unbind
 * throws because the first one nulls the target.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevia.reader.R;

public class PictureGridColumn2ChildVH_ViewBinding implements Unbinder {
  private PictureGridColumn2ChildVH target;

  @UiThread
  public PictureGridColumn2ChildVH_ViewBinding(PictureGridColumn2ChildVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PictureGridColumn2ChildVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
  }
}
