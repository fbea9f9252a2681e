/*
 * Creates the rewarded video ad for a context and sets a DiamondHelper as its listener before
 * starting the first load. Callers register onRewardReady callbacks, which fire each time an ad
 * finishes loading. show plays an ad only if one is loaded. After onDestroy the helper is dropped,
 * so adding or removing callbacks does nothing.
 */
package org.mx.ad;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.Serializable;

public class XRewardAd implements Serializable {
    private RewardedVideoAd mRewardViewAd;
    DiamondHelper diamondHelper;

    public XRewardAd(Context context) {
        mRewardViewAd = MobileAds.getRewardedVideoAdInstance(context);
        diamondHelper = new DiamondHelper(mRewardViewAd);
        // The listener is set before the first load so that the loaded event reaches
        // DiamondHelper.
        mRewardViewAd.setRewardedVideoAdListener(diamondHelper);
        diamondHelper.loadRewardedVideoAd();
    }

    public void addCallBack(onRewardReady callBack) {
        if (callBack == null) return;
        if (diamondHelper != null) {
            diamondHelper.addCallBack(callBack);
        }
    }

    public void removeCallBack(onRewardReady callBack) {
        if (callBack == null) return;
        if (diamondHelper != null) {
            diamondHelper.removeCallBack(callBack);
        }
    }

    public void load() {
        diamondHelper.loadRewardedVideoAd();
    }


    public void show() {
        // Does nothing when no ad is loaded yet; callers can wait for onRewardReady first.
        if (mRewardViewAd.isLoaded()) {
            mRewardViewAd.show();
        }
    }

    public void onDestroy() {
        diamondHelper.onDestroy();
        // The ad itself is kept, so onResume and onPause still reach it after this.
        diamondHelper = null;
    }

    public void onResume(Context context) {
        mRewardViewAd.resume(context);
    }

    public void onPause(Context context) {
        mRewardViewAd.pause(context);
    }


    /**
     * Called with no arguments each time DiamondHelper hears that an ad has loaded.
     */
    public interface onRewardReady {
        void onRewardReady();
    }
}
