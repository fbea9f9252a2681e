/*
 * Empty-state view that inflates ss_empty_layout into itself and shows a message, given by
 * resource id or by string, in its txt_msg text view.
 */
package lib.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrivex.reader.R;

public class EmptyViewLayout extends FrameLayout {

	TextView txtMsg;

	public EmptyViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmptyViewLayout(Context context) {
		super(context);
		init(context);
	}

	public void setMessage(int id) {
		txtMsg.setText(id);
	}

	public void setMessage(String text) {
		XMViewUtil.setText(txtMsg, text);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ss_empty_layout, this);
		// The lookup must follow the inflate. Both constructors run init, so txtMsg is set before
		// either setMessage can be called.
		txtMsg = (TextView) findViewById(R.id.txt_msg);
	}
}
