/*
 * A popup for auto-read controls: a speed label with plus and minus buttons, a button that stops
 * auto-reading, and a radio group choosing between two animation types. Speed and animation type
 * are read from and written to AppSettings. Speed changes are also pushed to the ReadActivity in
 * activityRef while it is still alive. showAtLocation syncs the radio group from the saved type,
 * with isInit set so the listener does not write the value back while doing so.
 */
package com.milevia.xw.ui.view.readmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.base.rom.AndroidP;
import com.milevia.reader.R;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;

public class ReadAutoReadWidget extends ReadMenuBasePopupWindow implements
        View.OnClickListener {

    private TextView mValueView;
    private Button mBtnIncrease;
    private Button mBtnDecrease;
    private Button mBtnCloseTTS;

    public ReadAutoReadWidget(ReadActivity context) {
        super(context);
        View content = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.ss_read_menu_autor_read, null);
        setContentView(content);
        mValueView = (TextView) findViewInRoot(R.id.txt_font_tip);
        mBtnIncrease = (Button) findViewInRoot(R.id.txt_speak_speed_add);
        mBtnDecrease = (Button) findViewInRoot(R.id.txt_speak_speed_sub);
        mBtnCloseTTS = (Button) findViewInRoot(R.id.txt_close_tts);
        mBtnCloseTTS.setOnClickListener(this);
        mBtnDecrease.setOnClickListener(this);
        mBtnIncrease.setOnClickListener(this);

        RadioGroup group = (RadioGroup) findViewInRoot(R.id.reader_auto_animation_mode);
        group.setOnCheckedChangeListener(mPageChangeListener);

        // The label starts from the saved speed.
        setSpeed(AppSettings.getInstance().getAutoReadSpeed());
    }

    private void setSpeed(int speed) {
        String hint = XApp.getInstance().getApplicationContext().getResources().getString(
                R.string.hint_read_speed) + (speed / 5);
        mValueView.setText(hint);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_speak_speed_sub) {
            int speed = AppSettings.getInstance().getAutoReadSpeed();
            // Decrease reads the saved speed, not the label, subtracts 5 and floors the result at
            // 5; e.g. 7 gives 2, raised to 5. The result is shown, saved and applied to a live
            // activity.
            speed -= 5;
            if (speed < 5)
                speed = 5;

            setSpeed(speed);
            AppSettings.getInstance().saveAutoReadSpeed(speed);
            ReadActivity a = activityRef != null ? activityRef.get() : null;
            if (a != null && !AndroidP.isActivityDestroyed(a)) {
                a.setAutoReadSpeed(speed);
            }
        } else if (id == R.id.txt_speak_speed_add) {
            int speed = AppSettings.getInstance().getAutoReadSpeed();
            // Increase adds 5 and caps the result at 100, e.g. 98 becomes 100.
            speed += 5;
            if (speed > 100)
                speed = 100;

            setSpeed(speed);
            AppSettings.getInstance().saveAutoReadSpeed(speed);
            ReadActivity a = activityRef != null ? activityRef.get() : null;
            if (a != null && !AndroidP.isActivityDestroyed(a)) {
                a.setAutoReadSpeed(speed);
            }
        } else if (id == R.id.txt_close_tts) {
            ReadActivity a = activityRef != null ? activityRef.get() : null;
            // The popup is dismissed only when the activity is still alive.
            if (a != null && !AndroidP.isActivityDestroyed(a)) {
                dismiss();
                a.stopAutoRead();
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        RadioButton anim1 = (RadioButton) findViewInRoot(R.id.reader_animation_1);
        RadioButton anim2 = (RadioButton) findViewInRoot(R.id.reader_animation_2);

        // setChecked fires the group listener; isInit makes it return early, so opening the popup
        // does not rewrite the saved type.
        isInit = true;
        // Type 0 checks the first button, and any other stored value checks the second.
        if (AppSettings.getInstance().getAutoReadAnimationType() == 0) {
            anim1.setChecked(true);
        } else {
            anim2.setChecked(true);
        }
        isInit = false;
        super.showAtLocation(parent, gravity, x, y);
    }

    private boolean isInit = false;

    /**
     * Field initializers run before the constructor body, so this listener is already built when
     * the constructor registers it.
     */
    private android.widget.RadioGroup.OnCheckedChangeListener mPageChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) {
                return;
            }

            // A checked id outside the two buttons falls through and saves 0.
            int newType = 0;
            switch (checkedId) {
                case R.id.reader_animation_1:
                    newType = 0;
                    break;
                case R.id.reader_animation_2:
                    newType = 1;
                    break;
            }
            AppSettings.getInstance().saveAutoReadAnimationType(newType);
        }
    };
}
