/*
 * Binds the title, func and tagFlowLayout fields of HotWordViewVH to the row view, and forwards
 * clicks on func to the holder's func method, which rebuilds the tags. unbind may run once: it
 * sets the fields to null and removes the click listener held through funcView.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nex3z.flowlayout.FlowLayout;

public class HotWordViewVH_ViewBinding implements Unbinder {
  private HotWordViewVH target;

  private View funcView;

  @UiThread
  public HotWordViewVH_ViewBinding(final HotWordViewVH target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, com.milevia.reader.R.id.func, "field 'func' and method 'func'");
    target.func = Utils.castView(view, com.milevia.reader.R.id.func, "field 'func'", TextView.class);
    // Kept so that unbind can remove the listener after the target's fields are cleared.
    funcView = view;
    // Debounced, so taps that arrive before the main thread resets the guard are ignored instead
    // of reshuffling again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.func();
      }
    });
    target.tagFlowLayout = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.v_flowlayout, "field 'tagFlowLayout'", FlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotWordViewVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeat call hits the exception above.
    this.target = null;

    target.title = null;
    target.func = null;
    target.tagFlowLayout = null;

    funcView.setOnClickListener(null);
    funcView = null;
  }
}
