/*
 * Connects the settings screen's rows to their handlers. Each required view is looked up in the
 * source view, stored, and given a debounced click listener that calls the matching method on the
 * activity. The base binding runs first, so the parent activity's own views are bound as well.
 * unbind detaches every listener and drops the stored views, then hands off to the base unbind; it
 * may run only once.
 */
package com.milevia.ui;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.base.BaseFragmentActivity_ViewBinding;
import com.milevia.reader.R;

public class SettingsActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private SettingsActivity target;

  /**
   * Each stored view is kept only so that unbind can remove its click listener.
   */
  private View view2131296983;

  private View view2131296964;

  private View view2131296980;

  private View view2131297073;

  private View view2131297075;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Binding against the window's decor view lets lookups reach any view in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws an exception naming the method if the layout lacks this id, so every
    // id bound here must exist in the layout.
    view = Utils.findRequiredView(source, R.id.txt_copyright, "method 'gotoCopyRight'");
    view2131296983 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoCopyRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_about, "method 'gotoAbout'");
    view2131296964 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_clear_book_cache, "method 'doClearCache'");
    view2131296980 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClearCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_user_privacy, "method 'privacy'");
    view2131297073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_user_protocal, "method 'userProprocal'");
    view2131297075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userProprocal();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296983.setOnClickListener(null);
    view2131296983 = null;
    view2131296964.setOnClickListener(null);
    view2131296964 = null;
    view2131296980.setOnClickListener(null);
    view2131296980 = null;
    view2131297073.setOnClickListener(null);
    view2131297073 = null;
    view2131297075.setOnClickListener(null);
    view2131297075 = null;

    // The base unbind runs last, after this class's own listeners are cleared.
    super.unbind();
  }
}
