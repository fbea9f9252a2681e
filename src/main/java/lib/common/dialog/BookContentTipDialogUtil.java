/*
 * Holds a static helper for local-book tip dialogs, taking an activity, title, file name and
 * callback.
 */
package lib.common.dialog;

import android.app.Activity;

public class BookContentTipDialogUtil {
    //不支持的本地书籍格式提示框
    public static void showFormatUnsupportDialog(Activity context, String title, String fileName,
                                                 final Runnable runnable) {
    }
}
