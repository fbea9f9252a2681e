/*
 * Binds AboutActivity's three text fields to their views by id and nulls them again on unbind,
 * leaving the base activity's views to the superclass binding.
 */
package com.milevia.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.app.base.BaseFragmentActivity_ViewBinding;
import com.milevia.reader.R;

public class AboutActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // With no explicit root, the lookups search the activity's whole window through its decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    super(target, source);

    this.target = target;

    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'txtVersion'", TextView.class);
    target.txtTip1 = Utils.findRequiredViewAsType(source, R.id.txt_tip1, "field 'txtTip1'", TextView.class);
    target.txtTip = Utils.findRequiredViewAsType(source, R.id.txt_tip, "field 'txtTip'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtVersion = null;
    target.txtTip1 = null;
    target.txtTip = null;

    super.unbind();
  }
}
