/*
 * Popup offering only font size and line spacing steppers, stepping by 3 with its own bounds. Each
 * FontSizeButton runs a static runnable that reaches back to the widget and calls resetFontSize or
 * resetRowpaddingSize, which clamp, relabel, store and flush the shared app setting, then ask a
 * live ReadActivity to repaint. showAtLocation refreshes both labels from the setting before
 * showing, so they match values changed elsewhere.
 */
package com.milevia.xw.ui.view.readmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.base.rom.AndroidP;
import com.app.base.wr.WRRunnable;
import com.milevia.reader.R;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.widget.FontSizeButton;

public class ReadFontWidget extends ReadMenuBasePopupWindow {

	private TextView mValueView;
	private TextView mRowPadingValueView;
	private FontSizeButton mBtnIncrease;
	private FontSizeButton mBtnDecrease;
	private FontSizeButton mBtnPowPaddingIncrease;
	private FontSizeButton mBtnPowPaddingDecrease;

	public ReadFontWidget(ReadActivity readActivity) {
		super(readActivity);
		setContentView(LayoutInflater.from(readActivity.getApplicationContext())
				.inflate(R.layout.ft_read_menu_fontstyle, null));
		mValueView = (TextView) findViewInRoot(R.id.txt_font_tip);
		mBtnIncrease = (FontSizeButton) findViewInRoot(R.id.txt_font_increase);
		mBtnDecrease = (FontSizeButton) findViewInRoot(R.id.txt_font_decrease);
		// A step of 3 matches the size/3 label, so from a multiple of 3 each press moves the shown
		// number by one: 45 shows 15, 48 shows 16.
		mBtnIncrease.setDoAction(new SetFontSizeRunnable(this, 3));
		mBtnDecrease.setDoAction(new SetFontSizeRunnable(this, -3));
		
        mRowPadingValueView = (TextView) findViewInRoot(R.id.txt_rowpadding_tip);
		mBtnPowPaddingIncrease = (FontSizeButton) findViewInRoot(R.id.txt_rowpadding_increase);
		mBtnPowPaddingDecrease = (FontSizeButton) findViewInRoot(R.id.txt_rowpadding_decrease);
		mBtnPowPaddingIncrease.setDoAction(new SetRowpaddingSizeRunnable(this, 3));
		mBtnPowPaddingDecrease.setDoAction(new SetRowpaddingSizeRunnable(this, -3));
	}

	/**
	 * Holds the widget through WRRunnable and skips the call when getWRObj returns null.
	 */
	private static class SetFontSizeRunnable extends WRRunnable<ReadFontWidget> {
		int delta = 0;
		public SetFontSizeRunnable(ReadFontWidget readFontSetting, int i) {
			super(readFontSetting);
			delta = i;
		}

		@Override
		public void run() {
			ReadFontWidget w = getWRObj();
			if(w != null){
				w.resetFontSize(delta);
			}
		}
		
	}
	
	private static class SetRowpaddingSizeRunnable extends WRRunnable<ReadFontWidget> {
		int delta = 0;
		public SetRowpaddingSizeRunnable(ReadFontWidget readFontSetting, int i) {
			super(readFontSetting);
			delta = i;
		}

		@Override
		public void run() {
			ReadFontWidget w = getWRObj();
			if(w != null)
				w.resetRowpaddingSize(delta);
		}
	}
	
	/**
	 * Bounds come straight from the setting with no floor; the early returns need an exact match,
	 * and the clamp catches overshoot, for example 208 plus 3 with a maximum of 210 gives 211,
	 * stored as 210.
	 */
	private void resetFontSize(int delta) {
		int curSize2 = XApp.getInstance().getAppSetting()
				.getFontSize();
		int maxSize = XApp.getInstance().getAppSetting().getMaxFontSize();
		int minSize = XApp.getInstance().getAppSetting().getMinFontSize();
		if(delta < 0 && curSize2 == minSize)
			return;
		if(delta > 0 && curSize2 == maxSize)
			return;
		curSize2 += delta;
		if(delta < 0){
			if(curSize2 < minSize)
				curSize2 = minSize;
		}
		else if(delta > 0){
			if(curSize2 > maxSize)
				curSize2 = maxSize;
		}	
		setFontSizeText(curSize2);
		XApp.getInstance().getAppSetting().setFontSize(curSize2);
		XApp.getInstance().getAppSetting().flush();
		
		ReadActivity activity = activityRef != null? activityRef.get():null;
		if(activity != null && AndroidP.isActivityDestroyed(activity) == false)
			activity.repaintForcely();
	}
	
	/**
	 * Fixed range 30 to 300: 298 plus 3 gives 301 and is stored as 300, after which further
	 * increases return at once.
	 */
	private void resetRowpaddingSize(int delta) {
	
		int curSize2 = XApp.getInstance().getAppSetting().getLineSpace();
		if(delta < 0 && curSize2 == 30)
			return;
		
		if(delta > 0 && curSize2 == 300)
			return;

		
		curSize2 += delta;
		if(delta < 0){
			if(curSize2 < 30)
				curSize2 = 30;
		}
		else if(delta > 0){
			if(curSize2 > 300)
				curSize2 = 300;
		}	
		setRowpaddingSizeText(curSize2);
		XApp.getInstance().getAppSetting().setLineSpace(curSize2);
		XApp.getInstance().getAppSetting().flush();
		
		ReadActivity activity = activityRef != null? activityRef.get():null;
		if(activity != null && AndroidP.isActivityDestroyed(activity) == false)
			activity.repaintForcely();
	}


	private void setFontSizeText(int size) {
		// The label is the resource prefix followed by size/3 with integer division, so 46 shows
		// the prefix plus 15.
		mValueView.setText(XApp.getInstance().getApplicationContext()
				.getResources().getString(R.string.txt_curr_font) + size / 3);
	}
	
	private void setRowpaddingSizeText(int size) {
		mRowPadingValueView.setText(XApp.getInstance().getApplicationContext()
				.getResources().getString(R.string.txt_row_padding) + size / 3);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Labels are refreshed before the window is shown so the first frame already shows the
		// current settings.
		setFontSizeText(XApp.getInstance().getAppSetting().getFontSize());
		setRowpaddingSizeText(XApp.getInstance().getAppSetting().getLineSpace());
		super.showAtLocation(parent, gravity, x, y);
	}

}
