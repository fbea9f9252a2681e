/*
 * Fills the confirm dialog's message and delete fields from the source view. It wires the cancel
 * view to a debounced listener that calls cancel(). unbind clears both fields and the listener,
 * and throws if called a second time.
 */
package com.milevia.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevia.reader.R;

public class ShelfConfirmDialog_ViewBinding implements Unbinder {
  private ShelfConfirmDialog target;

  private View view2131296430;

  @UiThread
  public ShelfConfirmDialog_ViewBinding(ShelfConfirmDialog target) {
    // With no source given, views are searched in the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShelfConfirmDialog_ViewBinding(final ShelfConfirmDialog target, View source) {
    this.target = target;

    View view;
    // These required lookups throw if the id is missing or the view is not a TextView.
    target.mTxtTip = Utils.findRequiredViewAsType(source, R.id.txt_tip, "field 'mTxtTip'", TextView.class);
    target.mDelete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'mDelete'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view2131296430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is nulled, so its view fields can still be
    // cleared below.
    ShelfConfirmDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtTip = null;
    target.mDelete = null;

    view2131296430.setOnClickListener(null);
    view2131296430 = null;
  }
}
