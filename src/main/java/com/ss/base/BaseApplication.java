/*
 * Application that installs multidex support first, then at startup sets up lifecycle callbacks, a
 * fixed six-thread pool, a startup service and the reader database helper. It holds two thread
 * pools. The fixed one is built in onCreate and closed in onTerminate. The cacheable one is built
 * on first request and closed on demand, after which the next request builds a fresh one.
 */
package com.ss.base;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.ycbjie.ycthreadpoollib.PoolThread;

import com.ss.base.util.LogCallback;

import lib.common.flyer.reader.AppDBHelper;

public class BaseApplication extends MultiDexApplication {
    private PoolThread executor;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before any class from a secondary dex
        // is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseLifecycleCallback.getInstance().init(this);
        initThreadPool();
        InitializeService.start(this);
        AppDBHelper.getHelper(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (executor != null) {
            executor.close();
            executor = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory( int level) {
        super.onTrimMemory( level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initThreadPool() {
       executor= PoolThread.ThreadBuilder.createFixed(6).setPriority(10).setCallback(new LogCallback()).build();
    }

    public  PoolThread getExecutor() {
       
       // Null before onCreate has run and after onTerminate has closed the pool.
       return executor;
    }

    private  PoolThread readAniationExecutor;
    public  PoolThread getReadAniationExecutor() {
        // Double-checked creation so concurrent first callers share one pool; the class object is
        // the lock, shared with closeReadAnimationExcutor.
        if (readAniationExecutor == null) {
            synchronized (BaseApplication.class) {
                if (readAniationExecutor == null)
                    readAniationExecutor = PoolThread.ThreadBuilder.createCacheable().build();     //缓存线程池
            }
        }
        return readAniationExecutor;
    }
    public void closeReadAnimationExcutor() {
        if (readAniationExecutor != null) {
            synchronized (BaseApplication.class) {
                if (readAniationExecutor != null)
                    readAniationExecutor.close();
            }
        }
        // Cleared so the next getReadAniationExecutor call creates a new cacheable pool.
        readAniationExecutor= null;
    }


    private void initRealm() {
    }

}
