/*
 * Reading-settings popup that lets the reader pick a color theme, step font size and line spacing,
 * and choose custom text and background colors. The constructor inflates the layout, and
 * initReadSettingView1 wires the controls, spaces the theme buttons evenly across the screen width
 * and marks the saved theme as selected. Theme clicks, size steps and color picks all write into
 * the shared setting object from XApp. After each change they ask the owning activity, held weakly
 * by the base class, to restyle or repaint if it is still alive and not finishing. Before the
 * color picker opens, the setting is cloned so that a cancel can put the clone back.
 */
package com.fenrivex.ui.readr.widget;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;
import com.milevia.xw.ui.widget.FontSizeButton;

import lib.common.flyer.reader.ReadThemeName;
import lib.common.flyer.reader.model.setting.ReadTheme;
import lib.common.flyer.reader.model.setting.SettingInfoV1;
import lib.common.widget.colorpicker.ColorPickerDialog;
import lib.common.widget.colorpicker.ColorPickerDialogListener;
import lib.common.wr.WRRunnable;

public class ReadContextThemeLayout extends ReadMenuBasePopupWindow implements View.OnClickListener {
	/**
	 * Shows the font size as a level, computed as size divided by the font step, not the raw size.
	 */
	private TextView mValueView;
	/**
	 * Icon for the night toggle while a night theme is active, paired with the text that leads
	 * back to light.
	 */
	private Drawable mLightDrawable;
	/**
	 * Icon for the night toggle while a day theme is active.
	 */
	private Drawable mNightDrawable;
	private FontSizeButton mBtnIncrease;
	private FontSizeButton mBtnDecrease;
	// 行间距
	private TextView mRowPadingValueView;
	private FontSizeButton mBtnPowPaddingIncrease;
	private FontSizeButton mBtnPowPaddingDecrease;
	/**
	 * Night toggle; setNightViewStatus switches its tag between NIGHT and NONE, and onClick turns
	 * that tag into the next theme.
	 */
	private TextView mNightView;

	/**
	 * Swatches showing the current text and background colors; they are refreshed after theme
	 * changes, picks and cancels.
	 */
	private View fontColorView;
	private View bgColorView;

	/**
	 * Passed to the color picker, which hands it back in its callbacks.
	 */
	private static final int DIALOG_ID = 100;// color.pickerdialog.id

	/**
	 * Buttons whose selected state is kept in sync with the current theme. The night toggle is
	 * included but never selected, because its tag is always NIGHT or NONE.
	 */
	private View[] mCtrlArray;

	public ReadContextThemeLayout(BookReadActivity activity) {
		super(activity);
		View content = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.ft_read_font_setting_1,
				null);
		setContentView(content);
		initReadSettingView1();
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag names the new theme. For the night toggle that tag is NIGHT or
		// NONE, so the same button enters and leaves night mode.
		ReadThemeName newStyle = ReadThemeName.toStyle(v.getTag().toString());
		String tag = newStyle.value();
		// Only the button whose tag equals the new theme is selected, and NIGHT and NONE tags are
		// excluded, so choosing night clears every button.
		for (View view : mCtrlArray) {
			if (tag.equals(view.getTag()) && !ReadThemeName.NIGHT.value().equals(view.getTag())
					&& !ReadThemeName.NONE.value().equals(view.getTag()))
				view.setSelected(true);
			else
				view.setSelected(false);
		}
		// Night state is read before the new theme is stored, so the activity gets true when
		// either the old theme or the new one is night.
		boolean nightMode = ReadThemeName.isNight(XApp.getInstance().getAppSetting().getReadStyle());

		// The theme is stored and persisted before onShown runs and before the colors are read
		// back.
		XApp.getInstance().getAppSetting().setReadStyle(newStyle);
		XApp.getInstance().getAppSetting().flush();
		onShown();
		SettingInfoV1 setting = XApp.getInstance().getAppSetting();
		XApp.getInstance().getAppSetting().getReadStyle();
		ReadTheme.getReadTheme(newStyle);

		// Swatches are redrawn from the setting after the new theme has been stored.
		fontColorView.setBackgroundColor(setting.getFontColor());
		bgColorView.setBackgroundColor(setting.getBgColor());
		XApp.getInstance().setNightMode(ReadThemeName.isNight(newStyle));
		setNightViewStatus(newStyle);
		// The activity is held weakly; if it is gone or finishing, only the popup and the setting
		// are updated.
		BookReadActivity act = null;
		if (activityRef != null)
			act = activityRef.get();
		if (act != null && !act.isFinishing())
			act.doChangeStyle(nightMode || ReadThemeName.isNight(newStyle));
	}

	/**
	 * Delegates to the base class, which calls onShown after showing and swallows any exception
	 * from the show.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * On a night theme the toggle offers the way back to light, with tag NONE. Otherwise it offers
	 * night, with tag NIGHT. Bounds are set first because setCompoundDrawables draws each drawable
	 * at its existing bounds.
	 */
	private void setNightViewStatus(ReadThemeName newStyle) {

		if (ReadThemeName.isNight(newStyle)) {
			mNightView.setText(R.string.txt_back_light);
			mLightDrawable.setBounds(0, 0, mLightDrawable.getIntrinsicWidth(), mLightDrawable.getIntrinsicHeight());
			mNightView.setCompoundDrawables(mLightDrawable, null, null, null);
			mNightView.setTag(ReadThemeName.NONE.value());
		} else {
			mNightView.setText(R.string.txt_back_night);
			mNightDrawable.setBounds(0, 0, mNightDrawable.getIntrinsicWidth(), mNightDrawable.getIntrinsicHeight());
			mNightView.setCompoundDrawables(mNightDrawable, null, null, null);
			mNightView.setTag(ReadThemeName.NIGHT.value());
		}
	}

	/**
	 * onClick iterates this array, so this belongs after the popup is no longer used.
	 */
	public void destroy() {
		mCtrlArray = null;
	}

	/**
	 * Steps the font size by fontStep, stays inside the setting's min and max, persists the result
	 * and forces a repaint. It returns early when the size already sits on the bound in the step
	 * direction; otherwise it clamps. Example with min 20, max 60 and step 4: 58 + 4 = 62 is
	 * clamped to 60, and a further increase returns at once.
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

		// The label shows a level, not the size. The decrease button passes a negative step, hence
		// abs: 40 / -4 = -10 is shown as 10.
		setFontSizeText(Math.abs(size / fontStep));

		XApp.getInstance().getAppSetting().setFontSize(size);
		XApp.getInstance().getAppSetting().flush();

		BookReadActivity act = null;
		if (activityRef != null)
			act = activityRef.get();
		
		if (act != null && !act.isFinishing())
			act.repaintForcely();
	}

	/**
	 * Same stepping and clamping as resetFontSize, but for line spacing. Its range runs from the
	 * min font size to 1.2 times the max font size, truncated; with a max of 60 the top is 72.
	 */
	private void resetRowpaddingSize(int fontStep) {
		int size = XApp.getInstance().getAppSetting().getLineSpace();
		int fontMaxSize = (int) (1.2f * XApp.getInstance().getAppSetting().getMaxFontSize());
		int fontMinSize = (int) (1.0f * XApp.getInstance().getAppSetting().getMinFontSize());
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
		// Level shown as spacing divided by step, made positive for the decrease button's negative
		// step.
		setRowpaddingSizeText(Math.abs(size / fontStep));
		XApp.getInstance().getAppSetting().setLineSpace(size);
		XApp.getInstance().getAppSetting().flush();

		BookReadActivity act = null;
		if (activityRef != null)
			act = activityRef.get();
		if (act != null && !act.isFinishing())
			act.repaintForcely();
	}

	private void setFontSizeText(int sizeLevel) {
		mValueView.setText(sizeLevel + "");
	}

	private void setRowpaddingSizeText(int sizeLevel) {
		mRowPadingValueView.setText(sizeLevel + "");
	}

	/**
	 * Action handed to a FontSizeButton. run resolves the layout through getWRObj and does nothing
	 * when that returns null; otherwise it applies its fixed step.
	 */
	private static class SetFontSizeRunnable extends WRRunnable<ReadContextThemeLayout> {
		int fontStep = 0;

		public SetFontSizeRunnable(ReadContextThemeLayout obj, int fontStep) {
			super(obj);
			this.fontStep = fontStep;
		}

		@Override
		public void run() {
			ReadContextThemeLayout wrObj = getWRObj();
			if (wrObj != null)
				wrObj.resetFontSize(fontStep);
		}

	}

	/**
	 * Same pattern as SetFontSizeRunnable, applying its step to line spacing.
	 */
	private static class SetRowpaddingSizeRunnable extends WRRunnable<ReadContextThemeLayout> {
		int rowPaddingStep = 0;

		public SetRowpaddingSizeRunnable(ReadContextThemeLayout obj, int rowPaddingStep) {
			super(obj);
			this.rowPaddingStep = rowPaddingStep;
		}

		@Override
		public void run() {
			ReadContextThemeLayout wrObj = getWRObj();
			if (wrObj != null)
				wrObj.resetRowpaddingSize(rowPaddingStep);
		}

	}

	private void initReadSettingView1() {
		fontColorView = findChildView(R.id.v_text_color);
		bgColorView = findChildView(R.id.v_bg_color);
		SettingInfoV1 setting = XApp.getInstance().getAppSetting();
		// Opens the picker for the background, seeded with the current background color.
		findChildView(R.id.v_change_bg_color).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingInfoV1 setting = XApp.getInstance().getAppSetting();
				showPickerColor(true, setting.getBgColor());

			}
		});
		// Opens the picker for the text, seeded with the current font color.
		findChildView(R.id.v_change_txt_color).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingInfoV1 setting = XApp.getInstance().getAppSetting();
				showPickerColor(false, setting.getFontColor());
			}
		});
		fontColorView.setBackgroundColor(setting.getFontColor());
		bgColorView.setBackgroundColor(setting.getBgColor());

		mLightDrawable = appContext.getResources().getDrawable(R.drawable.ft_read_style_light_selector);
		mNightDrawable = appContext.getResources().getDrawable(R.drawable.ft_read_style_night_selector);

		mValueView = (TextView) findChildView(R.id.txt_font_tip);
		mBtnIncrease = (FontSizeButton) findChildView(R.id.txt_textsize_increase);
		mBtnDecrease = (FontSizeButton) findChildView(R.id.txt_textsize_decrease);
		// Both buttons share one runnable type. The step comes from the setting, with opposite
		// signs, and is fixed at construction.
		mBtnIncrease.setDoAction(new SetFontSizeRunnable(this, XApp.getInstance().getAppSetting().getFontStep()));
		mBtnDecrease.setDoAction(new SetFontSizeRunnable(this, -XApp.getInstance().getAppSetting().getFontStep()));

		mRowPadingValueView = (TextView) findChildView(R.id.txt_rowpadding_tip);
		mBtnPowPaddingIncrease = (FontSizeButton) findChildView(R.id.txt_rowpadding_increase);
		mBtnPowPaddingDecrease = (FontSizeButton) findChildView(R.id.txt_rowpadding_decrease);
		// This span is both the line-spacing step and the divisor for its displayed level.
		int span = XApp.getInstance().getAppSetting().getRowPaddingStep();

		mBtnPowPaddingIncrease.setDoAction(new SetRowpaddingSizeRunnable(this, span));
		mBtnPowPaddingDecrease.setDoAction(new SetRowpaddingSizeRunnable(this, -span));
		// Initial levels use the same division as the reset methods, so the labels match what
		// later steps show.
		setFontSizeText(XApp.getInstance().getAppSetting().getFontSize()
				/ XApp.getInstance().getAppSetting().getFontStep());
		setRowpaddingSizeText(XApp.getInstance().getAppSetting().getLineSpace() / span);
		View btnClassic = findChildView(R.id.btn_classic);
		btnClassic.setTag(ReadThemeName.CLASSIC.value());// 经典
		btnClassic.setOnClickListener(this);

		View btnEyeshield = findChildView(R.id.btn_eyeshield);// 护眼
		btnEyeshield.setTag(ReadThemeName.EYESHIELD.value());
		btnEyeshield.setOnClickListener(this);

		mNightView = (TextView) findChildView(R.id.btn_night);
		mNightView.setTag(ReadThemeName.NIGHT.value());
		mNightView.setOnClickListener(this);

		View btnClassical = findChildView(R.id.btn_classical);
		btnClassical.setTag(ReadThemeName.CLASSICAL.value());
		btnClassical.setOnClickListener(this);

		View btnSerene = findChildView(R.id.btn_serene);
		btnSerene.setTag(ReadThemeName.SERENE.value());
		btnSerene.setOnClickListener(this);

		View btnParchment = findChildView(R.id.btn_parchment);
		btnParchment.setOnClickListener(this);
		btnParchment.setTag(ReadThemeName.PARCHMENT.value());

		View btnGirl = findChildView(R.id.btn_girl);
		btnGirl.setOnClickListener(this);
		btnGirl.setTag(ReadThemeName.GIRL.value());

		mCtrlArray = new View[] { btnClassic, btnEyeshield, btnClassical, btnSerene, btnParchment, btnGirl, mNightView };

		ViewGroup readStyleLayout = (ViewGroup) findChildView(R.id.read_style_layout);

		int width = XApp.getInstance().getScreenWidth();

		int count = readStyleLayout.getChildCount();
		int valueWidth = 0;
		// measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural width
		// regardless of the parent.
		for (int i = 0; i < count; i++) {
			View view = readStyleLayout.getChildAt(i);
			view.measure(0, 0);
			int w = view.getMeasuredWidth();
			valueWidth += w;
		}

		// Leftover width is split into count + 1 equal gaps. Example: screen 1080 and five
		// children of 180 give (1080 - 900) / 6 = 30.
		int space = (width - valueWidth) / (count + 1);
		for (int i = 0; i < count; i++) {
			View view = readStyleLayout.getChildAt(i);
			// The cast assumes the children sit in a LinearLayout; when a child has no params,
			// wrap-content ones are created.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			if (lp == null)
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every child gets the gap on its left; only the last child also gets it on its right,
			// which makes count + 1 gaps.
			lp.leftMargin = space;
			if (i != count - 1)
				lp.rightMargin = 0;
			else
				lp.rightMargin = space;
			view.setLayoutParams(lp);
		}

		// The upper row gets the same gap as side padding, so its edges line up with the theme
		// buttons.
		ViewGroup readTopStyleLayout = (ViewGroup) findChildView(R.id.read_top_style_layout);
		readTopStyleLayout.setPadding(space, readTopStyleLayout.getPaddingTop(), space,
				readTopStyleLayout.getPaddingBottom());

		// Initial selection follows the same rule as onClick, and the night toggle is set up to
		// match the saved theme.
		ReadThemeName style = XApp.getInstance().getAppSetting().getReadStyle();
		for (View view : mCtrlArray) {
			view.setSelected(style.value().equals(view.getTag()) && !ReadThemeName.NIGHT.value().equals(view.getTag())
					&& !ReadThemeName.NONE.value().equals(view.getTag()));
		}
		setNightViewStatus(style);
	}

	/**
	 * 设置点击色板，显示
	 */
	private void showPickerColor(final boolean isBgColor, int color) {
		// Snapshot taken before any live edits; onDialogCancelSelected installs it back as the app
		// setting.
		savedSetting = XApp.getInstance().getAppSetting().clone();
		ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(DIALOG_ID).setColor(color)
				.setShowAlphaSlider(false)
				.setDialogTitle(isBgColor ? R.string.hint_choose_bg_color : R.string.hint_choose_title_color)
				.show(activityRef.get(), new ColorPickerDialogListener() {

					@Override
					public void onDialogDismissed(int dialogId) {

					}

					@Override
					public void onColorSelected(int color, int dialogId) {
						// Live picks change only the in-memory setting; confirming in the dialog
						// persists them.
						XApp.getInstance().getAppSetting().flush();
					}

					@Override
					public void onColorPicked(int newColor) {

						BookReadActivity act;
						// Changes are applied while the user is still picking, before anything is
						// confirmed.
						if (isBgColor) {
							SettingInfoV1 setting = XApp.getInstance().getAppSetting();
							bgColorView.setBackgroundColor(newColor);
							// The background picture path is cleared so the plain color is what
							// the activity applies.
							setting.setBgPicPath("");
							setting.setBgColor(newColor);
							act = null;
							if (activityRef != null)
								act = activityRef.get();
							if (act != null && !act.isFinishing())
								act.setThemeBgColor();
						} else {
							XApp.getInstance().getAppSetting().setFontColor(newColor);
							fontColorView.setBackgroundColor(newColor);

							act = null;
							if (activityRef != null)
								act = activityRef.get();
							if (act != null && !act.isFinishing())
								act.repaintForcely();
						}
					}

					@Override
					public void onDialogCancelSelected(int dialogId) {
						// Cancel persists the snapshot and makes it the app setting, dropping
						// every live pick, then resets both swatches.
						savedSetting.flush();
						XApp.getInstance().setSettingInfo(savedSetting);
						bgColorView.setBackgroundColor(savedSetting.getBgColor());
						fontColorView.setBackgroundColor(savedSetting.getFontColor());
						BookReadActivity act = null;
						if (activityRef != null)
							act = activityRef.get();

						if (act != null && !act.isFinishing()) {
							act = null;
							if (activityRef != null)
								act = activityRef.get();
							if (act != null && !act.isFinishing()) {
								act.setThemeBgColor();
							}
						}
					}
				});
	}

	/**
	 * Snapshot from the most recent opening of the picker; read by the cancel callback.
	 */
	SettingInfoV1 savedSetting;
}
