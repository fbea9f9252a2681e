/*
 * Shows and hides the soft keyboard through the system InputMethodManager. Each method does
 * nothing if the service is null.
 */
package lib.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 用于打开和关闭输入法键盘的工具类
 */
public class KeyBoardUtil {
    /**
     * 打开输入法
     */
    public static void openKeyboard(Context ctx) {
        InputMethodManager hty = (InputMethodManager) ctx.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(null != hty) {
            // toggleSoftInput flips the current state, so calling it while the keyboard is already
            // up can hide the keyboard.
            hty.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 关闭输入法
     */
    public static void closeKeyboard(EditText mEditText, Context mContext) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if(null != imm) {
                // Hides by the window token of the given EditText, so that view must be attached
                // to a window for the token to be set.
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
    }
}
