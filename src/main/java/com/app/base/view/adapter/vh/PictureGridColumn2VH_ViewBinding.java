/*
 * Binds the title TextView and the inner RecyclerView of a PictureGridColumn2VH from the source
 * view, and each lookup throws with the field name if the id is missing or of the wrong type. The
 * title id comes from butterknife.R, while the list id comes from the app's R class. unbind clears
 * both fields and may run only once.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PictureGridColumn2VH_ViewBinding implements Unbinder {
  private PictureGridColumn2VH target;

  @UiThread
  public PictureGridColumn2VH_ViewBinding(PictureGridColumn2VH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PictureGridColumn2VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.recyclerView = null;
  }
}
