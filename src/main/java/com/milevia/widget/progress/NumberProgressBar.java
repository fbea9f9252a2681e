/*
 * Draws a horizontal bar split at the current percentage, with the percentage text placed between
 * the reached line and the unreached line. setProgress() stores a clamped value and asks for a
 * redraw. onMeasure() sizes the height to the text, and onDraw() lays out line, text and line from
 * left to right.
 */
package com.milevia.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written at the head of the reached part:
 * reached line, "NN%" text, then the unreached line.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private static final int REACHED_COLOR = 0xFFFF3D7F;
    private static final int UNREACHED_COLOR = 0xFFCCCCCC;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setStrokeWidth(2 * density);
        textPaint.setColor(REACHED_COLOR);
        // 10 sp, so the text follows the user's font size setting.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The height is one line of text plus vertical padding, and the thin bar fits inside it.
        int wanted = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float gap = 3 * density;
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // This is the room left for the two lines once the text and a gap on each side are taken
        // out. For example, 300 px wide, no padding, density 2 and text 40 px wide gives 300 - 40
        // - 12 = 248.
        float usable = right - left - textWidth - 2 * gap;
        if (usable < 0) usable = 0;

        // At 50% with those numbers the reached line ends at 124 and the text starts at 130.
        float reachedEnd = left + usable * progress / MAX;
        if (progress > 0) {
            barPaint.setColor(REACHED_COLOR);
            canvas.drawLine(left, centerY, reachedEnd, centerY, barPaint);
        }
        float textStart = progress > 0 ? reachedEnd + gap : left;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting by half of ascent plus descent centres the text on centerY.
        canvas.drawText(text, textStart, centerY - (fm.ascent + fm.descent) / 2, textPaint);
        float unreachedStart = textStart + textWidth + gap;
        // At 100% the text ends at 294 and the gap reaches 300, which equals right, so no
        // unreached line is drawn.
        if (unreachedStart < right) {
            barPaint.setColor(UNREACHED_COLOR);
            canvas.drawLine(unreachedStart, centerY, right, centerY, barPaint);
        }
    }
}
