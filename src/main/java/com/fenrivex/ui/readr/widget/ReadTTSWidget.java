/*
 * A popup of text-to-speech controls: step buttons for speed and PICH, a radio group for the voice
 * role, and a close button. The values are kept by the activity: each step reads the current
 * value, moves it by one within 0 to 15, writes it back and updates its label. showAtLocation
 * fills the labels and the role radio from the activity while isInit stops the role listener from
 * acting. Picking a role or closing stops or updates the activity and closes its pop dialog.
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

public class ReadTTSWidget extends ReadMenuBasePopupWindow implements View.OnClickListener {

    private TextView mSpeedValueView;
    private Button mBtnSpeedIncrease;
    private Button mBtnSpeedDecrease;

    private TextView mPICHValueView;
    private Button mBtnPICHIncrease;
    private Button mBtnPICHDecrease;
    private Button mBtnCloseTTS;
    /**
     * True only while showAtLocation checks the role radio, so the role listener does not save a
     * role or close the dialog during that setup.
     */
    private boolean isInit = false;

    /**
     * Inflates the layout with the application context and no parent. The close button and all
     * four step buttons go to onClick, and the role group goes to mPageChangeListener.
     */
    public ReadTTSWidget(BookReadActivity readActivity) {
        super(readActivity);
        setContentView(LayoutInflater.from(readActivity.getApplicationContext()).inflate(
                R.layout.ft_read_menu_tts, null));
        mSpeedValueView = (TextView) findChildView(R.id.txt_font_tip);
        mBtnSpeedIncrease = (Button) findChildView(R.id.txt_speak_speed_add);
        mBtnSpeedDecrease = (Button) findChildView(R.id.txt_speak_speed_sub);

        mPICHValueView = (TextView) findChildView(R.id.txt_pich_tip);
        mBtnPICHIncrease = (Button) findChildView(R.id.txt_pich_speed_add);
        mBtnPICHDecrease = (Button) findChildView(R.id.txt_pich_speed_sub);
        mBtnCloseTTS = (Button) findChildView(R.id.txt_close_tts);
        mBtnCloseTTS.setOnClickListener(this);
        mBtnSpeedDecrease.setOnClickListener(this);
        mBtnSpeedIncrease.setOnClickListener(this);
        mBtnPICHIncrease.setOnClickListener(this);
        mBtnPICHDecrease.setOnClickListener(this);
        ((RadioGroup) findChildView(R.id.tts_role_gp)).setOnCheckedChangeListener(mPageChangeListener);

    }

    /**
     * The label is the resource string followed by the number, for example the prefix plus "7".
     */
    private void setSpeakSpeed(int speed) {
        mSpeedValueView.setText(XApp.getInstance().getApplicationContext().getResources()
                .getString(R.string.str_speak_speed) + speed);
    }

    private void setPichVal(int speed) {
        mPICHValueView.setText(XApp.getInstance().getApplicationContext().getResources()
                .getString(R.string.str_speak_pich) + speed);
    }

    /**
     * Every branch gets the activity again and does nothing if it is gone or finishing.
     */
    @Override
    public void onClick(View v) {
        BookReadActivity readActivity;
        switch (v.getId()) {
        case R.id.txt_pich_speed_sub:
            readActivity = (null == activityRef) ? null : activityRef.get();
            if (null != readActivity && !readActivity.isFinishing()) {
                int picth = readActivity.getTTSSPICH();
                picth--;
                // Lower bound: 0 minus one gives -1, which is raised back to 0.
                if (picth < 0) {
                    picth = 0;
                }
                readActivity.setTTSPICH(picth);
                setPichVal(picth);
            }
            break;
        case R.id.txt_pich_speed_add:
            readActivity = (null == activityRef) ? null : activityRef.get();
            if (null != readActivity && !readActivity.isFinishing()) {
                int picth = readActivity.getTTSSPICH();
                picth++;
                // Upper bound: 15 plus one gives 16, which is lowered back to 15.
                if (picth >= 15) {
                    picth = 15;
                }
                readActivity.setTTSPICH(picth);
                setPichVal(picth);
            }
            break;
        case R.id.txt_speak_speed_sub:
            readActivity = (null == activityRef) ? null : activityRef.get();
            if (null != readActivity && !readActivity.isFinishing()) {
                int speed = readActivity.getTTSSpeed();
                speed--;
                if (speed < 0) {
                    speed = 0;
                }
                readActivity.setTTSSpeed(speed);
                setSpeakSpeed(speed);
            }
            break;
        case R.id.txt_speak_speed_add:
            readActivity = (null == activityRef) ? null : activityRef.get();
            if (null != readActivity && !readActivity.isFinishing()) {
                int speed = readActivity.getTTSSpeed();
                speed++;
                if (speed >= 15) {
                    speed = 15;
                }
                readActivity.setTTSSpeed(speed);
                setSpeakSpeed(speed);
            }
            break;
        // Stops speech before closing the activity's pop dialog.
        case R.id.txt_close_tts:
            readActivity = (null == activityRef) ? null : activityRef.get();
            if (null != readActivity && !readActivity.isFinishing()) {
                readActivity.stopTTS();
                readActivity.closePopDialog();
            }
            break;

        default:
            break;
        }

    }

    /**
     * When there is no live activity, the popup is still shown, with whatever labels and role it
     * showed before.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        BookReadActivity readActivity = (null == activityRef) ? null : activityRef.get();
        if (null != readActivity && !readActivity.isFinishing()) {
            setSpeakSpeed(readActivity.getTTSSpeed());
            setPichVal(readActivity.getTTSSPICH());
            final int roleID = readActivity.getRoleId();
            isInit = true;
            // Role 1 checks boy, 3 checks xiaoyao, 4 checks yaya, and any other value checks girl.
            if (roleID == 1) {
                ((RadioButton) findChildView(R.id.txt_boy)).setChecked(true);
            } else if (roleID == 3) {
                ((RadioButton) findChildView(R.id.txt_xiaoyao)).setChecked(true);
            } else if (roleID == 4) {
                ((RadioButton) findChildView(R.id.txt_yaya)).setChecked(true);
            } else {
                ((RadioButton) findChildView(R.id.txt_girl)).setChecked(true);
            }
            isInit = false;
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The reverse of the mapping in showAtLocation: girl and any unmatched id save role 0. A live
     * activity gets the new role and then closes its pop dialog.
     */
    private RadioGroup.OnCheckedChangeListener mPageChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isInit) {
                return;
            }
            int roleID = 0;
            switch (checkedId) {
            case R.id.txt_boy:
                roleID = 1;
                break;
            case R.id.txt_girl:
                roleID = 0;
                break;
            case R.id.txt_xiaoyao:
                roleID = 3;
                break;
            case R.id.txt_yaya:
                roleID = 4;
                break;
            }
            final BookReadActivity readActivity = (null == activityRef) ? null : activityRef.get();
            if (null != readActivity && !readActivity.isFinishing()) {
                readActivity.setTTSRoleId(roleID);
                readActivity.closePopDialog();
            }
        }
    };

}
