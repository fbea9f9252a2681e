/*
 * Popup menu for auto-read mode that lets the user step the auto-read speed up or down, pick one
 * of two page animation types, and stop auto reading. Speed and animation type are stored in
 * AppSettings, and speed changes are also pushed to the BookReadActivity held in activityRef when
 * it is still present and not finishing. showAtLocation reloads the saved animation type into the
 * radio buttons before showing, with isInit keeping that programmatic check from being saved back.
 */
package com.fenrivex.ui.readr.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;

import lib.common.utils.AppSettings;

public class ReadAutoReadWidget extends ReadMenuBasePopupWindow implements View.OnClickListener {
	private TextView mValueView;

	private Button mBtnIncrease;
	private Button mBtnDecrease;

	private Button mBtnCloseTTS;

	/**
	 * True only while showAtLocation sets the radio buttons from settings, so mPageChangeListener
	 * ignores those changes.
	 */
	private boolean isInit = false;

	public ReadAutoReadWidget(BookReadActivity activityHome) {
		super(activityHome);
		setContentView(LayoutInflater.from(activityHome.getApplicationContext()).inflate(R.layout.ss_read_menu_auto_read, null));
		// 找到关联的自动阅读的view
		mValueView = (TextView) findChildView(R.id.txt_font_tip);
		mBtnIncrease = (Button) findChildView(R.id.txt_speak_speed_add);
		mBtnDecrease = (Button) findChildView(R.id.txt_speak_speed_sub);
		mBtnCloseTTS = (Button) findChildView(R.id.txt_close_tts);

		mBtnCloseTTS.setOnClickListener(this);

		mBtnDecrease.setOnClickListener(this);
		mBtnIncrease.setOnClickListener(this);

		RadioGroup group = (RadioGroup) findChildView(R.id.reader_auto_animation_mode);
		group.setOnCheckedChangeListener(mPageChangeListener);

		setUISpeed(AppSettings.getInstance().getAutoReadSpeed());
	}

	/**
	 * Shows the speed divided by ten with integer division, so 55 shows as 5 and the floor value 1
	 * shows as 0.
	 */
	private void setUISpeed(int value) {
		mValueView.setText(XApp.getInstance().getApplicationContext().getResources()
				.getString(R.string.hint_read_speed)
				+ value / 10);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.txt_speak_speed_sub) {

			int speed = AppSettings.getInstance().getAutoReadSpeed();
			// Each tap lowers the speed by 10 with a floor of 1, so 15 becomes 5 and 10 becomes 1.
			speed -= 10;
			speed = (speed < 1) ? 1 : speed;
			setUISpeed(speed);
			AppSettings.getInstance().saveAutoReadSpeed(speed);

			BookReadActivity main = null;
			if (activityRef != null)
				main = activityRef.get();

			if (main != null && !main.isFinishing())
				main.setAutoReadSpeed(speed);

		} else if (id == R.id.txt_speak_speed_add) {

			int speed = AppSettings.getInstance().getAutoReadSpeed();
			speed += 10;
			// The ceiling is 100, so 95 plus 10 is stored as 100.
			speed = (speed > 100) ? 100 : speed;
			setUISpeed(speed);
			AppSettings.getInstance().saveAutoReadSpeed(speed);

			BookReadActivity main = null;
			if (activityRef != null)
				main = activityRef.get();

			if (main != null && !main.isFinishing())
				main.setAutoReadSpeed(speed);

		} else if (id == R.id.txt_close_tts) {

			BookReadActivity main = null;
			if (activityRef != null)
				main = activityRef.get();

			// The popup is dismissed and auto reading stopped only when the activity is still
			// present and not finishing; otherwise the tap does nothing.
			if (main != null && !main.isFinishing()) {
				this.dismiss();
				main.stopAutoRead();
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener mPageChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (isInit) {
				return;
			}
			// reader_animation_2 saves type 1, and any other checked id saves type 0.
			int animationType = 0;
			switch (checkedId) {
				case R.id.reader_animation_2:
					animationType = 1;
					break;
			}

			AppSettings.getInstance().saveAutoReadAnimationType(animationType);
		}
	};

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		RadioButton singleBtn = (RadioButton) findChildView(R.id.reader_animation_1);
		RadioButton doubleBtn = (RadioButton) findChildView(R.id.reader_animation_2);

		isInit = true;
		int animationType = AppSettings.getInstance().getAutoReadAnimationType();
		// Type 0 checks the first button, and every other stored value checks the second.
		if (animationType == 0) {
			singleBtn.setChecked(true);
		} else {
			doubleBtn.setChecked(true);
		}
		isInit = false;
		super.showAtLocation(parent, gravity, x, y);
	}
}
