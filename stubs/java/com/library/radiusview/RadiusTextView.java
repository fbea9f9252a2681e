// Stand-in for the RadiusView library's RadiusTextView (a package-renamed copy of AriesHoo's
// RadiusView in the original tree, not an artifact): a TextView styled from code through its
// delegate (rounded GradientDrawable background, stroke, state text colours).
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.library.radiusview.delegate.RadiusTextViewDelegate;

public class RadiusTextView extends TextView {

    private RadiusTextViewDelegate delegate;

    public RadiusTextView(Context context) {
        this(context, null);
    }

    public RadiusTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RadiusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadiusTextViewDelegate getDelegate() {
        if (delegate == null) {
            delegate = new RadiusTextViewDelegate(this);
        }
        return delegate;
    }
}
