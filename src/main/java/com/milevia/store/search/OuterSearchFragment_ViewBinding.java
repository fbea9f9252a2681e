/*
 * Connects the fragment's fields and click handlers to its layout. The constructor looks up each
 * required view by id, assigns it to the fragment, and wires the search, delete-history and hyh
 * buttons to the matching fragment methods. unbind reverses this, clearing the fields and
 * listeners so the fragment no longer holds the views.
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

public class OuterSearchFragment_ViewBinding extends BaseFragment_ViewBinding {
/**
 * Set to null by unbind, which is how a second call is detected.
 */
private OuterSearchFragment target;
        private View searchView;
private View deleteSearchView;
private View hyhView;
@UiThread
public OuterSearchFragment_ViewBinding(final OuterSearchFragment fragment, View source) {
        super(fragment, source);

        this.target = fragment;
        // Each required lookup fails if the id is missing or of the wrong type. The quoted text
        // names the field in that error.
        fragment.recommendLoading =  Utils.findRequiredViewAsType(source, R.id.v_recommend_loading, "field 'recommendLoading'", InsideLoadLayout.class);
        fragment.txtInput = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'txtInput'", EditText.class);
        fragment.vSearch =  Utils.findRequiredView(source, R.id.v_search, "field 'vSearch'");
        fragment.searchRecordView = Utils.findRequiredView(source, R.id.v_search_records, "field 'searchRecordView'");
        fragment.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.v_flowlayout, "field 'tagFlowLayout'", RecyclerView.class);
        fragment.vSearchError = Utils.findRequiredView(source, R.id.ll_search_error, "field 'vSearchError'");
        fragment.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", XFBannerV2.class);
        fragment.searchSites = Utils.findRequiredViewAsType(source, R.id.v_searchsites, "field 'searchSites'", RecyclerView.class);
        fragment.recyclerBooksView = Utils.findRequiredViewAsType(source, R.id.recycle_recommend_books, "field 'recyclerBooksView'", RecyclerView.class);

        this.searchView = Utils.findRequiredView(source, R.id.iv_search, "method 'doSearch'");
        // The debouncing listener drops repeated clicks that arrive in quick succession, so a
        // double tap runs the method once.
        this.searchView.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View view) {
        fragment.doSearch();
        }
        });

        this.deleteSearchView = Utils.findRequiredView(source, R.id.iv_delete_search, "method 'doDelete'");
        this.deleteSearchView.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View view) {
        fragment.doDelete();
        }
        });

        this.hyhView = Utils.findRequiredView(source, R.id.btn_hyh, "method 'hyh'");
        this.hyhView.setOnClickListener(new DebouncingOnClickListener() {
@Override
public void doClick(View view) {
        fragment.hyh();
        }
        });
        }

@Override
public void unbind() {
        OuterSearchFragment target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recommendLoading = null;
        target.txtInput = null;
        target.vSearch = null;
        target.searchRecordView = null;
        target.tagFlowLayout = null;
        target.vSearchError = null;
        // Clearing mAdView makes the fragment's null checks skip the banner once the views are
        // gone.
        target.mAdView = null;
        target.searchSites = null;
        target.recyclerBooksView = null;

        // Listeners are removed so the views no longer reference the fragment.
        this.searchView.setOnClickListener(null);
        this.searchView = null;
        this.deleteSearchView.setOnClickListener(null);
        this.deleteSearchView = null;
        this.hyhView.setOnClickListener(null);
        this.hyhView = null;

        // The base class unbinds its own fields last.
        super.unbind();
        }
}
