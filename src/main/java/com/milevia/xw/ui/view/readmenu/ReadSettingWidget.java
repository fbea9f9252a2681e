/*
 * Popup with three radio groups for reading settings: screen orientation, page-flip animation and
 * volume-key paging. Each group's listener writes the choice to the app setting object and flushes
 * it, then applies it to the ReadActivity if it is still alive. An orientation change also
 * dismisses the popup, and a flip-type change forces a repaint. showAtLocation sizes the popup for
 * the current device orientation and checks the buttons that match the stored settings. It does
 * this while isInit is true, so those checks are not written back.
 */
package com.milevia.xw.ui.view.readmenu;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.base.rom.AndroidP;
import com.milevia.reader.R;
import com.milevia.reader.core.Tools;
import com.milevia.reader.core.model.setting.FlipType;
import com.milevia.reader.core.model.setting.ScreentOrientation;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;

public class ReadSettingWidget extends ReadMenuBasePopupWindow {

    private RadioButton mOriLand;
    private RadioButton mOriPort;
    private RadioButton mOriSensor;

    /**
     * True only while showAtLocation syncs the buttons; the listeners return early then, so
     * restoring the stored state does not save it again or rotate the screen.
     */
    private boolean isInit = false;

    private RadioGroup.OnCheckedChangeListener mOriChangeListener = new RadioGroup.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if( isInit ){
                return;
            }
            // 2: 横屏, 0: 跟随传感器, 其它: 竖屏
            int orientation = ScreentOrientation.SCREEN_ORIENTATION_PORTRAIT;
            // Any id other than the landscape and sensor buttons, the portrait button included,
            // keeps the portrait default.
            switch(checkedId){
                case R.id.reader_setting_read_landscape:
                    orientation = ScreentOrientation.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case R.id.reader_setting_read_sensor:
                    orientation = ScreentOrientation.SCREEN_ORIENTATION_SENSOR;
                    break;
                default:
                    break;
            }
            // Stored and flushed before the activity is rotated, so the choice persists even when
            // the activity is gone.
            XApp.getInstance().getAppSetting().setOrientation(orientation);
            XApp.getInstance().getAppSetting().flush();

            ReadActivity activity = null;
            if( activityRef != null ){
                activity = activityRef.get();
            }
            if (activity != null && !AndroidP.isActivityDestroyed(activity) ) {
                Tools.setScreenOrientation(activity, orientation );
            }
            // The popup closes on every orientation choice.
            dismiss();
        }
    };

    private RadioGroup.OnCheckedChangeListener mPageChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if( isInit ){
                return;
            }
            // An unmatched id falls back to no animation.
            FlipType type = FlipType.none;
            switch( checkedId ){
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide:
                type = FlipType.slide;
                break;
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_overlap:
                type = FlipType.overLap;
                break;
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_curl:
                type = FlipType.curl;
                break;
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical:
                type = FlipType.vertical;
                break;
            case R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_none:
                type = FlipType.none;
                break;
            default:
                break;
            }

            if( type != null ){
                XApp.getInstance().getAppSetting().setReadFlipType(type);
                XApp.getInstance().getAppSetting().flush();

                ReadActivity activity = null;
                if( activityRef != null ){
                    activity = activityRef.get();
                }
                if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                    activity.repaintForcely();
                }
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mVolKeyChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if( isInit ){
                return;
            }
            // Only the "open" button turns volume-key paging on; any other checked id stores
            // false.
            boolean isOn = R.id.reader_setting_volume_key_open==checkedId;
            XApp.getInstance().getAppSetting().setFilp_volume(isOn);
            XApp.getInstance().getAppSetting().flush();
        }
    };

    private RadioButton mVolKeyOn;
    private RadioButton mVolKeyOff;

    public ReadSettingWidget(ReadActivity act) {
        super(act);
        // Inflated with a null parent, so attributes of the layout root that depend on a parent
        // are not applied.
        final View view = LayoutInflater.from(act.getApplicationContext()).inflate(R.layout.ft_reader_setting_dialog, null);
        setContentView(view);

        // Listeners are attached once here; the orientation and volume buttons are kept so
        // showAtLocation can check them.
        RadioGroup group = (RadioGroup) findViewInRoot(R.id.reader_setting_read_orientation);
        group.setOnCheckedChangeListener(mOriChangeListener);

        mOriLand = (RadioButton) findViewInRoot(R.id.reader_setting_read_landscape);
        mOriPort = (RadioButton) findViewInRoot(R.id.reader_setting_read_portait);
        mOriSensor = (RadioButton) findViewInRoot(R.id.reader_setting_read_sensor);

        group = (RadioGroup) findViewInRoot(R.id.reader_setting_dialog_middle_turnpage_animation_style);
        group.setOnCheckedChangeListener(mPageChangeListener);

        group = (RadioGroup) findViewInRoot(R.id.reader_setting_volume_key);
        group.setOnCheckedChangeListener(mVolKeyChangeListener);

        mVolKeyOn = (RadioButton) findViewInRoot(R.id.reader_setting_volume_key_open);
        mVolKeyOff = (RadioButton) findViewInRoot(R.id.reader_setting_volume_key_close);

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // In landscape the height is three fifths of the display height, divided first: 1080 / 5 *
        // 3 = 648, and 1079 gives 215 * 3 = 645.
        if( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            DisplayMetrics dm = new DisplayMetrics();
            height = (context.getResources().getDisplayMetrics().heightPixels / 5 * 3);
            setHeight(height);
        } else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Raised before any setChecked so the listeners above skip these programmatic changes.
        isInit = true;
        int orientation = XApp.getInstance().getAppSetting().getOrientation();

        if( orientation == ScreentOrientation.SCREEN_ORIENTATION_LANDSCAPE ) {
            mOriLand.setChecked(true);
        } else if( orientation == ScreentOrientation.SCREEN_ORIENTATION_SENSOR ) {
            mOriSensor.setChecked(true);
        } else {
            // Any stored value other than landscape or sensor shows as portrait.
            mOriPort.setChecked(true);
        }

        RadioButton overLap = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_overlap);
        RadioButton none = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_none);
        RadioButton slide = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_slide);
        RadioButton curl = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_curl);
        RadioButton vertical = (RadioButton) findViewInRoot(R.id.reader_setting_dialog_middle_turnpage_animation_style_cursor_vertical);

        FlipType type = XApp.getInstance().getAppSetting().getReadFlipType();
        if( type==FlipType.slide ) {
            slide.setChecked(true);
        } else if( type==FlipType.overLap ) {
            overLap.setChecked(true);
        } else if( type==FlipType.curl ) {
            curl.setChecked(true);
        } else if( type==FlipType.vertical ) {
            vertical.setChecked(true);
        } else {
            // Any stored flip type not listed, null included, checks the "none" button.
            none.setChecked(true);
        }

        if( XApp.getInstance().getAppSetting().isFilp_volume()){
            mVolKeyOn.setChecked(true);
        } else {
            mVolKeyOff.setChecked(true);
        }

        // Cleared before showing, so later taps by the user are saved.
        isInit = false;

        super.showAtLocation(parent, gravity, x, y);
    }

    public void destroy() {
        // Clears only the context; the radio listeners stay attached.
        context = null;
    }
}
