/*
 * Binds BookIndexPageFragment's refresh layout, list and count label to views found by id, and
 * clears them again on unbind. The constructor fails when a required view is missing or has the
 * wrong type.
 */
package com.milevia.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.app.base.BaseFragment_ViewBinding;
import com.milevia.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BookIndexPageFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BookIndexPageFragment target;

  @UiThread
  public BookIndexPageFragment_ViewBinding(BookIndexPageFragment target, View source) {
    super(target, source);

    this.target = target;

    // The description string only labels the exception thrown when the view is absent or of
    // another class.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.mTxtInfo = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'mTxtInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    BookIndexPageFragment target = this.target;
    // Clearing target first makes a second unbind call fail instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.recyclerView = null;
    target.mTxtInfo = null;

    super.unbind();
  }
}
