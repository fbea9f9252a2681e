/*
 * ListView that measures its height with an AT_MOST spec of effectively unlimited size, so it lays
 * out every row instead of scrolling within a bounded height.
 */
package com.fenrivex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FTListView extends ListView {

	public FTListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public FTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FTListView(Context context) {
		super(context);
	}
	@Override
	public void onMeasure(int widthMeasureSpec,int w) {

		// Let the list take its full content height (e.g. inside a ScrollView)
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		// The parent's height spec is discarded; MAX_VALUE >> 2 keeps the size inside the 30 bits
		// a MeasureSpec leaves for size.
		super.onMeasure(widthMeasureSpec,expandSpec);
	}
}
