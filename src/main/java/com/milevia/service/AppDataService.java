/*
 * Retrofit declarations for app data: home data, book lists by path or category, the SKU
 * configuration and paged feeds. All return Observables except getHomeDataV3, which returns a Call
 * that AppRepo executes synchronously.
 */
package com.milevia.service;

import com.app.base.api.XNodePage;
import com.app.base.api.XRecPage;
import com.app.base.bb.HomeDataV3;
import com.app.base.vo.ListBookMsg;
import com.app.base.vo.SkuConfig;
import com.aws.dao.xdata.HomeDataDao;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface AppDataService {
    @GET("/app3/v1/homedatav2.json")
    Observable<HomeDataDao> getHomeData(@Query("channel") String channel);

    @GET("/app3/v1/homedatav3x")
    Call<HomeDataV3> getHomeDataV3(@Query("channel") String channel);

    /**
     * The whole path is one path parameter, and Retrofit URL-encodes non-encoded path values, so a
     * slash inside fullPath is sent encoded.
     */
    @GET("/{fullPath}")
    Observable<ListBookMsg> listBookWithFullPath(@Path("fullPath")String fullPath);

    @GET("/app{appcode}/v{baseApi}/cate/{cateid}")
    Observable<ListBookMsg> catebookList(@Path("appcode") int appcode, @Path("baseApi") int baseApi, @Path("cateid") String cateid);

    @GET("/app3/v1/skus.conf")
    Observable<SkuConfig> skuList();

    /**
     * xNodePage and xPage request the same URL and differ only in the type the body is parsed
     * into.
     */
    @GET("/app3/v1/fv1/{pagePath}")
    Observable<XNodePage> xNodePage(@Path("pagePath") String pagePath);

    @GET("/app3/v1/fv1/{pagePath}")
    Observable<XRecPage> xPage(@Path("pagePath") String pagePath);
}
