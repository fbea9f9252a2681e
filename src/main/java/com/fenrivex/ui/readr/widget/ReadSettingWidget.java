/*
 * A popup of reader settings: status bar visibility, screen orientation, page-flip animation and
 * volume-key page turning. Every control writes its choice to XApp's app setting and flushes it;
 * some then push the change to the activity by repainting or setting the orientation.
 * showAtLocation loads the saved values into the controls while isInit is true, so the listeners
 * skip those programmatic changes, and then shows the popup. Choosing an orientation also closes
 * the popup.
 */
package com.fenrivex.ui.readr.widget;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;

import com.milevia.reader.core.Tools;
import lib.common.flyer.reader.model.setting.FlipType;
import lib.common.flyer.reader.model.setting.ScreentOrientation;

public class ReadSettingWidget extends ReadMenuBasePopupWindow {
    private RadioButton mOriLand;
    private RadioButton mOriPort;
    private RadioButton mOriSensor;

    private RadioButton mVolKeyOn;
    private RadioButton mVolKeyOff;

    private CheckBox mShowSystemStatusBar;

    /**
     * True only while showAtLocation sets the controls from saved settings; every listener returns
     * early while it is set.
     */
    private boolean isInit = false;

    /**
     * Inflates the layout with the application context and no parent, connects the status-bar
     * checkbox and the three radio groups to their listeners, and keeps the buttons that
     * showAtLocation checks.
     */
    public ReadSettingWidget(BookReadActivity activity) {
        super(activity);
        setContentView(LayoutInflater.from(activity.getApplicationContext()).inflate(
                R.layout.ft_reader_setting_dialog, null));
        mShowSystemStatusBar = (CheckBox) findChildView(R.id.ft_reader_show_status_bar);
        mShowSystemStatusBar.setOnCheckedChangeListener(mShowStatusBarListener);
        ((RadioGroup) findChildView(R.id.reader_setting_read_orientation))
                .setOnCheckedChangeListener(mOriChangeListener);
        mOriLand = (RadioButton) findChildView(R.id.reader_setting_read_landscape);
        mOriPort = (RadioButton) findChildView(R.id.reader_setting_read_portait);
        mOriSensor = (RadioButton) findChildView(R.id.reader_setting_read_sensor);
        ((RadioGroup) findChildView(R.id.reader_setting_dialog_middle_turnpage_animation_style))
                .setOnCheckedChangeListener(mPageChangeListener);
        ((RadioGroup) findChildView(R.id.reader_setting_volume_key))
                .setOnCheckedChangeListener(mVolKeyChangeListener);
        mVolKeyOn = (RadioButton) findChildView(R.id.reader_setting_volume_key_open);
        mVolKeyOff = (RadioButton) findChildView(R.id.reader_setting_volume_key_close);

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // In landscape the height is three fifths of the screen height, using integer division.
        // For example, 1083 px becomes 1083/5 = 216, times 3 = 648. Portrait wraps the content,
        // and any other orientation value leaves the height unchanged.
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics dm = new DisplayMetrics();
            int height = appContext.getResources().getDisplayMetrics().heightPixels;
            setHeight(height / 5 * 3);
        } else if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setHeight(LayoutParams.WRAP_CONTENT);
        }
        // setChecked on a CheckBox or on a RadioButton in a group fires the change listeners, so
        // the guard is raised before the controls are filled and lowered before the popup is
        // shown.
        isInit = true;
        mShowSystemStatusBar.setChecked(XApp.getInstance().getAppSetting().isStatebar());
        int ori = XApp.getInstance().getAppSetting().getOrientation();
        // app setting values: 2 landscape, 0 sensor, otherwise portrait
        if (ori == ScreentOrientation.SCREEN_ORIENTATION_LANDSCAPE) {
            mOriLand.setChecked(true);
        } else if (ori == ScreentOrientation.SCREEN_ORIENTATION_SENSOR) {
            mOriSensor.setChecked(true);
        } else {
            mOriPort.setChecked(true);
        }
        // The flip-type buttons are looked up on each show instead of being kept in fields.
        RadioButton radOverlap = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_overlap);
        RadioButton radNone = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_none);
        RadioButton radSlide = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide);
        RadioButton radCurl = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_curl);
        RadioButton radVertical = (RadioButton) findChildView(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical);

        // Any flip type other than the four listed, including null, checks the "none" button.
        FlipType type = XApp.getInstance().getAppSetting().getReadFlipType();
        if (type == FlipType.slide) {
            radSlide.setChecked(true);
        } else if (type == FlipType.overLap) {
            radOverlap.setChecked(true);
        } else if (type == FlipType.curl) {
            radCurl.setChecked(true);
        } else if (type == FlipType.vertical) {
            radVertical.setChecked(true);
        } else {
            radNone.setChecked(true);
        }

        if (XApp.getInstance().getAppSetting().isFilp_volume()) {
            mVolKeyOn.setChecked(true);
        } else {
            mVolKeyOff.setChecked(true);
        }
        isInit = false;
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Saves and flushes the status-bar flag, then asks a live activity to repaint so the change
     * shows at once.
     */
    private CompoundButton.OnCheckedChangeListener mShowStatusBarListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isInit) {
                return;
            }

            XApp.getInstance().getAppSetting().setStatebar(isChecked);
            XApp.getInstance().getAppSetting().flush();
            final BookReadActivity readActivity = (null == activityRef) ? null : activityRef.get();
            if (null != readActivity && !readActivity.isFinishing()) {
                readActivity.repaintForcely();
            }
        }
    };

    /**
     * Any id other than landscape or sensor saves portrait. The popup is dismissed even when there
     * is no live activity to apply the orientation to.
     */
    private RadioGroup.OnCheckedChangeListener mOriChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) {
                return;
            }
            int ori = ScreentOrientation.SCREEN_ORIENTATION_PORTRAIT;
            switch (checkedId) {
            case R.id.reader_setting_read_landscape:
                ori = ScreentOrientation.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case R.id.reader_setting_read_sensor:
                ori = ScreentOrientation.SCREEN_ORIENTATION_SENSOR;
                break;
            default:
                break;
            }
            XApp.getInstance().getAppSetting().setOrientation(ori);
            XApp.getInstance().getAppSetting().flush();
            BookReadActivity activity = (null == activityRef) ? null : activityRef.get();
            if (null != activity && !activity.isFinishing()) {
                Tools.setScreenOrientation(activity, ori);
            }

            dismiss();
        }
    };

    /**
     * An id that matches none of the four cases saves FlipType.none; a live activity is repainted
     * with the new animation.
     */
    private RadioGroup.OnCheckedChangeListener mPageChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) {
                return;
            }
            FlipType flipType = FlipType.none;
            switch (checkedId) {
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_curl:
                flipType = FlipType.curl;
                break;
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_overlap:
                flipType = FlipType.overLap;
                break;
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical:
                flipType = FlipType.vertical;
                break;
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide:
                flipType = FlipType.slide;
                break;
            default:
                break;
            }
            if (flipType == null) {
                return;
            }
            XApp.getInstance().getAppSetting().setReadFlipType(flipType);
            XApp.getInstance().getAppSetting().flush();
            BookReadActivity activity = (null == activityRef) ? null : activityRef.get();
            if (null != activity && !activity.isFinishing()) {
                activity.repaintForcely();
            }
        }
    };

    /**
     * Saves true only when the "open" button is checked. Nothing is sent to the activity; the
     * saved setting is all that changes.
     */
    private RadioGroup.OnCheckedChangeListener mVolKeyChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) {
                return;
            }
            boolean change = R.id.reader_setting_volume_key_open == checkedId;
            XApp.getInstance().getAppSetting().setFilp_volume(change);
            XApp.getInstance().getAppSetting().flush();
        }
    };

    /**
     * Clears appContext, which showAtLocation reads, so the popup must not be shown after this
     * call.
     */
    public void destroy() {
        appContext = null;
    }

}
