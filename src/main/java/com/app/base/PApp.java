package com.app.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.milevia.MainActivity;
import com.milevia.ui.XApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PApp extends MultiDexApplication {
    static PApp app;
    private List<Activity> mActivityStack;

    {
        this.mActivityStack = Collections.synchronizedList(new ArrayList<Activity>());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }


    public static class EmojiFilter {

        public EmojiFilter() {
        }

        public static String filterEmoji(String str) {
            int i;
            StringBuilder stringBuilder = new StringBuilder(str);
            int length = str.length();
            int removed = 0;
            for (i = 0; i < length; i++) {
                if (isEmojiCharacter(str.charAt(i))) {
                    stringBuilder.deleteCharAt(i - removed);
                    removed++;
                }
            }
            return stringBuilder.toString();
        }

        private static boolean isEmojiCharacter(char c) {
            return (c != '\u0000' && c != '\t' && c != '\n' && c != '\r' && ((c < ' ' || c > '\ud7ff') && ((c < '\ue000' || c > '\ufffd') && (c < 65536 || c > 1114111))));
        }
    }

    public static class BaseSettings {
        private static final String SETTINGS_NAME = "FTGBAppPrefs";
        private static BaseSettings sInstance;
        private SharedPreferences mSharedPrf;

        protected BaseSettings() {
            Context context = XApp.getInstance();
            mSharedPrf = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        }

        public static BaseSettings getInstance() {
            if (sInstance == null) {
                sInstance = new BaseSettings();
            }
            return sInstance;
        }

        public boolean readBool(String name) {
            return mSharedPrf.getBoolean(name, false);
        }

        public boolean readBool(String name, boolean defaultValue) {
            return mSharedPrf.getBoolean(name, defaultValue);
        }

        public int readInt(String name) {
            return mSharedPrf.getInt(name, 0);
        }

        public int readInt(String name, int defaultValue) {
            return mSharedPrf.getInt(name, defaultValue);
        }

        public long readLong(String name, long defaultValue) {
            return mSharedPrf.getLong(name, defaultValue);
        }

        public String readStr(String name) {
            return mSharedPrf.getString(name, null);
        }

        public void saveBool(String name, Boolean value) {
            mSharedPrf.edit().putBoolean(name, value).apply();
        }

        public void saveInt(String name, int value) {
            mSharedPrf.edit().putInt(name, value).apply();
        }

        public void saveLong(String name, long value) {
            mSharedPrf.edit().putLong(name, value).apply();
        }

        public void saveStr(String name, String value) {
            mSharedPrf.edit().putString(name, value).apply();
        }
    }



    public static PApp getApp() {
        return app;
    }


    /**
     * 弹栈，移除先前push过的Activity
     *
     * @param activity
     */
    public synchronized void popActivity(Activity activity) {
        mActivityStack.remove(activity);
    }


    /**
     * 入栈，把新建的Activity存入栈中
     *
     * @param activity
     */
    public synchronized void pushActivity(Activity activity) {
        mActivityStack.add(0, activity);
    }

    // 退出app
    public void ExitApp() {
        while (!mActivityStack.isEmpty()) {
            Activity remove = mActivityStack.remove(0);
            remove.finish();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // <Activity>,包含正在前景,非前景的所有App Activity
    public List<Activity> getAllActivities() {
        List<Activity> as = new ArrayList<Activity>();
        as.addAll(mActivityStack);
        return as;
    }

    // App 是否在前景
    public boolean isActAtTop() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.pid == android.os.Process.myPid()
                            && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 某个Activity是否存在
    public boolean isActivtyLaunched(Class<? extends Activity> activity_class) {
        synchronized (this.mActivityStack) {
            Iterator<Activity> iterator = this.mActivityStack.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getClass().equals(activity_class)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMainActivityLaunched() {
        synchronized (this.mActivityStack) {
            Iterator<Activity> iterator = this.mActivityStack.iterator();
            while (iterator.hasNext()) {
                if ((iterator.next() instanceof MainActivity)) {
                    return true;
                }
            }
        }
        return false;
    }
}
