/*
 * A GridView that measures itself at the full height of its contents instead of a fixed or
 * scrolling height.
 */
package com.milevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FTGridView extends GridView {

    public FTGridView(Context context) {
        super(context);
    }
    /* 重写这个方法，自定义测量 */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a MeasureSpec;
        // with AT_MOST, GridView measures every row and reports their total height.
        int  expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


    public FTGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FTGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
