/*
 * Assigns the name TextView and cover ImageView of a SimpleBookViewHolder from its row view and
 * clears them on unbind. Each lookup throws with the field name if its id is absent or holds
 * another view type. The first unbind nulls the stored target, so any later call throws
 * IllegalStateException.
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

public class SimpleBookViewHolder_ViewBinding implements Unbinder {
  private SimpleBookViewHolder target;

  @UiThread
  public SimpleBookViewHolder_ViewBinding(SimpleBookViewHolder target, View source) {
    this.target = target;

    target.txtBookName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtBookName'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleBookViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtBookName = null;
    target.ivCover = null;
  }
}
