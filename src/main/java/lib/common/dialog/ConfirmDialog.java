/*
 * Provides a two-button confirmation dialog on top of BaseDialog. newInstance gets an instance
 * from DialogFactory by tag and stores the click listener. It packs the title, button texts,
 * message, button count and highlight key into the params bundle, which bindViews later reads into
 * the layout. A click on either button reports LEFT or RIGHT to the listener, then dismisses the
 * dialog if it is still marked as showing.
 */
package lib.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivex.reader.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_LEFT = "key_left";
    private static final String KEY_RIGHT = "key_right";
    private static final String KEY_MSG = "key_msg";
    private static final String KEY_HOPE = "key_hope";
    private static final String KEY_BTN_COUNT = "key_btn_count";

    /**
     * Used when the bundle has no count; 2 shows both buttons.
     */
    private static final int DFT_BTN_COUNT = 2;//默认两个按钮
    private static final int DFT_BTN_BG_SELECTOR = R.drawable.ss_base_dialog_button_bg_selector;
    private static final int DFT_BTN_TXT_SELECTOR = R.color.ft_base_nx_dialog_button_color;

    private static final int HOPE_BTN_BG_SELECTOR = R.drawable.ss_base_dialog_button_bg_selector;
    private static final int HOPE_BTN_TXT_SELECTOR = R.color.ft_base_nx_dialog_button_color;

    private ConfirmDialogClickListener mListener;

    /**
     * Keys stored in the bundle are NONE 0, RIGHT 1, LEFT -1 and ALL 2; bindViews compares the
     * stored int against these keys.
     */
    public enum HightLightingButtonType {
        NONE(0), ALL(2), RIGHT(1), LEFT(-1);
        private int mKey;

        HightLightingButtonType(int key) {
            this.mKey = key;
        }

        public int getKey() {
            return mKey;
        }
    }

    public enum ConfirmDialogClickedBtn {
        LEFT, RIGHT
    }

    public interface ConfirmDialogClickListener {
        void onClicked(ConfirmDialogClickedBtn which);
    }

    public static ConfirmDialog newInstance(String tag, Context context,
                                            ConfirmDialogClickListener listener,
                                            CharSequence message, HightLightingButtonType hightLightingButtonType) {

        // With no title or button texts, the layout's own texts stay, since bindViews overrides
        // only non-empty values.
        return newInstance(tag, context, listener, 2, null, null, null, message, hightLightingButtonType);
    }

    public static ConfirmDialog newInstance(String tag, Context context,
                                            ConfirmDialogClickListener listener,
                                            String title, String left, String right,
                                            CharSequence message, HightLightingButtonType hightLightingButtonType) {
        return newInstance(tag, context, listener, 2, title, left, right, message, hightLightingButtonType);
    }

    public static ConfirmDialog newInstance(String tag, Context context,
                                            ConfirmDialogClickListener listener,
                                            int btnCount, String title, String left, String right,
                                            CharSequence message, HightLightingButtonType hightLightingButtonType) {

        // The cast requires DialogFactory to return a ConfirmDialog for this class.
        ConfirmDialog dialog = (ConfirmDialog) DialogFactory.getDialog(tag, context,
                ConfirmDialog.class);
        dialog.setListener(listener);
        dialog.setParams(buildArguments(btnCount, title, left, right, message, hightLightingButtonType));
        return dialog;
    }

    /**
     * A null highlight type is stored as NONE's key 0. For example, RIGHT stores 1, which
     * bindViews matches to the right-button branch.
     */
    protected static Bundle buildArguments(int btnCount, String title, String left, String right,
                                           CharSequence message,
                                           HightLightingButtonType hightLightingButtonType) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_LEFT, left);
        bundle.putString(KEY_RIGHT, right);
        bundle.putCharSequence(KEY_MSG, message);
        bundle.putInt(KEY_HOPE, hightLightingButtonType == null ?
                HightLightingButtonType.NONE.getKey() : hightLightingButtonType.getKey());
        bundle.putInt(KEY_BTN_COUNT, btnCount);
        return bundle;
    }

    protected void setListener(ConfirmDialogClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void bindViews(Bundle params) {
        // With no bundle, every view stays as inflated and no click listeners are set.
        if (params == null) {
            return;
        }
        TextView title = (TextView) findViewById(R.id.ft_alert_title_view);
        String t = params.getString(KEY_TITLE);
        // A null or empty value keeps the text from the layout; the message and both buttons
        // follow the same rule.
        if (!TextUtils.isEmpty(t)) {
            title.setText(t);
        }
        TextView tvMsg = (TextView) findViewById(R.id.alert_msg_view);
        CharSequence msg = params.getCharSequence(KEY_MSG);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }
        Button btnLeft = (Button) findViewById(R.id.alert_left_btn);
        String leftTxt = params.getString(KEY_LEFT);
        if (!TextUtils.isEmpty(leftTxt)) {
            btnLeft.setText(leftTxt);
        }
        btnLeft.setOnClickListener(this);

        Button btnRight = (Button) findViewById(R.id.alert_right_btn);
        String rightTxt = params.getString(KEY_RIGHT);
        if (!TextUtils.isEmpty(rightTxt)) {
            btnRight.setText(rightTxt);
        }
        btnRight.setOnClickListener(this);

        // A count of 1 or less hides the left button and the divider, leaving only the right
        // button; any larger count shows both.
        int btnCount = params.getInt(KEY_BTN_COUNT, DFT_BTN_COUNT);
        View lineView = findViewById(R.id.alert_btn_line);
        if (btnCount <= 1) {
            btnLeft.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);// 分割线
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }

        int hope = params.getInt(KEY_HOPE, HightLightingButtonType.NONE.getKey());
        // ALL or RIGHT takes the first branch; the left button is handled the same way below, with
        // ALL or LEFT.
        if (HightLightingButtonType.ALL.getKey() == hope ||
                HightLightingButtonType.RIGHT.getKey() == hope) {
            btnRight.setBackgroundResource(R.drawable.ss_base_dialog_button_bg_selector);
            btnRight.setTextColor(getResources().getColorStateList(R.color.ft_base_nx_dialog_button_color));
        } else {
            btnRight.setBackgroundResource(R.drawable.ss_base_dialog_button_bg_selector);
            btnRight.setTextColor(getResources().getColorStateList(R.color.ft_base_nx_dialog_button_color));
        }
        if (HightLightingButtonType.ALL.getKey() == hope ||
                HightLightingButtonType.LEFT.getKey() == hope) {
            btnLeft.setBackgroundResource(R.drawable.ss_base_dialog_button_bg_selector);
            btnLeft.setTextColor(getResources().getColorStateList(R.color.ft_base_nx_dialog_button_color));
        } else {
            btnLeft.setBackgroundResource(R.drawable.ss_base_dialog_button_bg_selector);
            btnLeft.setTextColor(getResources().getColorStateList(R.color.ft_base_nx_dialog_button_color));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so the destroyed dialog holds no reference to the caller.
        mListener = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ss_alert_dialog_layout;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons leave type null, so no callback fires, but the dialog
        // still dismisses.
        ConfirmDialogClickedBtn type = null;
        if (v.getId() == R.id.alert_left_btn) {
            type = ConfirmDialogClickedBtn.LEFT;
        } else if (v.getId() == R.id.alert_right_btn) {
            type = ConfirmDialogClickedBtn.RIGHT;
        }

        if (mListener != null && type != null) {
            mListener.onClicked(type);
        }
        // The listener runs before dismissal; the isShowing check skips a dialog already closed,
        // and any failure in dismiss is only printed.
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
