package com.ss.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of this version's live activities; the top one is the current activity.
 * BaseLifecycleCallback and XApp.pushActivity/popActivity keep it up to date.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** The most recently started activity that is still alive, or null. */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}
