/*
 * Registers one app-wide listener that adds each created activity to AppManager's stack and
 * removes it when destroyed. AppManager.currentActivity() therefore tracks the newest live
 * activity, and the other lifecycle callbacks do nothing.
 */
package com.ss.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows every activity of the app and keeps AppManager's stack in step with them.
 */
public class BaseLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private static final BaseLifecycleCallback INSTANCE = new BaseLifecycleCallback();
    /**
     * Guarded by init()'s lock, so repeat calls register only once.
     */
    private boolean registered;

    public static BaseLifecycleCallback getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // AppManager ignores an activity that is already on the stack.
        AppManager.getAppManager().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing an activity that is not on the stack leaves the stack unchanged.
        AppManager.getAppManager().removeActivity(activity);
    }
}
