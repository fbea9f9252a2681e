/*
 * Assigns the title, description and icon views of a TopicNaviViewVH from its row view, and each
 * lookup throws with the field name if the id is missing or of another type. unbind reads and
 * nulls the stored target before clearing the three fields, so calling it a second time throws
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

public class TopicNaviViewVH_ViewBinding implements Unbinder {
  private TopicNaviViewVH target;

  @UiThread
  public TopicNaviViewVH_ViewBinding(TopicNaviViewVH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.txt_desc, "field 'desc'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicNaviViewVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.desc = null;
    target.icon = null;
  }
}
