// Stand-in for the RadiusView library's RadiusEditText (a package-renamed copy of AriesHoo's
// RadiusView in the original tree, not an artifact). The app only finds it in a layout and reads
// its text, so it is a plain EditText.
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RadiusEditText extends EditText {

    public RadiusEditText(Context context) {
        this(context, null);
    }

    public RadiusEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RadiusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
