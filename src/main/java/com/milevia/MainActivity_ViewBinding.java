/*
 * Connects MainActivity's four bottom tab views and its ViewPager to the activity's fields, sends
 * each tab's clicks to its handler methods, and undoes all of it in unbind. The tab views are also
 * held in this object's fields so unbind can detach their listeners.
 */
package com.milevia;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevia.reader.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view7f0a0000;

  private View view7f0a0001;

  private View view7f0a0002;

  private View view7f0a0003;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no source view given, lookups search the window's decor view, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The view is found and cast in two steps because one lookup feeds both the field and the
    // click listener; a missing id or wrong type throws here.
    view = Utils.findRequiredView(source, R.id.RadioButtonShelf, "field 'rbShelf' and method 'checkShelf'");
    target.rbShelf = Utils.castView(view, R.id.RadioButtonShelf, "field 'rbShelf'", TextView.class);
    view7f0a0000 = view;
    // The debouncing listener drops a click that arrives right after another, so a double tap does
    // not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkShelf();
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButtonStore, "field 'rbJingPin' and method 'checkJingPin'");
    target.rbJingPin = Utils.castView(view, R.id.RadioButtonStore, "field 'rbJingPin'", TextView.class);
    view7f0a0001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkJingPin();
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButtonMine, "field 'rbMine' and method 'checkMine'");
    target.rbMine = Utils.castView(view, R.id.RadioButtonMine, "field 'rbMine'", TextView.class);
    view7f0a0002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkMine();
      }
    });
    view = Utils.findRequiredView(source, R.id.RadioButtonFind, "field 'rbFind' and methods 'checkFind' and 'checkRank'");
    target.rbFind = Utils.castView(view, R.id.RadioButtonFind, "field 'rbFind'", TextView.class);
    view7f0a0003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both handlers run on every click of this tab, checkFind first.
        target.checkFind();
        target.checkRank();
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ViewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbShelf = null;
    target.rbJingPin = null;
    target.rbMine = null;
    target.rbFind = null;
    target.mViewPager = null;

    // Removing the listeners drops the anonymous listeners' references to the activity, which the
    // views would otherwise keep reachable.
    view7f0a0000.setOnClickListener(null);
    view7f0a0000 = null;
    view7f0a0001.setOnClickListener(null);
    view7f0a0001 = null;
    view7f0a0002.setOnClickListener(null);
    view7f0a0002 = null;
    view7f0a0003.setOnClickListener(null);
    view7f0a0003 = null;
  }
}
