/*
 * Looks up the cover and title views of a HorizontalScrollChildVH when the holder is bound, and
 * sets both to null in unbind, which may be called once.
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

public class HorizontalScrollChildVH_ViewBinding implements Unbinder {
  private HorizontalScrollChildVH target;

  @UiThread
  public HorizontalScrollChildVH_ViewBinding(HorizontalScrollChildVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    // The title id comes from the butterknife R class, matching the @BindView on the holder's
    // title field.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HorizontalScrollChildVH target = this.target;
    // Throws on a second unbind because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
  }
}
