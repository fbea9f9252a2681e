/*
 * A popup for screen brightness and screen timeout, backed by the app setting object from XApp.
 * Brightness is stored as 0 to 100 from the seek bar, or as -1 when the system-default checkbox is
 * on. Timeout is stored as one of the ReadSettingUtil sleep constants, or as Integer.MAX_VALUE for
 * the none button. showAtLocation loads the stored values into the controls with isInit set, so
 * the listeners that save changes ignore those programmatic updates. User changes are flushed at
 * once, with brightness applied to the activity in activityRef and timeout applied through
 * SystemSleepUtils.
 */
package com.milevia.xw.ui.view.readmenu;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.app.base.rom.AndroidP;
import com.milevia.reader.R;
import com.milevia.reader.core.ReadSettingUtil;
import com.milevia.reader.core.Tools;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.SystemSleepUtils;

/**
 * Settings bar for brightness and screen timeout
 */

public class ReadBrightnessWidget extends ReadMenuBasePopupWindow {
    private CheckBox mSysLightCb;
    private SeekBar mLightSeekBar;
    private RadioButton mKeepOn1;
    private RadioButton mKeepOn5;
    private RadioButton mKeepOn10;
    private RadioButton mKeepOnAlways;

    public ReadBrightnessWidget(ReadActivity context) {
        super(context);
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.ft_read_menu_brightness, null);
        setContentView(view);
        mLightSeekBar = (SeekBar) findViewInRoot(R.id.ft_reader_light_seekbar);
        mLightSeekBar.setOnSeekBarChangeListener(mBrightnessChangeListener);
        mSysLightCb = (CheckBox) findViewInRoot(R.id.read_use_system_default);
        mSysLightCb.setOnCheckedChangeListener(mUseSysLightListener);

        RadioGroup group = (RadioGroup) findViewInRoot(R.id.reader_setting_dialog_middle_screen_protect);
        group.setOnCheckedChangeListener(mKeeyOnChangeListener);
        mKeepOn1 = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_screen_protect_1_min);
        mKeepOn5 = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_screen_protect_5_min);
        mKeepOn10 = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_screen_protect_10_min);
        mKeepOnAlways = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_screen_protect_none);
    }

    /**
     * Saves the brightness chosen by the user on the seek bar and applies it
     */
    private SeekBar.OnSeekBarChangeListener mBrightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only user drags are saved; setProgress in showAtLocation reports fromUser false and
            // is ignored. If the checkbox was checked, unchecking it here fires
            // mUseSysLightListener, which saves and applies the same progress again.
            if (fromUser) {
                XApp.getInstance().getAppSetting().setScreenlight(progress);
                XApp.getInstance().getAppSetting().flush();
                mSysLightCb.setChecked(false);
                Tools.setBrightness(activityRef != null ? activityRef.get() : null, mLightSeekBar.getProgress());
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mUseSysLightListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Skipped while showAtLocation loads the stored value.
            if (isInit) {
                return;
            }

            ReadActivity a = activityRef != null ? activityRef.get() : null;
            if (a != null && !AndroidP.isActivityDestroyed(a)) {

                // Checked stores -1 as the follow-system marker and hands brightness back to the
                // system; unchecked stores and applies the seek bar position.
                if (isChecked) {
                    XApp.getInstance().getAppSetting().setScreenlight(-1);
                    Tools.setBrightnessAuto(a);
                } else {
                    XApp.getInstance().getAppSetting().setScreenlight(mLightSeekBar.getProgress());
                    Tools.setBrightness(a, mLightSeekBar.getProgress());
                }
            }

            // The flush runs even when the activity is gone, although nothing new was set in that
            // case.
            XApp.getInstance().getAppSetting().flush();
        }
    };

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Both orientations size the popup to wrap its content.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();

            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        isInit = true;
        // A negative stored value means follow system: the box is checked and the bar shows 30 as
        // a starting point. Otherwise the bar shows the stored value, e.g. 65 checks nothing and
        // puts the bar at 65.
        mSysLightCb.setChecked(XApp.getInstance().getAppSetting().getScreenlight() < 0);
        // The bar runs from 0 to 100, matching the values the listeners store.
        mLightSeekBar.setMax(100);

        mLightSeekBar.setProgress(XApp.getInstance().getAppSetting().getScreenlight() < 0 ? 30 : XApp
                .getInstance().getAppSetting().getScreenlight());

        // Maps the stored timeout to its button. SLEEP_TIME_3 has no button of its own and shows
        // as 5 minutes, and any unmatched value leaves the buttons as they were.
        switch (XApp.getInstance().getAppSetting().getSleepTime()) {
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

    /**
     * True only while showAtLocation is updating the controls.
     */
    private boolean isInit = false;

    private android.widget.RadioGroup.OnCheckedChangeListener mKeeyOnChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) {
                return;
            }

            // -1 marks an id outside the group, in which case nothing is saved.
            int newTime = -1;
            switch (checkedId) {
                case R.id.reader_setting_dialog_middle_screen_protect_none:
                    newTime = Integer.MAX_VALUE;
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_10_min:
                    newTime = ReadSettingUtil.SLEEP_TIME_10;
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_5_min:
                    newTime = ReadSettingUtil.SLEEP_TIME_5;
                    break;
                case R.id.reader_setting_dialog_middle_screen_protect_1_min:
                    newTime = ReadSettingUtil.SLEEP_TIME_1;
                    break;
            }

            // Saves and flushes the new timeout, then SystemSleepUtils applies it through the
            // popup's context.
            if (newTime != -1) {
                XApp.getInstance().getAppSetting().setSleepTime(newTime);
                XApp.getInstance().getAppSetting().flush();
                SystemSleepUtils.setSystemSleepTime(context);
            }
        }
    };

}
