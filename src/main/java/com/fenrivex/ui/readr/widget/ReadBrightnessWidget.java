/*
 * Popup menu for the reading screen's brightness and screen-timeout settings. A seek bar sets a
 * manual brightness level, a checkbox switches to automatic brightness, and a radio group picks
 * how long the screen stays on. Each change is written to the app setting object, flushed, and
 * applied to the activity window or the system sleep time. The screen light setting also acts as
 * the mode flag: a negative value means automatic brightness, and any other value is the 0 to 100
 * level. showAtLocation copies the saved values into the controls with isInit set, so the
 * listeners do not write them back.
 */
package com.fenrivex.ui.readr.widget;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;

import com.milevia.reader.core.Tools;
import lib.common.flyer.reader.ReadSettingUtil;
import lib.common.utils.SystemSleepUtils;

public class ReadBrightnessWidget extends ReadMenuBasePopupWindow {

	private SeekBar mLightSeekBar;
	private CheckBox mSysLightCb;
	private RadioButton mKeepOn1;
	private RadioButton mKeepOn5;
	private RadioButton mKeepOn10;
	private RadioButton mKeepOnAlways;
	/**
	 * Set during showAtLocation so listener callbacks caused by its setChecked calls return early;
	 * the seek bar listener needs no guard because it only acts on changes made by the user.
	 */
	private boolean isInit = false;

	public ReadBrightnessWidget(BookReadActivity activityHome) {
		super(activityHome);
		setContentView(LayoutInflater.from(activityHome.getApplicationContext()).inflate(R.layout.ft_read_menu_brightness, null));
		mLightSeekBar = (SeekBar) findChildView(R.id.ft_reader_light_seekbar);
		mLightSeekBar.setOnSeekBarChangeListener(mBrightnessChangeListener);
		mSysLightCb = (CheckBox) findChildView((R.id.read_use_system_default));
		mSysLightCb.setOnCheckedChangeListener(mUseSysLightListener);

		RadioGroup group = (RadioGroup) findChildView(R.id.reader_setting_dialog_middle_screen_protect);
		group.setOnCheckedChangeListener(mKeeyOnChangeListener);
		mKeepOn1 = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_screen_protect_1_min);
		mKeepOn5 = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_screen_protect_5_min);
		mKeepOn10 = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_screen_protect_10_min);
		mKeepOnAlways = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_screen_protect_none);
	}

	private CompoundButton.OnCheckedChangeListener mUseSysLightListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isInit)
				return;

			BookReadActivity main = null;
			if (activityRef != null)
				main = activityRef.get();

			if (main != null && !main.isFinishing()) {
				if (isChecked) {
                    // -1 marks automatic brightness, and showAtLocation reads any negative value
                    // back as the checkbox being checked.
                    XApp.getInstance().getAppSetting().setScreenlight(-1);
					Tools.setBrightnessAuto(main);
				} else {
                    // Unchecking returns to manual mode, storing the seek bar's current position
                    // as the level.
                    XApp.getInstance().getAppSetting().setScreenlight(mLightSeekBar.getProgress());
					Tools.setBrightness(main, mLightSeekBar.getProgress());
				}
			}

            // Runs whether or not the activity was present; when it was not, no setting was
            // changed before this call.
            XApp.getInstance().getAppSetting().flush();
		}
	};

	private SeekBar.OnSeekBarChangeListener mBrightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are handled, so the setProgress call in showAtLocation neither saves
			// nor applies a level.
			if (fromUser) {
                XApp.getInstance().getAppSetting().setScreenlight(progress);
                XApp.getInstance().getAppSetting().flush();
				// Dragging leaves automatic mode; if the box was checked, unchecking it also runs
				// mUseSysLightListener, which stores the same progress again.
				mSysLightCb.setChecked(false);

				BookReadActivity main = null;
				if (activityRef != null)
					main = activityRef.get();

				Tools.setBrightness(main, mLightSeekBar.getProgress());
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mKeeyOnChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			if (isInit)
				return;
			// The value stays -1 only for an id not listed below, and then nothing is saved.
			int time = -1;
			switch (checkedId) {
				case R.id.reader_setting_dialog_middle_screen_protect_1_min:
					time = ReadSettingUtil.SLEEP_TIME_1;
					break;

				case R.id.reader_setting_dialog_middle_screen_protect_5_min:
					time = ReadSettingUtil.SLEEP_TIME_5;
					break;

				case R.id.reader_setting_dialog_middle_screen_protect_10_min:
					time = ReadSettingUtil.SLEEP_TIME_10;
					break;

				case R.id.reader_setting_dialog_middle_screen_protect_none:
					// The never-sleep option is stored as Integer.MAX_VALUE, which showAtLocation
					// maps back to mKeepOnAlways.
					time = Integer.MAX_VALUE;
					break;
			}

			if (time != -1) {
				XApp.getInstance().getAppSetting().setSleepTime(time);
				XApp.getInstance().getAppSetting().flush();
				SystemSleepUtils.setSystemSleepTime(appContext);
			}
		}
	};

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics dm = new DisplayMetrics();
			// In landscape the popup is limited to three fifths of the screen height, dividing
			// first, so 1080 pixels gives 216 * 3 = 648.
			setHeight((appContext.getResources().getDisplayMetrics().heightPixels / 5) * 3);
		} else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Orientations other than landscape and portrait leave the height as it was.
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}

		isInit = true;
		// A negative stored level checks the system-brightness box and puts the seek bar at 55;
		// otherwise the bar shows the stored level on a 0 to 100 scale.
		mSysLightCb.setChecked(XApp.getInstance().getAppSetting().getScreenlight() < 0);
		mLightSeekBar.setMax(100);
        mLightSeekBar.setProgress(
                XApp.getInstance().getAppSetting().getScreenlight() < 0 ?
                55 : XApp.getInstance().getAppSetting().getScreenlight());
		int sleepTime = XApp.getInstance().getAppSetting().getSleepTime();
		// A stored time with no matching case leaves the radio buttons as they were.
		switch (sleepTime) {
			case ReadSettingUtil.SLEEP_TIME_1:
				mKeepOn1.setChecked(true);
				break;

			case ReadSettingUtil.SLEEP_TIME_3:
				mKeepOn5.setChecked(true);
				break;

			case ReadSettingUtil.SLEEP_TIME_5:
				mKeepOn5.setChecked(true);
				break;

			case ReadSettingUtil.SLEEP_TIME_10:
				mKeepOn10.setChecked(true);
				break;

			case Integer.MAX_VALUE:
				mKeepOnAlways.setChecked(true);
				break;
		}
		isInit = false;


		super.showAtLocation(parent, gravity, x, y);
	}
}
