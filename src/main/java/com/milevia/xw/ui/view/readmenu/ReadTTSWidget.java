/*
 * Popup that controls text-to-speech in the ReadActivity. It has stepper buttons for speed and
 * pitch, a close button and a radio group for the speaking role. Each step reads the current value
 * from the activity, moves it by one within 0..15, writes it back and redraws the label as a
 * localized prefix plus the number. A role choice sets the role id on the activity and closes the
 * popup. showAtLocation refreshes both labels and checks the role button for the activity's
 * current role while isInit suppresses the listener.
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

public class ReadTTSWidget extends ReadMenuBasePopupWindow implements View.OnClickListener {

    private TextView mSpeedValueView;
    private TextView mPICHValueView;

    private Button mBtnSpeedDecrease;
    private Button mBtnSpeedIncrease;

    private Button mBtnPICHDecrease;
    private Button mBtnPICHIncrease;

    private Button mBtnCloseTTS;

    /**
     * Set only while showAtLocation checks the role button, so that check neither changes the role
     * nor closes the popup.
     */
    private boolean isInit = false;

    private RadioGroup.OnCheckedChangeListener mPageChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if( isInit ){
                return;
            }
            // Any button not matched below gives 0; showAtLocation maps 0, like any unknown role,
            // back to txt_girl.
            int type = 0;
            switch( checkedId ){
            case R.id.txt_boy:
                type = 1;
                break;
            case R.id.txt_xiaoyao:
                type = 3;
                break;
            case R.id.txt_yaya:
                type = 4;
                break;
            default:
                break;
            }

            {
                ReadActivity activity = null;
                if( activityRef != null ){
                    activity = activityRef.get();
                }
                if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                    // The role is applied and the popup closed only when the activity is alive;
                    // otherwise the choice is dropped.
                    activity.setTTSRoleId(type);
                    activity.closePopDialog();
                }
            }
        }
    };

    public ReadTTSWidget(ReadActivity act) {
        super(act);
        final View view = LayoutInflater.from(act.getApplicationContext())
                .inflate(R.layout.ft_read_menu_tts, null);
        setContentView(view);

        mSpeedValueView = (TextView) findViewInRoot(R.id.txt_font_tip);
        mBtnSpeedIncrease = (Button) findViewInRoot(R.id.txt_speak_speed_add);
        mBtnSpeedDecrease = (Button) findViewInRoot(R.id.txt_speak_speed_sub);

        mPICHValueView = (TextView) findViewInRoot(R.id.txt_pich_tip);
        mBtnPICHIncrease = (Button) findViewInRoot(R.id.txt_pich_speed_add);
        mBtnPICHDecrease = (Button) findViewInRoot(R.id.txt_pich_speed_sub);

        mBtnCloseTTS = (Button) findViewInRoot(R.id.txt_close_tts);
        mBtnCloseTTS.setOnClickListener(this);

        mBtnSpeedDecrease.setOnClickListener(this);
        mBtnSpeedIncrease.setOnClickListener(this);

        mBtnPICHIncrease.setOnClickListener(this);
        mBtnPICHDecrease.setOnClickListener(this);

        RadioGroup group = (RadioGroup) findViewInRoot(R.id.tts_role_gp);
        group.setOnCheckedChangeListener(mPageChangeListener);
    }

    private void setPichVal(int speed) {
        String speedStr = XApp.getInstance().getApplicationContext()
                .getResources().getString(R.string.str_speak_pich);
        // The label is the resource string followed by the number, for example the prefix then
        // "7".
        mPICHValueView.setText(speedStr + speed);
    }

    private void setSpeakSpeed(int speed) {
        String speedStr = XApp.getInstance().getApplicationContext()
                .getResources().getString(R.string.str_speak_speed);
        mSpeedValueView.setText(speedStr + speed);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_pich_speed_sub) {
            ReadActivity activity = null;
            if( activityRef != null ){
                activity = activityRef.get();
            }
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                int pich = activity.getTTSSPICH() - 1;
                // Stepping down from 0 gives -1, which is clamped back to 0.
                pich = pich < 0 ? 0 : pich;
                activity.setTTSPICH(pich);

                setPichVal(pich);
            }
        } else if (id == R.id.txt_pich_speed_add) {
            ReadActivity activity = null;
            if( activityRef != null ){
                activity = activityRef.get();
            }
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                int pich = activity.getTTSSPICH() + 1;
                // Stepping up from 15 gives 16, which is capped at 15.
                pich = pich < 15 ? pich : 15;
                activity.setTTSPICH(pich);

                setPichVal(pich);
            }
        } else if (id == R.id.txt_speak_speed_sub) {
            ReadActivity activity = null;
            if( activityRef != null ){
                activity = activityRef.get();
            }
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                int speed = activity.getTTSSpeed() - 1;
                // Speed uses the same 0 lower bound as pitch.
                speed = speed < 0 ? 0 : speed;
                activity.setTTSSpeed(speed);

                setSpeakSpeed(speed);
            }
        } else if (id == R.id.txt_speak_speed_add) {
            ReadActivity activity = null;
            if( activityRef != null ){
                activity = activityRef.get();
            }
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                int speed = activity.getTTSSpeed() + 1;
                // Speed uses the same 15 upper bound as pitch.
                speed = speed < 15 ? speed
                        : 15;
                activity.setTTSSpeed(speed);

                setSpeakSpeed(speed);
            }
        } else if (R.id.txt_close_tts == id) {
            ReadActivity activity = null;
            if( activityRef != null ){
                activity = activityRef.get();
            }
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                // Speech is stopped before the popup is closed.
                activity.stopTTS();
                activity.closePopDialog();
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        ReadActivity activity = null;
        if( activityRef != null ){
            activity = activityRef.get();
        }
        if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
            int speed = activity.getTTSSpeed();
            setSpeakSpeed(speed);

            int pich = activity.getTTSSPICH();
            setPichVal( pich );

            int roleId = activity.getRoleId();

            // Raised only around the role check; the label updates above cause no listener calls.
            isInit = true;

            if( roleId == 1) {
                RadioButton button = (RadioButton) findViewInRoot(R.id.txt_boy);
                button.setChecked(true);
            } else if( roleId == 3 ){
                RadioButton button = (RadioButton) findViewInRoot(R.id.txt_xiaoyao);
                button.setChecked(true);
            } else if( roleId == 4 ){
                RadioButton button = (RadioButton) findViewInRoot(R.id.txt_yaya);
                button.setChecked(true);
            } else {
                RadioButton button = (RadioButton) findViewInRoot(R.id.txt_girl);
                button.setChecked(true);
            }

            isInit = false;
        }

        // Shown even when the activity is gone, with labels and role left from the last show.
        super.showAtLocation( parent, gravity, x, y);
    }

}
