/*
 * RecyclerView decoration that reserves a fixed gap below every item and paints it with a solid
 * ColorDrawable. The static factories pick the gap and colour, getItemOffsets pushes the next item
 * down, and onDraw fills that same gap across the full canvas width.
 */
package lib.common.wr.safe.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 普通 RecyclerView分割线
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

	public static RecyclerViewItemDecoration instanceForDefault() {
		// Default gap of 16 pixels in an opaque colour (alpha ff).
		return new RecyclerViewItemDecoration(16, 0xffe2e2e2);
	}
	
	public static RecyclerViewItemDecoration instanceForDividerSizeWidthDefaultColor(int width){
		return new RecyclerViewItemDecoration(width, 0xffe2e2e2);
	}
	
	public static RecyclerViewItemDecoration instance(int width, int color){
		return new RecyclerViewItemDecoration(width, color);
	}
	
	public static RecyclerViewItemDecoration instanceWithTransparent(int width){
		// Alpha is 0, so the space is reserved but nothing visible is painted.
		return new RecyclerViewItemDecoration(width, 0x00FFFFFF);
	}
	
	int dividerHeight = 16;
	ColorDrawable divider;

	private RecyclerViewItemDecoration(int height, int color) {
		this.dividerHeight = height;
		this.divider = new ColorDrawable(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Only the bottom offset is set, so a width of 16 adds 16 px under each item, the last one
		// included.
		outRect.set(0, 0, 0, dividerHeight - 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = 0;
		int right = c.getWidth();
		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View childView = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childView
					.getLayoutParams();
			int top = childView.getBottom() + lp.bottomMargin - 0;
			int bottom = top + divider.getIntrinsicHeight();
			// Bottom is set from dividerHeight, so the painted rectangle matches the reserved
			// offset exactly.
			bottom = top + dividerHeight;
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
