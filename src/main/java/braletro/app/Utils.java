package braletro.app;

import android.os.SystemClock;

import com.app.base.utils.ListUtil;

/**
 * ListUtil.randList (in-place shuffle) plus a tap debounce.
 */
public class Utils extends ListUtil {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the previous call, so a rapid repeat tap can be
     * dropped.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
