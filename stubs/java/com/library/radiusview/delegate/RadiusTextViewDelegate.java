// Stand-in for the RadiusView library's text delegate (a package-renamed copy of AriesHoo's
// RadiusView in the original tree, not an artifact). It styles a TextView from code: a
// GradientDrawable background (colour, stroke of 1 dp unless set, 4 dp corners) and text colours for
// the normal and the selected state. Each setter applies at once; init() applies everything again.
// Until a setter is called the view keeps the background its layout gave it.
package com.library.radiusview.delegate;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public class RadiusTextViewDelegate {

    private final TextView view;
    private final float density;
    private int backgroundColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private int strokeWidth;
    private final float radius;
    private int textColor;
    private Integer textSelectedColor;

    public RadiusTextViewDelegate(TextView view) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
        this.strokeWidth = Math.max(1, Math.round(density));
        this.radius = 4 * density;
        this.textColor = view.getCurrentTextColor();
    }

    public RadiusTextViewDelegate setBackgroundColor(int color) {
        backgroundColor = color;
        return init();
    }

    public RadiusTextViewDelegate setStrokeColor(int color) {
        strokeColor = color;
        return init();
    }

    /** Stroke width in pixels. */
    public RadiusTextViewDelegate setStrokeWidth(int width) {
        strokeWidth = Math.max(0, width);
        return init();
    }

    public RadiusTextViewDelegate setTextColor(int color) {
        textColor = color;
        return init();
    }

    /** Text colour while the view is selected. */
    public RadiusTextViewDelegate setTextSelectedColor(int color) {
        textSelectedColor = color;
        return init();
    }

    /** Applies background, stroke, radius and text colours to the view. */
    public RadiusTextViewDelegate init() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(backgroundColor);
        background.setCornerRadius(radius);
        background.setStroke(strokeWidth, strokeColor);
        view.setBackground(background);
        if (textSelectedColor == null) {
            view.setTextColor(textColor);
        } else {
            view.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{textSelectedColor, textColor}));
        }
        return this;
    }
}
