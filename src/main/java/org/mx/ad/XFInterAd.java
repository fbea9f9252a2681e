/*
 * Wraps one interstitial ad. It loads an ad on creation and again after each close, so another ad
 * can be ready. Open and close events are passed on to the registered callbacks while holding a
 * lock on the list. If the global ad flag is off, no ad is created. In that case doShoawAd returns
 * false and load requests do nothing.
 */
package org.mx.ad;

import android.content.Context;

import com.fenrivex.reader.XApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XFInterAd implements Serializable {
    private InterstitialAd mInterstitialAd;
    private final List<InterAdCallBack> interAdCallBackList = new ArrayList<>();

    public XFInterAd(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        // Reads the flag field directly; with it off, mInterstitialAd stays null.
        if (!XApp.getInstance().getAppConfig().showADGlobalFlag) return;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {
                synchronized (interAdCallBackList) {
                    for(InterAdCallBack cb:interAdCallBackList){
                        if(cb!=null) cb.onAdShow();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // Starts the next load before notifying, so a fresh request is already under way
                // when the close callbacks run.
                requestNewInterstitial();
                synchronized (interAdCallBackList) {
                    for(InterAdCallBack cb:interAdCallBackList){
                        if(cb!=null) cb.onAdClose();
                    }
                }
            }
        });
        // The first load is requested only after the listener is attached, so its events reach the
        // callbacks.
        requestNewInterstitial();
    }

    public void onDestroy() {
        // After this, doShoawAd returns false and requestNewInterstitial does nothing.
        mInterstitialAd = null;
    }

    public boolean doShoawAd() {
        // Returns true only when an ad was actually shown. When none is ready, the caller gets
        // false and nothing is displayed.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else return false;
    }


    private void requestNewInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public void addInterAdCallBack(InterAdCallBack interAdCallBack) {
        // Null callbacks are never stored, though the notify loops still check each entry for
        // null.
        if (interAdCallBack == null) return;
        synchronized (interAdCallBackList) {
            interAdCallBackList.add(interAdCallBack);
        }
    }

    public void removeInterAdCallBack(InterAdCallBack interAdCallBack) {
        if (interAdCallBack == null) return;
        synchronized (interAdCallBackList) {
            interAdCallBackList.remove(interAdCallBack);
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }
}
