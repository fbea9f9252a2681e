// Stand-in for the RadiusView library's RadiusCheckBox (a package-renamed copy of AriesHoo's
// RadiusView in the original tree, not an artifact). The app only finds it in a layout and uses its
// checked state, so it is a plain CheckBox.
package com.library.radiusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class RadiusCheckBox extends CheckBox {

    public RadiusCheckBox(Context context) {
        this(context, null);
    }

    public RadiusCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public RadiusCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
