/*
 * Popup with two steppers, one for font size and one for line spacing, that edit the shared
 * setting from XApp. Each FontSizeButton runs a small runnable that calls back into resetFontSize
 * or resetRowpaddingSize. Those methods clamp the value, update the label, persist the value and
 * ask the activity to repaint. Both labels are refreshed from the setting each time the popup is
 * shown at a location.
 */
package com.fenrivex.ui.readr.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;
import com.milevia.xw.ui.widget.FontSizeButton;

import lib.common.wr.WRRunnable;

public class ReadFontWidget extends ReadMenuBasePopupWindow {
	private TextView mValueView;	
	
	private FontSizeButton mBtnIncrease;
	private FontSizeButton mBtnDecrease;
	
	private TextView mRowPadingValueView;
	private FontSizeButton mBtnPowPaddingIncrease;
	private FontSizeButton mBtnPowPaddingDecrease;

	public ReadFontWidget(BookReadActivity activity) {
		super(activity);
		View content = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.ft_read_menu_fontstyle,
				null);
		setContentView(content);
		mValueView = (TextView) findChildView(R.id.txt_font_tip);
		mBtnIncrease = (FontSizeButton) findChildView(R.id.txt_font_increase);
		mBtnDecrease = (FontSizeButton) findChildView(R.id.txt_font_decrease);
		mBtnIncrease.setDoAction(new SetFontSizeRunnable(this, XApp.getInstance().getAppSetting().getFontStep()));
		mBtnDecrease.setDoAction(new SetFontSizeRunnable(this, -XApp.getInstance().getAppSetting().getFontStep()));
		
		mRowPadingValueView = (TextView) findChildView(R.id.txt_rowpadding_tip);
		mBtnPowPaddingIncrease = (FontSizeButton) findChildView(R.id.txt_rowpadding_increase);
		mBtnPowPaddingDecrease = (FontSizeButton) findChildView(R.id.txt_rowpadding_decrease);
		// 行间距调整步长：行间距范围的 1/30，至少为 1
		int fontScale = (int)(1.2f * XApp.getInstance().getAppSetting().getMaxFontSize())-(int)(XApp.getInstance().getAppSetting().getMinFontSize()*1.0f);
        // Example: max 100 and min 20 give a range of 120 - 20 = 100, so a step of 3. Any range
        // under 30 divides to 0, which max raises to 1.
        int span = Math.max(1,  fontScale/30);
		mBtnPowPaddingIncrease.setDoAction(new SetRowpaddingSizeRunnable(this, span));
		mBtnPowPaddingDecrease.setDoAction(new SetRowpaddingSizeRunnable(this, -span));
	}

	/**
	 * Steps the font size by fontStep within the setting's min and max. It returns early at the
	 * bound in the step direction and otherwise clamps, so max 60, size 58 and step 4 gives 60.
	 * The label then shows the raw size.
	 */
	private void resetFontSize(int fontStep) {
		int size = XApp.getInstance().getAppSetting().getFontSize();
		int fontMaxSize = XApp.getInstance().getAppSetting().getMaxFontSize();
		int fontMinSize = XApp.getInstance().getAppSetting().getMinFontSize();
		if (fontStep < 0 && size == fontMinSize)
			return;
		if (fontStep > 0 && size == fontMaxSize)
			return;
		size = size + fontStep;
		if (fontStep < 0) {
			if (size < fontMinSize)
				size = fontMinSize;
		} else if (fontStep > 0) {
			if (size > fontMaxSize)
				size = fontMaxSize;
		}
		setFontSizeText(size);
		XApp.getInstance().getAppSetting().setFontSize(size);
		XApp.getInstance().getAppSetting().flush();

		BookReadActivity act = null;
		if (activityRef != null)
			act = activityRef.get();
		if (act != null && !act.isFinishing())
			act.repaintForcely();

	}

	/**
	 * 重置行间距
	 * @param fontStep
	 */
	private void resetRowpaddingSize(int fontStep){
		// Line spacing runs from the min font size to 1.2 times the max font size, truncated;
		// beyond that it steps and clamps like resetFontSize.
		int size = XApp.getInstance().getAppSetting().getLineSpace();
		int fontMaxSize = (int) (1.2f*XApp.getInstance().getAppSetting().getMaxFontSize());
		int fontMinSize = (int)(1.0f*XApp.getInstance().getAppSetting().getMinFontSize());
		if (fontStep < 0 && size == fontMinSize)
			return;
		if (fontStep > 0 && size == fontMaxSize)
			return;
		size = size + fontStep;
		if (fontStep < 0) {
			if (size < fontMinSize)
				size = fontMinSize;
		} else if (fontStep > 0) {
			if (size > fontMaxSize)
				size = fontMaxSize;
		}
		setRowpaddingSizeText(size);
		XApp.getInstance().getAppSetting().setLineSpace(size);
		XApp.getInstance().getAppSetting().flush();

		BookReadActivity act = null;
		if (activityRef != null)
			act = activityRef.get();
		if (act != null && !act.isFinishing())
			act.repaintForcely();
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Labels are reloaded on every show, because the values may have changed since the popup
		// was built.
		setFontSizeText(XApp.getInstance().getAppSetting().getFontSize());
		setRowpaddingSizeText(XApp.getInstance().getAppSetting().getLineSpace());
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * The label is the resource text followed by size / 10 + 15, using integer division; a size of
	 * 50 shows 20.
	 */
	private void setFontSizeText(int fontSize) {
		mValueView.setText(XApp.getInstance().getApplicationContext().getResources()
				.getString(R.string.txt_curr_font) + (fontSize / 10 + 15));
	}

	/**
	 * Same mapping as the font label, applied to the line spacing.
	 */
	private void setRowpaddingSizeText(int rowPadding) {
		mRowPadingValueView.setText(XApp.getInstance().getApplicationContext().getResources()
				.getString(R.string.txt_row_padding) + (rowPadding / 10 + 15));
	}
	/**
	 * Action handed to a FontSizeButton. run resolves the widget through getWRObj, skips when that
	 * returns null, and otherwise applies its fixed font step.
	 */
	private static class SetFontSizeRunnable extends WRRunnable<ReadFontWidget> {
		int fontStep = 0;

		public SetFontSizeRunnable(ReadFontWidget obj, int fontStep) {
			super(obj);
			this.fontStep = fontStep;
		}

		@Override
		public void run() {
			ReadFontWidget wrObj = getWRObj();
			if (wrObj != null)
				wrObj.resetFontSize(fontStep);
		}

	}
	
	/**
	 * Same pattern, applying its fixed step to line spacing.
	 */
	private static class SetRowpaddingSizeRunnable extends WRRunnable<ReadFontWidget> {
		int rowPaddingStep = 0;
		public SetRowpaddingSizeRunnable(ReadFontWidget obj, int rowPaddingStep) {
			super(obj);
			this.rowPaddingStep = rowPaddingStep;
		}
		@Override
		public void run() {
			ReadFontWidget wrObj = getWRObj();
			if (wrObj != null)
				wrObj.resetRowpaddingSize(rowPaddingStep);
		}
		
	}
}
