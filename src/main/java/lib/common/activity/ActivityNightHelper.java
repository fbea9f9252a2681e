/*
 * Dims an activity for night mode by laying a full-screen overlay view over its window through the
 * WindowManager. Each helper adds itself to the static sHelpers list when built and leaves it in
 * onDestroy, so the list keeps creation order. changePreAlpha uses that order to reach the screen
 * beneath. onResume adds or removes the overlay to match XApp's night flag, and mAddedNight
 * records whether the view is attached, so every update or removal is skipped when it is not.
 * onDestroy must be called, or the static list keeps the helper and its activity.
 */
package lib.common.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

import java.util.ArrayList;
import java.util.List;

public class ActivityNightHelper {
    /**
     * True only between addView and removeView, and it guards every call that needs the overlay
     * attached.
     */
    private boolean mAddedNight = false;

    private WindowManager mWinMgr;

    private View mNightView;

    private WindowManager.LayoutParams mNightLayoutParams;

    /**
     * Shared by all helpers: the last entry is the newest live one.
     */
    private static List<ActivityNightHelper> sHelpers = new ArrayList<ActivityNightHelper>();


    private boolean mIsAllowNightMode;
    private Activity mActivity;

    public static ActivityNightHelper create(Activity activity, boolean isAllowNight) {
        return new ActivityNightHelper(activity, isAllowNight);
    }

    public static ActivityNightHelper create(Activity activity) {
        return new ActivityNightHelper(activity, true);
    }

    private ActivityNightHelper(Activity activity, boolean isAllowNight) {
        mActivity = activity;
        mIsAllowNightMode = isAllowNight;
        mWinMgr = mActivity.getWindowManager();
        // NOT_FOCUSABLE and NOT_TOUCHABLE let focus and touches pass through to the activity
        // below, while TRANSLUCENT allows the overlay's alpha to show the content.
        mNightLayoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        sHelpers.add(this);
    }

    public void onResume() {
        // Does nothing when night mode is not allowed for this screen or the activity is
        // finishing.
        if (!mIsAllowNightMode || mActivity.isFinishing()) {
            return;
        }

        if (XApp.getInstance().isNightMode()) {
            if (!mAddedNight) {
                if (mNightView == null) {
                    mNightView = new TextView(mActivity);
                    mNightView.setBackgroundColor(mActivity.getResources().getColor(R.color.read_night_mode_color));
                }
                int anim = 0;
                mNightLayoutParams.windowAnimations = anim;
                mNightLayoutParams.alpha = 1f;
                // A view cannot be added while it still has a parent, so it is detached first.
                if (mNightView.getParent() != null) {
                    ((ViewGroup) mNightView.getParent()).removeView(mNightView);
                }
                mWinMgr.addView(mNightView, mNightLayoutParams);
                mAddedNight = true;
            }else{
                // Already attached: full opacity is restored, for example after changePreAlpha
                // lowered it.
                changeAlpha(1f);
            }
        } else {
            // Day mode: the overlay is removed at once, without the animation.
            toLight(false);
        }
    }

    public void onPause() {
    }

    public void finish() {
    }

    /**
     * 改变上一个界面的透明度
     */
    public void changePreAlpha(float alpha) {
        // Picks by list position, not by this helper. With [A, B, C], any caller gets B, which is
        // the helper created just before the newest one.
        if (sHelpers.size() >= 2) {
            ActivityNightHelper helper = sHelpers.get(sHelpers.size() - 2);// 去除当前activity
            helper.changeAlpha(alpha);
        }
    }

    public void onDestroy() {
        if (mNightView != null && mAddedNight) {
            mWinMgr.removeView(mNightView);
        }
        mAddedNight = false;

        sHelpers.remove(this);

        // References are cleared, so the helper is not meant to be used after onDestroy.
        mActivity = null;
        mWinMgr = null;
        mNightLayoutParams = null;
        mNightView = null;
    }

    public void toLight(boolean bAnim) {
        if (mAddedNight) {
            // With the animation, the exit style and alpha 1 are pushed by updateViewLayout before
            // removeView, so removal plays the light animation. Without it, alpha 0 makes the
            // overlay vanish at once.
            int anim = bAnim ? R.style.open_light_animation_style : 0;
            mNightLayoutParams.windowAnimations = anim;
            mNightLayoutParams.alpha = bAnim ? 1f : 0f;
            mWinMgr.updateViewLayout(mNightView, mNightLayoutParams);
            mWinMgr.removeView(mNightView);
            mAddedNight = false;
        }
    }

    public void changeAlpha(float alpha) {
        if (mAddedNight) {
            mNightLayoutParams.alpha = alpha;
            mWinMgr.updateViewLayout(mNightView, mNightLayoutParams);
        }
    }

    /**
     * The new size and gravity are stored even when the overlay is detached, so the next addView
     * in onResume uses them.
     */
    public void updateNightView(int width, int height, int gravity) {
        mNightLayoutParams.width = width;
        mNightLayoutParams.height = height;
        mNightLayoutParams.gravity = gravity;
        if (mAddedNight) {
            mWinMgr.updateViewLayout(mNightView, mNightLayoutParams);
        }
    }
}
