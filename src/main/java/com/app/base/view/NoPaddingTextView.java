package com.app.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose height hugs the glyphs of its text: the font's extra space above and below the
 * characters is dropped, so a large number lines up with the views around it.
 */
public class NoPaddingTextView extends AppCompatTextView {
    private final Rect textBounds = new Rect();
    private boolean trimmed;

    public NoPaddingTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = getText();
        // Only a single line whose height is not fixed by the parent is trimmed.
        trimmed = text.length() > 0 && getLineCount() <= 1
                && View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY;
        if (trimmed) {
            getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
            setMeasuredDimension(getMeasuredWidth(), textBounds.height() + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!trimmed) {
            super.onDraw(canvas);
            return;
        }
        // The layout puts the ascent line at the top padding; move the glyph top up to it.
        Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
        canvas.save();
        canvas.translate(0, -(textBounds.top - fm.ascent));
        super.onDraw(canvas);
        canvas.restore();
    }
}
