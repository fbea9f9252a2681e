/*
 * Covers one activity's window with a full-screen overlay view tinted with the night-mode color
 * while the app is in night mode. Each helper adds itself to a shared static list when created and
 * removes itself in onDestroy, so the list keeps live helpers in creation order. onResume reads
 * the app-wide night flag and then adds the overlay, resets its alpha, or removes it. toLight
 * removes the overlay, and changeAlpha and updateNightView reach the window only while the overlay
 * is attached.
 */
package com.app.base;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.base.rom.AndroidP;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 负责单 activity 的黑夜模式
 */

public class ActivityNightHelper {

    /**
     * Entries stay in creation order, so the second-to-last entry belongs to the helper created
     * just before the newest one that is still alive.
     */
    private static List<ActivityNightHelper> sHelpers = Collections.synchronizedList(
            new ArrayList<ActivityNightHelper>());
    /**
     * True only between a successful addView and the matching removeView; it guards every
     * WindowManager update so that no call targets a detached view.
     */
    private boolean mAddedNight = false;
    private boolean mIsAllowNightMode = false;
    private WindowManager.LayoutParams mNightLayoutParams;
    private WindowManager mWinMgr;
    private Activity mActivity;
    private View mNightView;

    public static ActivityNightHelper create(Activity activity) {
        return new ActivityNightHelper(activity, true);
    }

    public static ActivityNightHelper create(Activity activity, boolean isAllowNightMode) {
        return new ActivityNightHelper(activity, isAllowNightMode);
    }

    private ActivityNightHelper(Activity activity, boolean isAllowNightMode) {
        mActivity = activity;
        mIsAllowNightMode = isAllowNightMode;
        mWinMgr = mActivity.getWindowManager();
        // The overlay passes touches through and never takes focus, so the activity underneath
        // stays usable; TRANSLUCENT lets the overlay's alpha dim the content instead of hiding it.
        mNightLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        sHelpers.add(this);
    }

    /**
     * Stores the size and gravity; if the overlay is not attached yet, they take effect on the
     * next addView in onResume.
     */
    public void updateNightView(int width, int height, int gravity) {
        mNightLayoutParams.width = width;
        mNightLayoutParams.height = height;
        mNightLayoutParams.gravity = gravity;
        if (mAddedNight) {
            mWinMgr.updateViewLayout(mNightView, mNightLayoutParams);
        }
    }

    public void changeAlpha(float target) {
        // Only applies while attached; any alpha set before the overlay is added is overwritten
        // with 1 by onResume.
        if (mAddedNight) {
            mNightLayoutParams.alpha = target;
            mWinMgr.updateViewLayout(mNightView, mNightLayoutParams);
        }
    }

    /**
     * Changes the alpha of the overlay owned by the helper created before the newest one; with
     * three live helpers it acts on index 1, and with fewer than two it does nothing.
     */
    public void changePreAlpha(float target) {
        if (sHelpers.size() >= 2) {
            sHelpers.get(sHelpers.size() - 2).changeAlpha(target);
        }
    }

    public void onDestroy() {
        // Must run before mWinMgr is cleared, because removing the overlay needs the window
        // manager.
        toLight(false);
        mActivity = null;
        mWinMgr = null;
        mNightLayoutParams = null;
        mNightView = null;
        sHelpers.remove(this);
    }

    public void onPause() {
    }

    public void onResume() {
        if (!mIsAllowNightMode || AndroidP.isActivityDestroyed(mActivity)) {
            return;
        }
        if (XApp.getInstance().isNightMode()) {
            if (!mAddedNight) { // add
                if (mNightView == null) {
                    mNightView = new TextView(mActivity);
                    mNightView.setBackgroundColor(
                            mActivity.getResources().getColor(R.color.read_night_mode_color));
                }
                // Clears any animation style left by an animated toLight, so the overlay is added
                // at once at full alpha.
                mNightLayoutParams.windowAnimations = 0;
                mNightLayoutParams.alpha = 1.0f;
                mWinMgr.addView(mNightView, mNightLayoutParams);
                mAddedNight = true;
            } else { // refresh
                changeAlpha(1.0f);
            }
        } else {
            toLight(false);
        }
    }

    public void toLight(boolean isNeedAnimation) {
        if (mAddedNight) {
            // With animation, the overlay returns to full alpha with the light-transition style
            // set before removal; without animation, alpha drops to 0 and the view is removed with
            // no window animation.
            mNightLayoutParams.windowAnimations =
                    isNeedAnimation ? R.style.open_light_animation_style : 0;
            mNightLayoutParams.alpha = isNeedAnimation ? 1.0f : 0.0f;
            mWinMgr.updateViewLayout(mNightView, mNightLayoutParams);
            mWinMgr.removeView(mNightView);
            mAddedNight = false;
        }
    }
}
