package com.app.base.libs.repo;

import android.content.Context;

import com.app.base.js.UriHelper;
import com.app.base.libs.net.OkHttpClientManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Three Retrofit instances over the shared OkHttpClient, one per backend host: "do" (search),
 * "api" (app data) and "res" (book content). init() runs again whenever UriHelper changes the base
 * URL, and services created after that use the new hosts.
 */
public class RetrofitFactory {
    private static Retrofit doRetrofit;
    private static Retrofit restRetrofit;
    private static Retrofit resRetrofit;

    public static synchronized void init(Context context) {
        doRetrofit = build(UriHelper.doUrl);
        restRetrofit = build(UriHelper.apiUrl);
        resRetrofit = build(UriHelper.resUrl);
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpClientManager.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized <T> T createDoRestService(Class<T> service) {
        return doRetrofit.create(service);
    }

    public static synchronized <T> T createRestService(Class<T> service) {
        return restRetrofit.create(service);
    }

    public static synchronized <T> T createResService(Class<T> service) {
        return resRetrofit.create(service);
    }
}
