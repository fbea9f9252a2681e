/*
 * Wires MainTitleBarWithSearchBox's head image and search box by id, and routes clicks on the
 * search box to its search method through a debouncing listener. unbind detaches that listener and
 * clears the fields, and a second unbind throws.
 */
package com.milevia.store;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusImageView;
import com.library.radiusview.RadiusTextView;
import com.milevia.reader.R;

public class MainTitleBarWithSearchBox_ViewBinding implements Unbinder {
    private MainTitleBarWithSearchBox target;
    private View viewSearch;

    /**
     * The view is its own layout root, so it serves as both target and lookup source.
     */
    @UiThread
    public MainTitleBarWithSearchBox_ViewBinding(MainTitleBarWithSearchBox target) {
        this(target, target);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainTitleBarWithSearchBox target = this.target;
        if (target != null) {
            this.target = null;
            target.mHead = null;
            target.mSearch = null;
            this.viewSearch.setOnClickListener(null);
            this.viewSearch = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }

    @UiThread
    public MainTitleBarWithSearchBox_ViewBinding(final MainTitleBarWithSearchBox target, View source) {
        this.target = target;
        target.mHead = Utils.findRequiredViewAsType(source, R.id.head, "field 'mHead'", RadiusImageView.class);
        // A single lookup serves both the field and the click handler, and the view is kept in
        // viewSearch so unbind can detach the listener.
        View view = Utils.findRequiredView(source, R.id.search, "field 'mSearch' and method 'search'");
        target.mSearch = Utils.castView(view, R.id.search, "field 'mSearch'", RadiusTextView.class);
        this.viewSearch = view;
        // DebouncingOnClickListener drops rapid repeated taps, so one quick double tap does not
        // open two search screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.search();
            }
        });
    }
}
