/*
 * Item decoration that reserves a strip below each RecyclerView child and paints it in one color.
 * getItemOffsets makes the space and onDraw fills it, both using dividerHeight in pixels.
 */
package com.app.base.wr.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
	
	ColorDrawable dividerDrawable;
	/**
	 * The constructor, the only one, always replaces this value.
	 */
	int dividerHeight = 16;
	
	private RecyclerViewItemDecoration(int dividerHeight, int dividerColor) {
		this.dividerHeight = dividerHeight;
		dividerDrawable = new ColorDrawable(dividerColor);
	}
	
	public static RecyclerViewItemDecoration instance(int divider_height, int divider_color) {
		return new RecyclerViewItemDecoration(divider_height, divider_color);
	}
	
	public static RecyclerViewItemDecoration instanceForDefault() {
		// 2 pixels in the opaque ARGB color 0xFFe2e2e2.
		return new RecyclerViewItemDecoration(2, 0xFFe2e2e2);
	}
	
	public static RecyclerViewItemDecoration instanceForDividerSizeWidthDefaultColor(int divider_height) {
		return new RecyclerViewItemDecoration(divider_height, 0xFFe2e2e2);
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Replaces any offsets set by super with bottom-only space, so the last item also gets a
		// gap.
		outRect.set(0, 0, 0, dividerHeight);
	}
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		final int left = 0;
		// Spans the whole canvas width, ignoring parent padding.
		final int right = c.getWidth();
		
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			
			// Starts the strip below the child's bottom margin, inside the space that
			// getItemOffsets reserved.
			final int top = child.getBottom() + params.bottomMargin;
			
			dividerDrawable.setBounds(left, top, right, top + dividerHeight);
			dividerDrawable.draw(c);
		}
	}
}
