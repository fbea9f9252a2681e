/*
 * Wraps one InterstitialAd for a Context. loadAdData starts the first request, and the listener
 * reports ready, shown and closed to the callback at the head of interAdCallBackList. doShowAd
 * shows the ad only when it is loaded. After each close a new request is made; a failed load
 * triggers one only when enough time has passed since the last request: two minutes for network
 * errors, ten for no fill. lastRequriedTime is shared by all of these checks.
 */
package org.mx.ad.v2;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.milevia.um.UMEvt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插屏广告的封装
 */
public class XFInterAdV2 implements Serializable {
    /**
     * 上次请求广告的时间
     */
    private volatile long lastRequriedTime = 0;
    /**
     * 插屏回调列表,首个为当前生效的回调
     */
    private final List<InterAdCallBack> interAdCallBackList = Collections.synchronizedList(new ArrayList<>());
    /**
     * 插屏广告对象
     */
    private InterstitialAd mInterstitialAd;

    /**
     * 获取worker callback
     */
    private final InterAdCallBack getWorkingCallBack() {
        // The emptiness check and get run under the list's lock, so a removal in between cannot
        // make get fail.
        synchronized (interAdCallBackList) {
            return interAdCallBackList.isEmpty() ? null : interAdCallBackList.get(0);
        }
    }

    /**
     * 初始化插屏广告
     *
     * @param a  Context对象
     * @param id 广告id
     */
    private void initView(Context a, final String id) {
        mInterstitialAd = new InterstitialAd(a);
        mInterstitialAd.setAdUnitId(id);
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                              // The next request starts before the callback hears
                                              // of the close.
                                              requestNewInterstitial();
                                              InterAdCallBack cbk = getWorkingCallBack();
                                              if (cbk != null) {
                                                  cbk.onInterAdClose();
                                              }
                                          }

                                          @Override
                                          public void onAdFailedToLoad(int errorCode) {
                                              // Retries are measured from the last request, not
                                              // from the failure; e.g. a network error 90 s after
                                              // requesting gives 90,000 ≤ 120,000 ms, so no retry.
                                              if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                                                  //网络错误,每2分钟最多重试一次
                                                  if (System.currentTimeMillis() - lastRequriedTime > 1000 * 60 * 2) {
                                                      requestNewInterstitial();
                                                  }
                                              } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                                                  //无广告填充,每10分钟最多重试一次
                                                  if (System.currentTimeMillis() - lastRequriedTime > 1000 * 60 * 10) {
                                                      requestNewInterstitial();
                                                  }
                                              } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                                                  //请求无效,不重试,只上报
                                                  Map<String, Object> info = new HashMap<>();
                                                  // An invalid request is only reported as an event,
                                                  // tagged with this ad, and is not retried.
                                                  info.put("ad", "xfterad_3");
                                                  UMEvt.logEvent("evt_ad_request_error", info);

                                              }

                                          }

                                          @Override
                                          public void onAdLeftApplication() {
                                              //用户点击广告离开应用
                                          }

                                          @Override
                                          public void onAdLoaded() {
                                              InterAdCallBack cbk = getWorkingCallBack();
                                              if (cbk != null) {
                                                  cbk.onInterAdReady();
                                              }

                                          }

                                          @Override
                                          public void onAdOpened() {
                                              //用户打开了广告
                                              InterAdCallBack cbk = getWorkingCallBack();
                                              if (cbk != null) {
                                                  cbk.onInterAdShow();
                                              }
                                          }
                                      }
        );
    }

    /**
     * 重新请求广告数据
     */
    private void requestNewInterstitial() {
        //超出1小时或者广告尚未加载时重新请求
        if (mInterstitialAd != null && (System.currentTimeMillis() - lastRequriedTime > 1000 * 60 * 60 || !mInterstitialAd.isLoaded())) {
            // Reached only when the ad exists and either none is loaded or more than an hour
            // (3,600,000 ms) has passed since the last request; e.g. loaded and requested 30
            // minutes ago means no request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            // Stamped before loadAd, so a failure reported for this request is measured from it.
            lastRequriedTime = System.currentTimeMillis();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public XFInterAdV2(Context context, String adId) {
        initView(context, adId);
    }

    /**
     * 添加插屏回调
     */
    public void addInterAdCallBack(InterAdCallBack cbk) {
        // Null is ignored; the callback is moved to the front so the latest registration receives
        // events, and it appears only once.
        if (cbk == null) {
            return;
        }
        //放到列表首位
        interAdCallBackList.remove(cbk);
        interAdCallBackList.add(0, cbk);
    }

    /**
     * 执行显示广告
     */
    public boolean doShowAd() {
        // Returns true only when show was actually called; false after onDestroy or while no ad is
        // loaded.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 判定广告是否已加载
     */
    public boolean isReady() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    public void loadAdData() {

        // Needed once to start loading; later requests follow closes and some failures.
        requestNewInterstitial();
    }


    public void onDestroy() {
        // With the ad dropped, later loadAdData and the close handler request nothing, and isReady
        // and doShowAd return false.
        this.interAdCallBackList.clear();

        mInterstitialAd = null;
    }

    public void onPause(Context ctx) {

    }

    public void onResume(Context ctx) {
    }

    /**
     * 移除插屏回调
     */
    public void removeInterAdCallBack(InterAdCallBack cbk) {
        if (cbk == null) {
            return;
        }
        // If the head is removed, the next callback in the list becomes the one notified.
        interAdCallBackList.remove(cbk);
    }
}
