/*
 * GridView that measures to the full height of its content instead of a bounded height.
 */
package lib.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SGridView extends GridView
{
	public SGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SGridView(Context context)
	{
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// MeasureSpec keeps the mode in its top two bits, so the size is shifted right by 2 to
		// 536870911 to fit. AT_MOST with that bound lets every row be measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
