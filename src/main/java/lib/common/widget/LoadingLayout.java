/*
 * Loading view that inflates ss_load_layout into itself, with a settable tip text and show and
 * hide methods that toggle its own visibility.
 */
package lib.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrivex.reader.R;

public class LoadingLayout extends FrameLayout {

	private TextView mTxtTip;

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingLayout(Context context) {
		super(context);
		init(context);
	}
	
	public void setMessage(String message){
		XMViewUtil.setText(mTxtTip, message);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ss_load_layout, this);
		mTxtTip = (TextView) findViewById(R.id.txt_tip);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// Uses GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
		this.setVisibility(View.GONE);
	}
	
	
}
