/*
 * Wraps three Retrofit services from RetrofitFactory and turns their responses into callbacks,
 * analytics events and local cache files. Async methods wrap an Observable with
 * RxUtil.wrapRestCall and report a non-null body through onLoaded, and a null body or an error
 * through onError with a ThrowableWithReqId tag. Some add the subscription to the inherited
 * disposables; others return it to the caller. The sync methods execute a Call on the calling
 * thread, so on Android they must run off the main thread. The cache variants write the body as
 * JSON to a PathUtil path before delivering it.
 */
package com.milevia.service;

import com.app.base.api.XNodePage;
import com.app.base.api.XRecPage;
import com.app.base.bb.HomeDataV3;
import com.app.base.content.s3.S3BatchContent;
import com.app.base.content.s3.SplitDirInfo;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.RetrofitFactory;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.FileHelper;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.app.base.vo.ListMsg;
import com.app.base.vo.SkuConfig;
import com.aws.dao.xdata.HomeDataDao;
import com.google.gson.Gson;
import com.milevia.PathUtil;
import com.milevia.um.UMEvt;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class AppRepo extends BaseRepository {
    ApiService apiService;
    AppDataService appDataService;
    ResService resService;

    /**
     * Each service comes from a different RetrofitFactory method, so each may be set up
     * differently.
     */
    public AppRepo(){
        apiService = RetrofitFactory.createDoRestService(ApiService.class);
        appDataService = RetrofitFactory.createRestService(AppDataService.class);
        resService = RetrofitFactory.createResService(ResService.class);
    }

    /**
     * Logs a failed-load analytics event with the data name or path under "dpath";
     * logEvt_LoadDataOK logs the success event the same way.
     */
    private static void logEvt_LoadDataFailed(String ename){
        final Map<String, Object> params = new HashMap<>();
        params.put("dpath", ename);
        UMEvt.logEvent("evt_app_load_cf_data_failed", params);
    }

    private static void logEvt_LoadDataOK(String ename){
        final Map<String, Object> params = new HashMap<>();
        params.put("dpath", ename);
        UMEvt.logEvent("evt_app_load_cf_data_ok", params);
    }

    /**
     * Runs on the calling thread. An unknown host or a socket timeout becomes
     * NetErrorTimeoutException, while any other IOException is printed and null is returned. A
     * non-2xx response also gives null, since Retrofit's body() is null then.
     */
    public S3BatchContent batchChapterContent(String srcId, String pid) throws NetErrorTimeoutException{
        try {
            Call<S3BatchContent> rcall = resService.batchChapterContent(srcId, pid);
            Response<S3BatchContent> resp = rcall.execute();
            return resp.body();
        } catch (UnknownHostException e2) {
            throw (new NetErrorTimeoutException());
        } catch (SocketTimeoutException e1) {
            throw (new NetErrorTimeoutException());
        }  catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches home data for the "googleplay" channel. The subscription is added to the inherited
     * disposables rather than returned.
     */
    public void getHomeData(CommonCallback<HomeDataDao> callback){
        disposables.add(
            RxUtil.wrapRestCall((dao) -> {
                // Only a non-null body is serialised to UTF-8 JSON and written to the home data
                // cache file; the body is then re-emitted unchanged to the subscriber.
                if (dao != null){
                    byte[] s3Bts = new Gson().toJson(dao).getBytes("utf-8");
                    FileHelper.writeFromBuffer(PathUtil.getHomeDataV2Path(), s3Bts);
                }
                return Observable.just(dao);
            }, appDataService.getHomeData("googleplay"))
            .subscribe(dao -> {
                // A null body is logged as a failure and reported with a fresh Throwable tagged
                // "getHomeData", so callers handle empty responses and exceptions through the same
                // onError path.
                if (dao != null){
                    logEvt_LoadDataOK("homeData");
                    callback.onLoaded(dao);
                }else{
                    logEvt_LoadDataFailed("homeData");
                    ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(new Throwable(), "getHomeData");
                    callback.onError(throwableWithReqId);
                }
            }, throwable -> {
                logEvt_LoadDataFailed("homeData");
                ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(throwable, "getHomeData");
                callback.onError(throwableWithReqId);
            }));
    }

    /**
     * Same flow as getHomeData but for any path. The cache file is keyed by fullPath through
     * PathUtil.getListCachePath, and the returned Disposable lets the caller cancel. Analytics
     * events use fullPath itself as the dpath.
     */
    public Disposable getListBookDataWithCacheFile(String fullPath, CommonCallback<ListBookMsg> callback){
        return RxUtil.wrapRestCall((msg) -> {
            if (msg != null){
                byte[] s3Bts = new Gson().toJson(msg).getBytes("utf-8");
                FileHelper.writeFromBuffer(PathUtil.getListCachePath(fullPath), s3Bts);
            }
            return Observable.just(msg);
        }, appDataService.listBookWithFullPath(fullPath))
        .subscribe(msg -> {
            if (msg != null){
                logEvt_LoadDataOK(fullPath);
                callback.onLoaded(msg);
            }else{
                logEvt_LoadDataFailed(fullPath);
                ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(new Throwable(), "listBook");
                callback.onError(throwableWithReqId);
            }
        }, throwable -> {
            logEvt_LoadDataFailed(fullPath);
            ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(throwable, "listBook");
            callback.onError(throwableWithReqId);
        });
    }

    /**
     * Blocking fetch of the v3 home data. Any exception, from network or from parsing, is printed
     * and null returned, so null stands for both failure and an empty body.
     */
    public HomeDataV3 homeDataV3Sync(){
        Call<HomeDataV3> rcall = appDataService.getHomeDataV3("googleplay");
        try {
            Response<HomeDataV3> resp = rcall.execute();
            return resp.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same reporting as getListBookDataWithCacheFile, but nothing is written to a cache file.
     */
    public Disposable listBookWithFullPath(String fullPath, CommonCallback<ListBookMsg> callback){
        return RxUtil.wrapRestCall(appDataService.listBookWithFullPath(fullPath))
        .subscribe(msg -> {
                if (msg != null){
                    logEvt_LoadDataOK(fullPath);
                    callback.onLoaded(msg);
                }else{
                    logEvt_LoadDataFailed(fullPath);
                    ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(new Throwable(), "listBook");
                    callback.onError(throwableWithReqId);
                }
            }, throwable -> {
                logEvt_LoadDataFailed(fullPath);
                ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(throwable, "listBook");
                callback.onError(throwableWithReqId);
            });
    }

    /**
     * appcode and baseApi fill the numeric parts of the URL; for example, appcode 3 and baseApi 1
     * give /app3/v1/cate/{cateid}. Events use cateid as the dpath.
     */
    public Disposable listCateBook(int appcode, int baseApi, String cateid, CommonCallback<ListBookMsg> callback){
        return RxUtil.wrapRestCall(appDataService.catebookList(appcode, baseApi, cateid))
            .subscribe(msg -> {
                if (msg != null){
                    logEvt_LoadDataOK(cateid);
                    callback.onLoaded(msg);
                }else{
                    logEvt_LoadDataFailed(cateid);
                    ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(new Throwable(), "listCateBook");
                    callback.onError(throwableWithReqId);
                }
            }, throwable -> {
                logEvt_LoadDataFailed(cateid);
                ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(throwable, "listCateBook");
                callback.onError(throwableWithReqId);
            });
    }

    /**
     * Unlike the other loaders here, search logs no analytics events.
     */
    public Disposable search(String qk, int p, String pos, CommonCallback<ListMsg<ListBook>> callback){
        return RxUtil.wrapRestCall(apiService.doSearch(qk, p, pos))
                .subscribe(msg -> {
            if (msg != null){
                callback.onLoaded(msg);
            }else{
                ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(new Throwable(), "doSearch");
                callback.onError(throwableWithReqId);
            }
        }, e -> {
            ThrowableWithReqId throwableWithReqId = new ThrowableWithReqId(e, "doSearch");
            callback.onError(throwableWithReqId);
        });
    }

    /**
     * Follows getHomeData's pattern for the SKU config, caching a non-null body at
     * PathUtil.getSkuConfigCachePath().
     */
    public void skuList(CommonCallback<SkuConfig> callback){
        disposables.add(
            RxUtil.wrapRestCall((config) -> {
                if (config != null){
                    byte[] data = new Gson().toJson(config).getBytes("utf-8");
                    FileHelper.writeFromBuffer(PathUtil.getSkuConfigCachePath(), data);
                }
                return Observable.just(config);
            }, appDataService.skuList())
            .subscribe(skuConfig -> {
                if (skuConfig != null){
                    logEvt_LoadDataOK("skuList");
                    callback.onLoaded(skuConfig);
                }else{
                    logEvt_LoadDataFailed("skuList");
                    callback.onError(new ThrowableWithReqId(new Throwable(), "skuList"));
                }
            }, throwable -> {
                logEvt_LoadDataFailed("skuList");
                callback.onError(new ThrowableWithReqId(throwable, "skuList"));
            }));
    }

    /**
     * Unlike batchChapterContent, every exception here, not only network failures, becomes
     * NetErrorTimeoutException; a non-2xx response still returns null.
     */
    public SplitDirInfo splitDirInfo(String srcId, String splitPath) throws NetErrorTimeoutException{
        try {
            Call<SplitDirInfo> rcall = resService.splitDirInfo(srcId, splitPath);
            Response<SplitDirInfo> resp = rcall.execute();
            return resp.body();
        } catch (Exception e) {
            throw (new NetErrorTimeoutException());
        }
    }

    /**
     * Events are tagged "xpage-" plus apath; for example, apath "home" gives dpath "xpage-home". A
     * null body's error tag is just "xpage", while a thrown error's tag includes the path.
     */
    public void xNodePage(String apath, CommonCallback<XNodePage> callback){
        disposables.add(
                RxUtil.wrapRestCall(appDataService.xNodePage(apath))
                        .subscribe(ok -> {
                            if (ok != null){
                                logEvt_LoadDataOK("xpage-"+ apath);
                                callback.onLoaded(ok);
                            }else{
                                logEvt_LoadDataFailed("xpage-"+ apath);
                                callback.onError(new ThrowableWithReqId(new Throwable(), "xpage"));
                            }
                        }, throwable -> {
                            logEvt_LoadDataFailed("xpage-" + apath);
                            callback.onError(new ThrowableWithReqId(throwable, "xpage-" + apath));
                        })
        );
    }

    /**
     * Same as xNodePage, but the same URL is parsed as XRecPage.
     */
    public void xPage(String apath, CommonCallback<XRecPage> callback){
        disposables.add(
            RxUtil.wrapRestCall(appDataService.xPage(apath))
            .subscribe(ok -> {
                if (ok != null){
                    logEvt_LoadDataOK("xpage-"+ apath);
                    callback.onLoaded(ok);
                }else{
                    logEvt_LoadDataFailed("xpage-"+ apath);
                    callback.onError(new ThrowableWithReqId(new Throwable(), "xpage"));
                }
            }, throwable -> {
                logEvt_LoadDataFailed("xpage-" + apath);
                callback.onError(new ThrowableWithReqId(throwable, "xpage-" + apath));
            })
        );
    }
}
