/*
 * Binds the icon and text views of one navigator child row from its item view into the holder's
 * fields, and clears them on unbind.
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

public class NavigatorChildVH_ViewBinding implements Unbinder {
  private NavigatorChildVH target;

  @UiThread
  public NavigatorChildVH_ViewBinding(NavigatorChildVH target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type, so a layout
    // change fails when the row is bound.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    NavigatorChildVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mText = null;
  }
}
