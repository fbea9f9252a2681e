/*
 * Confirmation dialog built on BaseDialog with a title, a message and up to two buttons. The
 * newInstance overloads pack the texts, button count and highlight key into a Bundle through
 * buildArgs and pass it in with setParams. initViews later reads that Bundle back, from
 * BaseDialog's params or from saved state. A tap on either button reports LEFT or RIGHT to the
 * listener and then dismisses.
 */
package com.app.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milevia.reader.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private static final int HOPE_BTN_BG_SELECTOR = R.drawable.ft_base_dialog_button_bg_selector;
    private static final int HOPE_BTN_TXT_SELECTOR = R.color.ft_base_nx_dialog_button_color;

    private static final int DFT_BTN_BG_SELECTOR = R.drawable.ft_base_dialog_button_bg_selector;
    private static final int DFT_BTN_TXT_SELECTOR = R.color.ft_base_nx_dialog_button_color;

    /**
     * Which button was tapped, passed to ConfirmDialogClickListener.
     */
    public enum ConfirmDialogClickedBtn {
        LEFT, RIGHT
    }

    /**
     * Highlight choice, stored in the Bundle as its int key; initViews compares keys, not enum
     * constants.
     */
    public static enum HightLightingButtonType {

        NONE(0),
        ALL(2),
        RIGHT(1),
        LEFT(-1);

        private int mKey;

        private HightLightingButtonType(int key) {
            this.mKey = key;
        }

        public int getKey() {
            return mKey;
        }
    }

    public interface ConfirmDialogClickListener {
        public void onClicked(ConfirmDialogClickedBtn btn);
    }

    /**
     * Kept only on this instance, not in the Bundle; an instance the system recreates has no
     * listener, and its buttons only dismiss.
     */
    private ConfirmDialogClickListener mListener;

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_MSG = "key_msg";
    private static final String KEY_LEFT = "key_left";
    private static final String KEY_RIGHT = "key_right";
    private static final String KEY_HOPE = "key_hope";
    private static final String KEY_BTN_COUNT = "key_btn_count";
    private static final int DFT_BTN_COUNT = 2;

    protected static Bundle buildArgs(int btnCount, String title, String left, String right, CharSequence msg,
                                      HightLightingButtonType type) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_LEFT, left);
        args.putString(KEY_RIGHT, right);
        args.putCharSequence(KEY_MSG, msg);
        // A null type is stored as NONE's key, 0.
        args.putInt(KEY_HOPE, type == null ? HightLightingButtonType.NONE.getKey() : type.getKey());
        args.putInt(KEY_BTN_COUNT, btnCount);
        return args;
    }

    public static ConfirmDialog newInstance(String title, Context context, ConfirmDialogClickListener listener, CharSequence msg,
                                            HightLightingButtonType type) {
        // Passes null title and button texts, so initViews leaves those views with the text set in
        // the layout.
        return newInstance(title, context, listener, DFT_BTN_COUNT, null, null, null, msg, type);
    }

    public static ConfirmDialog newInstance(String title, Context context, ConfirmDialogClickListener listener, String titleText, String left,
                                            String right, CharSequence msg, HightLightingButtonType type) {
        return newInstance(title, context, listener, DFT_BTN_COUNT, titleText, left, right, msg, type);
    }

    public static ConfirmDialog newInstance(String title, Context context, ConfirmDialogClickListener listener, int btnCount, String txtTitle, String left,
                                            String right, CharSequence msg, HightLightingButtonType type) {
        ConfirmDialog frag = new ConfirmDialog();
        frag.setListener(listener);
        Bundle args = buildArgs(btnCount, txtTitle, left, right, msg, type);
        frag.setParams(args);
        return frag;
    }

    protected void setListener(ConfirmDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ft_alert_dialog_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // With no Bundle at all, the layout stays as inflated and neither button gets a click
        // listener.
        if (null == savedInstanceState) {
            return;
        }

        // title view
        TextView titleView = (TextView) findViewById(R.id.ft_alert_title_view);
        String title = savedInstanceState.getString(KEY_TITLE);
        // An empty or missing text leaves the layout's own text in place; the same rule holds for
        // the message and both buttons.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // msg view
        TextView msgView = (TextView) findViewById(R.id.alert_msg_view);
        CharSequence msg = savedInstanceState.getCharSequence(KEY_MSG);
        if (!TextUtils.isEmpty(msg)) {
            msgView.setText(msg);
        }

        // left button
        Button leftBtn = (Button) findViewById(R.id.alert_left_btn);
        String left = savedInstanceState.getString(KEY_LEFT);
        if (!TextUtils.isEmpty(left)) {
            leftBtn.setText(left);
        }
        leftBtn.setOnClickListener(this);

        // right button
        Button rightBtn = (Button) findViewById(R.id.alert_right_btn);
        String right = savedInstanceState.getString(KEY_RIGHT);
        if (!TextUtils.isEmpty(right)) {
            rightBtn.setText(right);
        }
        rightBtn.setOnClickListener(this);

        // A Bundle without a count falls back to two buttons; a count of 1 or less hides the left
        // button and the divider, leaving only the right one.
        int btnCount = savedInstanceState.getInt(KEY_BTN_COUNT, DFT_BTN_COUNT);

        View btnLine = findViewById(R.id.alert_btn_line);

        if (btnCount <= 1) {// 如果只有一个按钮
            leftBtn.setVisibility(View.GONE);
            btnLine.setVisibility(View.GONE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            btnLine.setVisibility(View.VISIBLE);
        }

        // Only RIGHT and LEFT set all to false; ALL, NONE and any unknown key leave it true. For
        // example NONE's key 0 matches no branch, so the right button gets the HOPE selectors.
        boolean all = true;
        int key = savedInstanceState.getInt(KEY_HOPE, HightLightingButtonType.NONE.getKey());
        if (HightLightingButtonType.ALL.getKey() == key) {
            all = true;
        } else if (HightLightingButtonType.RIGHT.getKey() == key) {
            all = false;
        } else if (HightLightingButtonType.LEFT.getKey() == key) {
            all = false;
        }

        if (all) {
            rightBtn.setBackgroundResource(HOPE_BTN_BG_SELECTOR);
            rightBtn.setTextColor(getResources().getColorStateList(HOPE_BTN_TXT_SELECTOR));
        } else {
            rightBtn.setBackgroundResource(DFT_BTN_BG_SELECTOR);
            rightBtn.setTextColor(getResources().getColorStateList(DFT_BTN_TXT_SELECTOR));
        }

        // The left button uses the default selectors whatever the key.
        leftBtn.setBackgroundResource(DFT_BTN_BG_SELECTOR);
        leftBtn.setTextColor(getResources().getColorStateList(DFT_BTN_TXT_SELECTOR));

    }

    @Override
    public void onClick(View v) {
        // Stays null for any other view id, and then the listener is not called.
        ConfirmDialogClickedBtn confirmDialogClickedBtn = null;
        if (v.getId() == R.id.alert_left_btn) {
            confirmDialogClickedBtn = ConfirmDialogClickedBtn.LEFT;
        } else if (v.getId() == R.id.alert_right_btn) {
            confirmDialogClickedBtn = ConfirmDialogClickedBtn.RIGHT;
        }

        // The listener runs before the dialog is dismissed.
        if (null != mListener && null != confirmDialogClickedBtn) {
            mListener.onClicked(confirmDialogClickedBtn);
        }
        // dismiss commits a fragment transaction, which can throw after the activity has saved its
        // state; such an error is printed and ignored.
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so the destroyed fragment no longer holds it.
        mListener = null;
    }
}
