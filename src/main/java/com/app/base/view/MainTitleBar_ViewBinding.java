/*
 * Wires a MainTitleBar's view fields and click handlers from a view hierarchy, and undoes that
 * wiring on unbind. The constructor looks up each required child by id, casts it to the field's
 * type and stores it on the target. For head, search and read_history it also keeps the view in
 * this object and attaches a debouncing listener that calls the matching target method. The
 * binding is single use: unbind clears the target reference, so a second call throws.
 */
package com.app.base.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusImageView;
import com.milevia.reader.R;

public class MainTitleBar_ViewBinding implements Unbinder {
    private MainTitleBar target;

    /**
     * Kept only so unbind can detach the click listeners from the same three views.
     */
    private View view7f09013e;
    private View view7f09024a;
    private View view7f0901dd;

    @UiThread
    public MainTitleBar_ViewBinding(MainTitleBar target) {
        // Searches the target's own subtree, so the title bar must already hold its children when
        // this runs.
        this(target, target);
    }

    @UiThread
    public MainTitleBar_ViewBinding(final MainTitleBar target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent, and the description string goes into that
        // error message.
        view = Utils.findRequiredView(source, R.id.head, "field 'mHead' and method 'head'");
        target.mHead = Utils.castView(view, R.id.head, "field 'mHead'", RadiusImageView.class);
        view7f09013e = view;
        // The debouncing listener drops a click that arrives in quick succession after another, so
        // a double tap calls head() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.head();
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.search, "field 'mSearch' and method 'search'");
        target.mSearch = Utils.castView(view, R.id.search, "field 'mSearch'", ImageView.class);
        view7f09024a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.search();
            }
        });
        view = Utils.findRequiredView(source, R.id.read_history, "field 'mReadHistory' and method 'readHistory'");
        target.mReadHistory = Utils.castView(view, R.id.read_history, "field 'mReadHistory'", ImageView.class);
        view7f0901dd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.readHistory();
            }
        });
        target.mClose = Utils.findRequiredViewAsType(source, R.id.close, "field 'mClose'", TextView.class);
        target.mAll = Utils.findRequiredViewAsType(source, R.id.all, "field 'mAll'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainTitleBar target = this.target;
        // A second unbind reaches this check and fails fast instead of touching the already
        // cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHead = null;
        target.mTitle = null;
        target.mSearch = null;
        target.mReadHistory = null;
        target.mClose = null;
        target.mAll = null;

        view7f09013e.setOnClickListener(null);
        view7f09013e = null;
        view7f09024a.setOnClickListener(null);
        view7f09024a = null;
        view7f0901dd.setOnClickListener(null);
        view7f0901dd = null;
    }
}
