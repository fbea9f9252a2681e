/*
 * Connects the fragment's fields and buttons to views in the inflated root. Each field is found
 * with a required lookup, and the search, hyh and delete views call doSearch, hyh and doDelete
 * through debouncing listeners. unbind undoes all of this: it clears target first, nulls the
 * fields, removes the three listeners and then calls the base unbind.
 */
package com.milevia.store.search;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.base.BaseFragment_ViewBinding;
import com.milevia.reader.R;
import com.milevia.reader.widget.InsideLoadLayout;

import org.mx.ad.v2.XFBannerV2;

public class InnerSearchFragment_ViewBinding extends BaseFragment_ViewBinding
{
  /**
   * Null after unbind; a second unbind checks it.
   */
  private InnerSearchFragment target;

  /**
   * Kept so that unbind can remove their listeners.
   */
  private View viewSearch;

  private View viewHyh;

  private View viewDelete;

  @UiThread
  public InnerSearchFragment_ViewBinding(final InnerSearchFragment target, View source) {
    // The base class binds its own fields first.
    super(target, source);

    this.target = target;

    View view;
    // These are required lookups: a missing id or the wrong view type makes binding fail here.
    target.tagLoading = Utils.findRequiredViewAsType(source, R.id.v_tags_loading, "field 'tagLoading'", InsideLoadLayout.class);
    target.recommendLoading = Utils.findRequiredViewAsType(source, R.id.v_recommend_loading, "field 'recommendLoading'", InsideLoadLayout.class);
    target.txtInput = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'txtInput'", EditText.class);
    target.vSearch = Utils.findRequiredView(source, R.id.v_search, "field 'vSearch'");
    target.vSearchError = Utils.findRequiredView(source, R.id.ll_search_error, "field 'vSearchError'");
    target.vSearchTags = Utils.findRequiredView(source, R.id.ll_search_tags, "field 'vSearchTags'");
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", XFBannerV2.class);
    target.searchRecordView = Utils.findRequiredView(source, R.id.v_search_records, "field 'searchRecordView'");
    target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.v_flowlayout, "field 'tagFlowLayout'", RecyclerView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_recommend_view, "field 'recyclerView'", RecyclerView.class);
    target.recyclerBooksView = Utils.findRequiredViewAsType(source, R.id.recycle_recommend_books, "field 'recyclerBooksView'", RecyclerView.class);

    view = Utils.findRequiredView(source, R.id.iv_search, "method 'doSearch'");
    viewSearch = view;
    // The debouncing listener drops a click that comes right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v)
      {
        target.doSearch();
      }
    });

    view = Utils.findRequiredView(source, R.id.btn_hyh, "method 'hyh'");
    viewHyh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v)
      {
        target.hyh();
      }
    });

    view = Utils.findRequiredView(source, R.id.iv_delete_search, "method 'doDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v)
      {
        target.doDelete();
      }
    });
  }

  @Override
  public void unbind() {
    InnerSearchFragment target = this.target;
    // A second call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagLoading = null;
    target.recommendLoading = null;
    target.txtInput = null;
    target.vSearch = null;
    target.vSearchError = null;
    target.vSearchTags = null;
    target.mAdView = null;
    target.searchRecordView = null;
    target.tagFlowLayout = null;
    target.recyclerView = null;
    target.recyclerBooksView = null;

    // Removing the listeners stops the views from calling into the released fragment.
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewHyh.setOnClickListener(null);
    viewHyh = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;

    super.unbind();
  }
}
