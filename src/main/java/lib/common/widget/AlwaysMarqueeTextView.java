/*
 * TextView that reports itself as focused at all times.
 */
package lib.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AlwaysMarqueeTextView extends AppCompatTextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	/**
	 * TextView runs an ellipsize marquee only while it is focused or selected, so answering true
	 * keeps the marquee scrolling without real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

}
