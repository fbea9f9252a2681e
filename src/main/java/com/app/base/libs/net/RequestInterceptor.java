/*
 * OkHttp interceptor that adds a device ID header, plus a token header when the token is
 * non-empty, then adjusts caching according to connectivity. When online, it sends the request,
 * re-sending it if the final URL changed, and rewrites the response's Cache-Control. When offline,
 * it limits the request to cached responses. Instances come only from the factory, which chooses
 * 30-second online caching and up to 12 hours of offline staleness.
 */
package com.app.base.libs.net;

import android.text.TextUtils;

import com.app.base.BmobUTDIDUtil;
import com.app.base.PApp;
import com.app.base.libs.Config;
import com.app.base.libs.TokenManager;
import com.app.base.utils.AndroidUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor{

    /**
     * Online max-age in seconds written into responses.
     */
    private static final int ContentCache_ExpiredTime_OnLine = 30; //second 缓存过期时间
    /**
     * 60 × 60 × 12 = 43200 seconds of allowed staleness offline.
     */
    private static final int ContentCache_ExpiredTime_OffLine= 60 * 60 * 12; // 秒-> 12小时

    private final CacheMode modeOnLine;
    private final CacheMode modeOffLine;


    public enum CacheMode{
        CacheMode_Net_Prior_OnLine, //网络优先
        CacheMode_Cache_Expired_onLine, //缓存有效期内使用
        CacheMode_Cache_Forever_offLine,
        CacheMode_Cache_Expired_offLine
    }


    private RequestInterceptor(CacheMode modeOnLine,CacheMode modeOffLine){
        this.modeOnLine=modeOnLine;
        this.modeOffLine=modeOffLine;
    }
    /**
     * The only way to construct an instance; the other two modes are never selected by shown code.
     */
    public static RequestInterceptor InstanceForRequestInterceptorForAppContent(){
        return new RequestInterceptor(CacheMode.CacheMode_Cache_Expired_onLine,CacheMode.CacheMode_Cache_Expired_offLine);
    }


    private Response doRedirect(Chain chain, Request request) throws IOException {
        HttpUrl url1 = request.url();
        Response response = chain.proceed(request);
        HttpUrl url2 = response.request().url();
        // The response is kept when the URL is unchanged, or when a GET stayed on the same scheme.
        // Example: a POST whose final URL differs is re-sent with its method and body to that URL.
        if (url1.equals(url2) || (url1.scheme().equals(url2.scheme()) && request.method().equals("GET"))) {
            return response;
        }
        Request newRequest = request.newBuilder().url(response.request().url()).build();
        // Closes the first response before proceeding again, so its connection is released.
        response.close();
        return chain.proceed(newRequest);
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        //get request
        Request.Builder builder=chain.request().newBuilder();
        builder.header(Config.LM_HEADER_DEVIECE_INFO, BmobUTDIDUtil.DeviceID());
        // The token is fetched twice, once for the emptiness test and once for the header.
        if(!TextUtils.isEmpty(TokenManager.getToken(PApp.getApp()))){
            builder.header(Config.LM_HEADER_TOKEN, TokenManager.getToken(PApp.getApp()));
        }


        Request request = builder.build();
        if (AndroidUtils.isOnline(PApp.getApp())) {
            Response response = doRedirect(chain,request);
            switch (modeOnLine){
                case CacheMode_Net_Prior_OnLine:
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, max-age=" + 0)
                            .build();
                case CacheMode_Cache_Expired_onLine:
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, max-age=" + ContentCache_ExpiredTime_OnLine)
                            .build();
            }
        } else {
            switch(modeOffLine){
                case CacheMode_Cache_Forever_offLine:
                    // FORCE_CACHE allows any staleness; if nothing is cached, OkHttp answers 504
                    // instead of going to the network.
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                    break;
                case CacheMode_Cache_Expired_offLine:
                    // only-if-cached with max-stale 43200 accepts cached entries up to 12 hours
                    // past expiry.
                    CacheControl cacheControl=new CacheControl.Builder()
                            .onlyIfCached()
                            .maxStale(ContentCache_ExpiredTime_OffLine, TimeUnit.SECONDS)
                            .build();
                    request=request.newBuilder().cacheControl(cacheControl).build();
                    break;
            }

            return doRedirect(chain,request)
                    .newBuilder()
                    .header("Cache-Control", "public, only-if-cached")
                    .removeHeader("Pragma")
                    .build();
        }

        return null;
    }
}
