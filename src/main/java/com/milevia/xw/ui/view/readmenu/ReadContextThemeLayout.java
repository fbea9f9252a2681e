/*
 * Builds the reading-appearance popup with font size and line spacing steppers, theme buttons, and
 * text and background color swatches that open a color picker. The constructor inflates the
 * layout, then initReadSettingView1 wires every control from the shared app setting object. Each
 * control writes back to that same object, flushes it, and asks the owning ReadActivity to repaint
 * or restyle if it is still alive. Steppers reach resetFontSize and resetRowpaddingSize through
 * small static runnables, theme buttons go through onClick using the theme value kept in each
 * view's tag, and the swatches go through showPickerColor, which snapshots the settings so a
 * cancel can restore them.
 */
package com.milevia.xw.ui.view.readmenu;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.base.rom.AndroidP;
import com.app.base.wr.WRRunnable;
import com.milevia.reader.R;
import com.milevia.reader.core.model.setting.ReadTheme;
import com.milevia.reader.core.model.setting.SettingInfoV1;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.colorpicker.ColorPickerDialog;
import com.milevia.widget.colorpicker.ColorPickerDialogListener;
import com.milevia.xw.ui.widget.FontSizeButton;

import org.greenrobot.eventbus.EventBus;

public class ReadContextThemeLayout extends ReadMenuBasePopupWindow implements View.OnClickListener {
    private Drawable mLightDrawable;
    private Drawable mNightDrawable;
    private TextView mValueView;
    private TextView mRowPadingValueView;
    private FontSizeButton mBtnIncrease;
    private FontSizeButton mBtnDecrease;
    private FontSizeButton mBtnPowPaddingIncrease;
    private FontSizeButton mBtnPowPaddingDecrease;
    private TextView mNightView;
    /**
     * Every theme button plus the night toggle, filled at the end of initReadSettingView1, so the
     * selection loops in init and onClick can update all of them together.
     */
    private View[] mCtrlArray;
    private View fontColorView;
    private View bgColorView;
    /**
     * Copy of the app setting taken each time the color picker opens; the cancel callback flushes
     * it and installs it as the app setting again, undoing the live color previews.
     */
    SettingInfoV1 settingBackup;
    private static final int DIALOG_ID = 100;

    public ReadContextThemeLayout(ReadActivity readActivity) {
        super(readActivity);
        // The inflated view goes through the overridden setContentView, which wraps it in the root
        // that findViewInRoot searches, so this must run before initReadSettingView1.
        setContentView(LayoutInflater.from(readActivity.getApplicationContext())
                .inflate(R.layout.ss_read_font_setting_1, null));
        initReadSettingView1();
    }

    private void initReadSettingView1() {
        fontColorView = findViewInRoot(R.id.v_text_color);
        bgColorView = findViewInRoot(R.id.v_bg_color);
        findViewInRoot(R.id.v_change_bg_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The color is read at click time rather than at init, so the picker starts from
                // the latest stored color, including one set by an earlier pick.
                SettingInfoV1 apps = XApp.getInstance().getAppSetting();
                showPickerColor(true, apps.getBgColor());
            }
        });

        findViewInRoot(R.id.v_change_txt_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingInfoV1 apps = XApp.getInstance().getAppSetting();
                showPickerColor(false, apps.getFontColor());
            }
        });
        SettingInfoV1 apps = XApp.getInstance().getAppSetting();
        fontColorView.setBackgroundColor(apps.getFontColor());
        bgColorView.setBackgroundColor(apps.getBgColor());


        // Both drawables are loaded once here and swapped onto the night toggle by
        // setNightViewStatus.
        mLightDrawable = context.getResources().getDrawable(R.drawable.ft_read_style_light_selector);
        mNightDrawable = context.getResources().getDrawable(R.drawable.ft_read_style_night_selector);

        mValueView = (TextView) findViewInRoot(R.id.txt_font_tip);
        mBtnIncrease = (FontSizeButton) findViewInRoot(R.id.txt_textsize_increase);
        mBtnDecrease = (FontSizeButton) findViewInRoot(R.id.txt_textsize_decrease);
        // Steps are one unit of the stored size while the label shows size/3, so the shown number
        // changes only every few presses: 45 shows 15, 46 and 47 still show 15, 48 shows 16.
        mBtnIncrease.setDoAction(new SetFontSizeRunnable(this, 1));
        mBtnDecrease.setDoAction(new SetFontSizeRunnable(this, -1));

        mRowPadingValueView = (TextView) findViewInRoot(R.id.txt_rowpadding_tip);
        mBtnPowPaddingIncrease = (FontSizeButton) findViewInRoot(R.id.txt_rowpadding_increase);
        mBtnPowPaddingDecrease = (FontSizeButton) findViewInRoot(R.id.txt_rowpadding_decrease);
        mBtnPowPaddingIncrease.setDoAction(new SetRowpaddingSizeRunnable(this, 1));
        mBtnPowPaddingDecrease.setDoAction(new SetRowpaddingSizeRunnable(this, -1));

        setFontSizeText(XApp.getInstance().getAppSetting().getFontSize());
        setRowpaddingSizeText(XApp.getInstance().getAppSetting().getLineSpace());

        View classicView = findViewInRoot(R.id.btn_classic);
        // The tag holds the theme's string value; onClick turns it back into a ReadThemeName with
        // toStyle, so each button's tag decides which theme it applies.
        classicView.setTag(ReadThemeName.CLASSIC.value());
        classicView.setOnClickListener(this);
        View eyeshieldView = findViewInRoot(R.id.btn_eyeshield);
        eyeshieldView.setTag(ReadThemeName.EYESHIELD.value());
        eyeshieldView.setOnClickListener(this);
        mNightView = (TextView) findViewInRoot(R.id.btn_night);
        mNightView.setTag(ReadThemeName.NIGHT.value());
        mNightView.setOnClickListener(this);
        View classicalView = findViewInRoot(R.id.btn_classical);
        classicalView.setTag(ReadThemeName.CLASSICAL.value());
        classicalView.setOnClickListener(this);
        View sereneView = findViewInRoot(R.id.btn_serene);
        sereneView.setTag(ReadThemeName.SERENE.value());
        sereneView.setOnClickListener(this);
        View btnParchment = findViewInRoot(R.id.btn_parchment);
        btnParchment.setOnClickListener(this);
        btnParchment.setTag(ReadThemeName.PARCHMENT.value());
        View btnGirl = findViewInRoot(R.id.btn_girl);
        btnGirl.setOnClickListener(this);
        btnGirl.setTag(ReadThemeName.GIRL.value());

        // The night toggle is placed last; its tag changes between NIGHT and NONE, which the
        // selection loops exclude from highlighting.
        mCtrlArray = new View[]{classicView, eyeshieldView, classicalView, sereneView, btnParchment, btnGirl, mNightView};

        // Spread the theme buttons evenly across the screen width
        ViewGroup vg = (ViewGroup) findViewInRoot(R.id.read_style_layout);
        // Worked example: a 1080-wide screen gives 1060 here; seven buttons measuring 100 each sum
        // to 700, so margin = (1060 - 700) / 8 = 45.
        int globalwidth = (XApp.getInstance().getScreenWidth() - 20);
        int childCount = vg.getChildCount();
        int itemAllwidth = 0;
        for (int index = 0; index < childCount; index++) {
            View view = vg.getChildAt(index);
            // A measure spec of 0 is UNSPECIFIED with size 0, so each child reports its natural
            // width, not one limited by the parent.
            view.measure(0, 0);
            itemAllwidth += view.getMeasuredWidth();
        }

        // Dividing by childCount + 1 gives a gap before every button and one after the last; if
        // the buttons are wider than the space, the margin comes out negative.
        int margin = (globalwidth - itemAllwidth) / (childCount + 1);
        for (int index = 0; index < childCount; index++) {
            View view = vg.getChildAt(index);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The cast assumes the children sit in a LinearLayout; fresh wrap-content params are
            // only made when a child has none.
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            params.leftMargin = margin;
            // Only the last child gets a right margin, which supplies the closing gap of the
            // childCount + 1 gaps.
            if (index == childCount - 1)
                params.rightMargin = margin;
            else
                params.rightMargin = 0;

            view.setLayoutParams(params);
        }

        vg = (ViewGroup) findViewInRoot(R.id.read_top_style_layout);
        // The top row gets the same margin as side padding so its edges line up with the first and
        // last theme buttons below.
        vg.setPadding(margin, vg.getPaddingTop(), margin, vg.getPaddingBottom());

        ReadThemeName style = XApp.getInstance().getAppSetting().getReadStyle();
        // Mark the button of the current theme as selected
        for (View v : mCtrlArray) {
            // The night toggle is never shown selected, because its tag is always NIGHT or NONE
            // and both are excluded here.
            v.setSelected(style.value().equals(v.getTag()) && !ReadThemeName.NIGHT.value().equals(v.getTag()) && !ReadThemeName.NONE.value().equals(v.getTag()));
        }
        setNightViewStatus(style);// 设置夜间白天切换

    }

    /**
     * Action run by the font size buttons; it reaches the layout through WRRunnable and does
     * nothing when getWRObj returns null, so a button firing after the layout is gone cannot touch
     * it.
     */
    private static class SetFontSizeRunnable extends WRRunnable<ReadContextThemeLayout> {
        int delta = 0;

        public SetFontSizeRunnable(ReadContextThemeLayout readFontSetting, int i) {
            super(readFontSetting);
            delta = i;
        }

        @Override
        public void run() {
            ReadContextThemeLayout w = getWRObj();
            if (w != null) {
                w.resetFontSize(delta);
            }
        }

    }

    private static class SetRowpaddingSizeRunnable extends WRRunnable<ReadContextThemeLayout> {
        int delta = 0;

        public SetRowpaddingSizeRunnable(ReadContextThemeLayout readFontSetting, int i) {
            super(readFontSetting);
            delta = i;
        }

        @Override
        public void run() {
            ReadContextThemeLayout w = getWRObj();
            if (w != null)
                w.resetRowpaddingSize(delta);
        }
    }

    private void resetFontSize(int delta) {
        // The stored bounds are floored to at least 15 and 210, so a stored maximum of 180 becomes
        // 210 and the size can still grow to 210. At the bound the method returns before writing,
        // relabeling or repainting; otherwise it steps and clamps.
        int curSize2 = XApp.getInstance().getAppSetting().getFontSize();
        int maxSize = XApp.getInstance().getAppSetting().getMaxFontSize();
        maxSize = maxSize < 210 ? 210 : maxSize;
        int minSize = XApp.getInstance().getAppSetting().getMinFontSize();
        minSize = minSize < 15 ? 15 : minSize;
        if (delta < 0 && curSize2 <= minSize)
            return;
        if (delta > 0 && curSize2 >= maxSize)
            return;
        curSize2 += delta;
        if (delta < 0) {
            if (curSize2 < minSize)
                curSize2 = minSize;
        } else if (delta > 0) {
            if (curSize2 > maxSize)
                curSize2 = maxSize;
        }
        // Order is label, stored value, flush to storage, then repaint so the page is redrawn with
        // the new persisted size.
        setFontSizeText(curSize2);
        XApp.getInstance().getAppSetting().setFontSize(curSize2);
        XApp.getInstance().getAppSetting().flush();

        // The activity may already be collected or destroyed while the popup still exists, so
        // repaint only runs on a live one.
        ReadActivity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && AndroidP.isActivityDestroyed(activity) == false)
            activity.repaintForcely();
    }

    /**
     * Line spacing uses a fixed range of 15 to 150 with exact-equality early returns; a stored
     * value outside the range is pulled back by the clamp, for example 10 stepped down gives 9 and
     * is raised to 15.
     */
    private void resetRowpaddingSize(int delta) {
        int curSize2 = XApp.getInstance().getAppSetting().getLineSpace();
        if (delta < 0 && curSize2 == 15)
            return;

        if (delta > 0 && curSize2 == 150)
            return;

        curSize2 += delta;
        if (delta < 0) {
            if (curSize2 < 15)
                curSize2 = 15;
        } else if (delta > 0) {
            if (curSize2 > 150)
                curSize2 = 150;
        }
        setRowpaddingSizeText(curSize2);
        XApp.getInstance().getAppSetting().setLineSpace(curSize2);
        XApp.getInstance().getAppSetting().flush();

        ReadActivity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && AndroidP.isActivityDestroyed(activity) == false)
            activity.repaintForcely();
    }

    private void setFontSizeText(int size) {
        // Integer division, so 45 and 47 both display "15".
        mValueView.setText(size / 3 + "");
    }

    private void setRowpaddingSizeText(int size) {
        mRowPadingValueView.setText(size / 3 + "");
    }

    /**
     * The toggle always offers the opposite of the current mode: in night mode it shows the
     * back-to-light text and icon and carries the NONE tag, so clicking it in onClick leaves night
     * mode; otherwise it carries NIGHT. Bounds are set first because setCompoundDrawables draws a
     * drawable with the bounds it already has.
     */
    private void setNightViewStatus(ReadThemeName style) {
        if (ReadThemeName.isNight(style)) {
            mNightView.setText(R.string.txt_back_light);
            mLightDrawable.setBounds(0, 0, mLightDrawable.getIntrinsicWidth(),
                    mLightDrawable.getIntrinsicHeight());
            mNightView.setCompoundDrawables(mLightDrawable, null, null, null);
            mNightView.setTag(ReadThemeName.NONE.value());
        } else {
            mNightView.setText(R.string.txt_back_night);
            mNightDrawable.setBounds(0, 0, mNightDrawable.getIntrinsicWidth(),
                    mNightDrawable.getIntrinsicHeight());
            mNightView.setCompoundDrawables(mNightDrawable, null, null, null);
            mNightView.setTag(ReadThemeName.NIGHT.value());
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public void destroy() {
        mCtrlArray = null;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag decides the new theme; for the night toggle that is NIGHT or NONE
        // depending on the current mode.
        ReadThemeName style = ReadThemeName.toStyle(v.getTag().toString());
        String strStyle = style.value();
        for (View art : mCtrlArray) {
            if (strStyle.equals(art.getTag()) && !ReadThemeName.NIGHT.value().equals(art.getTag())
                    && !ReadThemeName.NONE.value().equals(art.getTag()))
                art.setSelected(true);
            else
                art.setSelected(false);
        }

        // Read before setReadStyle overwrites it, so doChangeStyle below gets true when switching
        // either into or out of night mode.
        boolean isNightWasBlack = ReadThemeName.isNight(XApp.getInstance().getAppSetting().getReadStyle());
        XApp.getInstance().getAppSetting().setReadStyle(style);
        XApp.getInstance().getAppSetting().flush();
        onPopupShown();
        SettingInfoV1 apps = XApp.getInstance().getAppSetting();
        XApp.getInstance().getAppSetting().getReadStyle();
        ReadTheme.getReadTheme(style);
        // The swatches are refreshed after the style change from the same setting object, so they
        // show whatever colors it reports for the new theme.
        fontColorView.setBackgroundColor(apps.getFontColor());
        bgColorView.setBackgroundColor(apps.getBgColor());

        XApp.getInstance().setNightMode(ReadThemeName.isNight(style));
        // Posts a Message whose what is 272 on the default EventBus for its subscribers, after
        // night mode is updated.
        EventBus.getDefault().post(Message.obtain(null, 272));
        // Called after setReadStyle so the toggle's label, icon and tag match the newly chosen
        // theme.
        setNightViewStatus(style);
        ReadActivity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && AndroidP.isActivityDestroyed(activity) == false)
            activity.doChangeStyle(isNightWasBlack || ReadThemeName.isNight(style));
    }

    private void showPickerColor(final boolean isBgColor, int color) {
        // Snapshot before any preview changes, since onColorPicked writes colors into the live
        // setting while the dialog is open.
        settingBackup = XApp.getInstance().getAppSetting().clone();
        // Custom picker without presets or alpha slider, titled for background or text color by
        // isBgColor and shown on the activity from activityRef.
        ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false)
                .setDialogId(DIALOG_ID).setColor(color).setShowAlphaSlider(false).setDialogTitle(isBgColor ? R.string.hint_choose_bg_color : R.string.hint_choose_title_color).show(activityRef.get(), new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        // Colors were already written by onColorPicked; confirming only persists
                        // the live setting.
                        XApp.getInstance().getAppSetting().flush();
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }

                    @Override
                    public void onDialogCancelSelected(int dialogId) {
                        // Cancel persists the snapshot, makes it the app setting again, resets
                        // both swatches and asks the activity to reapply the background color.
                        settingBackup.flush();
                        XApp.getInstance().setSettingInfo(settingBackup);
                        bgColorView.setBackgroundColor(settingBackup.getBgColor());
                        fontColorView.setBackgroundColor(settingBackup.getFontColor());
                        ReadActivity activity = activityRef != null ? activityRef.get() : null;
                        if (activity != null && AndroidP.isActivityDestroyed(activity) == false) {
                            if (activity != null && AndroidP.isActivityDestroyed(activity) == false)
                                activity.setThemeBgColor();
                        }
                    }

                    @Override
                    public void onColorPicked(int pickedColor) {
                        // Background picks clear the background picture path to an empty string,
                        // store the color and call setThemeBgColor; text color picks store the
                        // color and repaint. Neither branch flushes, so storage is only updated by
                        // onColorSelected or by cancel.
                        if (isBgColor) {
                            SettingInfoV1 apps = XApp.getInstance().getAppSetting();
                            bgColorView.setBackgroundColor(pickedColor);
                            apps.setBgPicPath("");
                            apps.setBgColor(pickedColor);
                            ReadActivity activity = activityRef != null ? activityRef.get() : null;
                            if (activity != null && AndroidP.isActivityDestroyed(activity) == false) {
                                if (activity != null && AndroidP.isActivityDestroyed(activity) == false)
                                    activity.setThemeBgColor();
                            }
                        } else {
                            XApp.getInstance().getAppSetting().setFontColor(pickedColor);
                            fontColorView.setBackgroundColor(pickedColor);
                            ReadActivity activity = activityRef != null ? activityRef.get() : null;
                            if (activity != null && AndroidP.isActivityDestroyed(activity) == false)
                                activity.repaintForcely();
                        }
                    }
                });

    }

}
