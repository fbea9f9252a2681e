package lib.common.widget;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import lib.common.utils.AppSettings;
import lib.common.utils.ContentUtils;

/**
 * Text for this version's views, in traditional characters while its translation mode is on
 * (the same rules as com.milevia.widget.XMViewUtil, read from this version's settings).
 */
public class XMViewUtil {

    public static String localeString(String text) {
        if (AppSettings.getInstance().isTransLanMode()) {
            return ContentUtils.s2t(text);
        }
        return text;
    }

    /**
     * Null or empty text keeps the view's current text; a null view is a no-op.
     */
    public static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text) || view == null) return;
        view.setText(localeString(text));
    }

    /**
     * Styled text is shown as it is; null or empty text keeps the view's current text.
     */
    public static void setText(TextView view, Spanned text) {
        if (TextUtils.isEmpty(text) || view == null) return;
        view.setText(text);
    }
}
