/*
 * Fills AppFrameActivity's shelf list, night-mode button, city button and drawer with views found
 * by id. unbind() sets them back to null. The night-mode button is looked up as a plain View with
 * no type check. The other three are checked against their class, so a missing or mismatched view
 * throws with the field's name.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;

public class AppFrameActivity_ViewBinding implements Unbinder {
  private AppFrameActivity target;

  @UiThread
  public AppFrameActivity_ViewBinding(AppFrameActivity target) {
    // Searches the window's decor view when no source view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppFrameActivity_ViewBinding(AppFrameActivity target, View source) {
    this.target = target;

    target.shelfContentView = Utils.findRequiredViewAsType(source, R.id.shelf_content_recylerview, "field 'shelfContentView'", RecyclerView.class);
    target.btnMode = Utils.findRequiredView(source, R.id.btn_app_night_mode, "field 'btnMode'");
    target.btnCity = Utils.findRequiredViewAsType(source, R.id.btn_app_city, "field 'btnCity'", TextView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppFrameActivity target = this.target;
    // Guards against a second unbind, which would otherwise null the fields of an activity that
    // was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shelfContentView = null;
    target.btnMode = null;
    target.btnCity = null;
    target.drawer = null;
  }
}
