package com.milevia.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Small loading indicator placed inside one section of a page. Unlike LoadingLayout it has no
 * background and no message, so the rest of the page stays visible; callers only show or hide it.
 */
public class InsideLoadLayout extends FrameLayout {

    public InsideLoadLayout(Context context) {
        super(context);
        init(context);
    }

    public InsideLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }
}
