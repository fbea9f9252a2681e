/*
 * Binds the title and func TextViews of a TitleVH, looking up title through butterknife.R and func
 * through the app's R class; a missing or mistyped view makes the lookup throw. unbind nulls both
 * fields and throws if the binding was already cleared.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TitleVH_ViewBinding implements Unbinder {
  private TitleVH target;

  @UiThread
  public TitleVH_ViewBinding(TitleVH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.func = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.func, "field 'func'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.func = null;
  }
}
