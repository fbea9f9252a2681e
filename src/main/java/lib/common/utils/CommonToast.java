package lib.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import lib.common.widget.XMViewUtil;

/**
 * Shows short or long toast messages from any thread through one reused Toast. Each showToast call
 * stores the message and duration in static fields and posts showRunnable to the main looper. The
 * runnable builds the Toast and its TextView on first use and then shows whatever message is
 * stored at the time it runs. Two calls made before the runnable runs therefore both display the
 * last message.
 */
public class CommonToast {

	private static Toast sToast;
	private static boolean showLong;
	private static CharSequence sMsg;
    /**
     * Bound to the main looper so the Toast is created and shown on the UI thread whatever thread
     * calls showToast.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private static TextView mToastTxtView;

	public static void showToastForLongTime(Context context, CharSequence text) {
		showToast(context, text, true);
	}

	public static void showToast(Context context, CharSequence text) {
		showToast(context, text, false);
	}

	public static void showToast(int resId) {
		showToast(XApp.getInstance(), XApp.getInstance().getResources().getString(resId));
	}
	public static void showToast(String text) {
		showToast(XApp.getInstance(), text);
	}
	/**
	 * Displays CharSequence contents toast
	 *
	 * @param msg
	 */
	public static void showToast(CharSequence msg, boolean isLong) {
		sMsg = msg;
		showLong = isLong;
		sHandler.post(showRunnable);
	}

	/**
	 * Displays CharSequence contents toast
	 *
	 * @param msg
	 */
	public static void showToast(Context context, CharSequence msg,
                                 boolean isLong) {
		// The context argument is unused; the runnable always uses the application instance.
		sMsg = msg;
		showLong = isLong;
		sHandler.post(showRunnable);
	}

    private static Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            if(null == sToast){
                sToast = new Toast(XApp.getInstance());
                mToastTxtView = (TextView) LayoutInflater.from(XApp.getInstance()).inflate(R.layout.ss_common_toast_layout, null);
                // The text width is capped at 80% of the screen, e.g. 1080 px wide gives a maximum
                // of 864 px.
                mToastTxtView.setMaxWidth(Math.round(XApp.getInstance().getScreenWidth() * 0.8f));
                sToast.setView(mToastTxtView);
                sToast.setGravity(Gravity.CENTER, 0, 0);
            }

            if(XApp.getInstance().isNightMode()){
                mToastTxtView.setTextColor(0xFFEEEEEE);
            }else{
                mToastTxtView.setTextColor(0xFFEEEEEE);
            }

            // Plain Strings go through XMViewUtil.setText, while other CharSequences such as
            // spanned text are set directly.
            if(sMsg instanceof String){
                XMViewUtil.setText(mToastTxtView,(String)sMsg);
            }else{
                mToastTxtView.setText(sMsg);
            }
            sToast.setDuration(showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            try {
                sToast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	/**
	 * Has no effect until the first toast has been built by showRunnable.
	 */
	public static void cancel() {
		if (sToast != null) {
			sToast.cancel();
		}
	}
}
