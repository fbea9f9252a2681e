/*
 * Assigns the seven view fields of LinearVH from the row view and sets them to null in unbind. The
 * title field is bound to the view with id name. info is a plain View found without a type check,
 * because the holder only changes its visibility.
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

public class LinearVH_ViewBinding implements Unbinder {
  private LinearVH target;

  @UiThread
  public LinearVH_ViewBinding(LinearVH target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    // The error message names the field title while the lookup uses the id name.
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    // findRequiredView checks only that the view exists, so any View type is accepted.
    target.info = Utils.findRequiredView(source, R.id.bookInfo, "field 'info'");
    target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
    target.sort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'sort'", RadiusTextView.class);
    target.finish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'finish'", RadiusTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LinearVH target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.desc = null;
    target.info = null;
    target.author = null;
    target.sort = null;
    target.finish = null;
  }
}
