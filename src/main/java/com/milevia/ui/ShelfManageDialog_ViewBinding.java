/*
 * Binds the manage dialog's title bar and grid fields and its four action views. Each action view
 * is stored in a field and given a debounced listener that calls delete, top, detail or download.
 * The dialog passes its inflated root as the source. unbind nulls every field on the dialog,
 * removes each listener, and may be called only once.
 */
package com.milevia.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.base.view.MainTitleBar;
import com.milevia.reader.R;

public class ShelfManageDialog_ViewBinding implements Unbinder {
  private ShelfManageDialog target;

  /**
   * These views are kept so unbind can remove their click listeners; the same views are also
   * assigned to the dialog's TextView fields.
   */
  private View view2131296495;

  private View view2131296938;

  private View view2131296502;

  private View view2131296520;

  @UiThread
  public ShelfManageDialog_ViewBinding(ShelfManageDialog target) {
    // With no source given, lookups run in the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShelfManageDialog_ViewBinding(final ShelfManageDialog target, View source) {
    this.target = target;

    View view;
    target.mMainTitleBar = Utils.findRequiredViewAsType(source, R.id.MainTitleBar, "field 'mMainTitleBar'", MainTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // findRequiredView and then castView: the id must exist and the view must be a TextView, or an
    // exception naming the field and method is thrown.
    view = Utils.findRequiredView(source, R.id.delete, "field 'mDelete' and method 'delete'");
    target.mDelete = Utils.castView(view, R.id.delete, "field 'mDelete'", TextView.class);
    view2131296495 = view;
    // The debounced listener ignores taps that follow too closely after a handled one, which keeps
    // a double tap from opening two confirm dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.top, "field 'mTop' and method 'top'");
    target.mTop = Utils.castView(view, R.id.top, "field 'mTop'", TextView.class);
    view2131296938 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.top();
      }
    });
    view = Utils.findRequiredView(source, R.id.detail, "field 'mDetail' and method 'detail'");
    target.mDetail = Utils.castView(view, R.id.detail, "field 'mDetail'", TextView.class);
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.detail();
      }
    });
    view = Utils.findRequiredView(source, R.id.download, "field 'mDownload' and method 'download'");
    target.mDownload = Utils.castView(view, R.id.download, "field 'mDownload'", TextView.class);
    view2131296520 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShelfManageDialog target = this.target;
    // Throws on a second unbind, because the target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the dialog no longer refers to these views after unbinding.
    target.mMainTitleBar = null;
    target.mRecyclerView = null;
    target.mDelete = null;
    target.mTop = null;
    target.mDetail = null;
    target.mDownload = null;

    view2131296495.setOnClickListener(null);
    view2131296495 = null;
    view2131296938.setOnClickListener(null);
    view2131296938 = null;
    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296520.setOnClickListener(null);
    view2131296520 = null;
  }
}
