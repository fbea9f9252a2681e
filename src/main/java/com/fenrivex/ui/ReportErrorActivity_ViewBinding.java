/*
 * Connects ReportErrorActivity's fields and handlers to its layout, and undoes that in unbind. The
 * constructor looks up each required view and stores it in the activity's fields. It also attaches
 * listeners that forward the five checkbox changes and the submit click to the activity. The
 * option and submit views are kept here so unbind can detach those listeners. unbind may be called
 * only once, after which the binding holds no reference to the activity.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;
import com.library.radiusview.RadiusEditText;

public class ReportErrorActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the binding as already released.
   */
  private ReportErrorActivity target;

  /**
   * The option and submit views are held only so unbind can remove their listeners.
   */
  private View view2131296563;

  private View view2131296564;

  private View view2131296565;

  private View view2131296566;

  private View view2131296567;

  private View view2131296709;

  @UiThread
  public ReportErrorActivity_ViewBinding(ReportErrorActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportErrorActivity_ViewBinding(final ReportErrorActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when the view is missing or of the
    // wrong type, so the layout must contain all of these ids.
    target.mBookTitle = Utils.findRequiredViewAsType(source, R.id.bookTitle, "field 'mBookTitle'", TextView.class);
    target.mChapterSort = Utils.findRequiredViewAsType(source, R.id.chapterSort, "field 'mChapterSort'", TextView.class);
    target.mSugges = Utils.findRequiredViewAsType(source, R.id.suggest, "field 'mSugges'", RadiusEditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.option1, "method 'onOption1Changed'");
    view2131296563 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onOption1Changed(isChecked);
        }
      });
    view = Utils.findRequiredView(source, R.id.option2, "method 'onOption2Changed'");
    view2131296564 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onOption2Changed(isChecked);
        }
      });
    view = Utils.findRequiredView(source, R.id.option3, "method 'onOption3Changed'");
    view2131296565 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onOption3Changed(isChecked);
        }
      });
    view = Utils.findRequiredView(source, R.id.option4, "method 'onOption4Changed'");
    view2131296566 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onOption4Changed(isChecked);
        }
      });
    view = Utils.findRequiredView(source, R.id.option5, "method 'onOption5Changed'");
    view2131296567 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onOption5Changed(isChecked);
        }
      });
    view = Utils.findRequiredView(source, R.id.submit, "method 'submit'");
    view2131296709 = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one is handled,
    // so a fast double tap does not call submit twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.submit();
        }
      });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportErrorActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first. Then each kept view loses its listener, so later checkbox or click
    // events no longer reach the activity.
    target.mBookTitle = null;
    target.mChapterSort = null;
    target.mSugges = null;
    target.mPhone = null;
    target.toolbar = null;

    ((CompoundButton) view2131296563).setOnCheckedChangeListener(null);
    view2131296563 = null;
    ((CompoundButton) view2131296564).setOnCheckedChangeListener(null);
    view2131296564 = null;
    ((CompoundButton) view2131296565).setOnCheckedChangeListener(null);
    view2131296565 = null;
    ((CompoundButton) view2131296566).setOnCheckedChangeListener(null);
    view2131296566 = null;
    ((CompoundButton) view2131296567).setOnCheckedChangeListener(null);
    view2131296567 = null;
    view2131296709.setOnClickListener(null);
    view2131296709 = null;
  }
}
