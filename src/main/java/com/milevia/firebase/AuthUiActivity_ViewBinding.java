/*
 * Binds AuthUiActivity's root view and loading layout by id from a source view, and both ids must
 * be present. The one-argument constructor uses the activity window's decor view as the source.
 * unbind nulls both fields and may be called only once.
 */
package com.milevia.firebase;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevia.reader.R;
import com.milevia.reader.widget.LoadingLayout;

public class AuthUiActivity_ViewBinding implements Unbinder {
  private AuthUiActivity target;

  @UiThread
  public AuthUiActivity_ViewBinding(AuthUiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthUiActivity_ViewBinding(AuthUiActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.root, "field 'mRootView'");
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.v_loading, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthUiActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.loadingLayout = null;
  }
}
