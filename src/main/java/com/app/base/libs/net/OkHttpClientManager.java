package com.app.base.libs.net;

import android.content.Context;

import com.app.base.PApp;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient, shared by Retrofit and the page fetchers: a disk cache, the app's
 * request interceptor (device and token headers, online/offline cache rules) and fixed timeouts.
 */
public class OkHttpClientManager {
    private static final long CACHE_SIZE = 50L * 1024 * 1024;
    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 30;

    private static OkHttpClient sClient;

    public static synchronized void init(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "http_cache");
        sClient = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, CACHE_SIZE))
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(RequestInterceptor.InstanceForRequestInterceptorForAppContent())
                .build();
    }

    /**
     * Built on first use from the application context when init() has not run in this process.
     */
    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            init(PApp.getApp());
        }
        return sClient;
    }
}
