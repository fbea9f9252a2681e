/*
 * Wires a DoSearchActivity to the views in its layout through ButterKnife's Utils helpers. The
 * constructor looks up each required view by id, casts it to the field's type and stores it in the
 * activity, and sends the search view's clicks to clickSearch. unbind undoes this by nulling every
 * bound field and detaching the click listener, and it may be called only once per binding.
 */
package com.fenrivex.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import braletro.widget.PowerEditText;

public class DoSearchActivity_ViewBinding implements Unbinder {
  private DoSearchActivity target;

  private View view2131296654;

  @UiThread
  public DoSearchActivity_ViewBinding(DoSearchActivity target) {
    // Uses the window's decor view as the root for the lookups, so the activity's content view
    // must already be set before this constructor runs or the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DoSearchActivity_ViewBinding(final DoSearchActivity target, View source) {
    this.target = target;

    View view;
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.EditText, "field 'mEditText'", PowerEditText.class);
    // The description names both the field and the method, so a failed lookup reports every member
    // that depends on this view.
    view = Utils.findRequiredView(source, R.id.search, "field 'mSearch' and method 'clickSearch'");
    target.mSearch = Utils.castView(view, R.id.search, "field 'mSearch'", TextView.class);
    // Kept so that unbind can later remove the listener from this same view.
    view2131296654 = view;
    // The debouncing listener ignores further clicks until the current one has been handled on the
    // main thread, so rapid taps call clickSearch only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSearch();
      }
    });
    target.mClear = Utils.findRequiredView(source, R.id.iv_delete_search, "field 'mClear'");
    target.mHisPanel = Utils.findRequiredView(source, R.id.HisPanel, "field 'mHisPanel'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RefreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRcommRefreshLayout = Utils.findRequiredViewAsType(source, R.id.recommend_freshlayout, "field 'mRcommRefreshLayout'", SmartRefreshLayout.class);
    target.mRcommRecyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_RecyclerView, "field 'mRcommRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoSearchActivity target = this.target;
    // A second call throws instead of passing silently, because target is cleared on the next
    // line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mSearch = null;
    target.mClear = null;
    target.mHisPanel = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mRcommRefreshLayout = null;
    target.mRcommRecyclerView = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    view2131296654.setOnClickListener(null);
    view2131296654 = null;
  }
}
