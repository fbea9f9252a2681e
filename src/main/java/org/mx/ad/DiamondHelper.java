/*
 * Relays rewarded video ad events for one RewardedVideoAd and passes the "loaded" event on to the
 * registered onRewardReady callbacks. Callbacks are added and removed while holding a lock on the
 * list. Opening or closing an ad starts the next load, so another ad can be fetched for later.
 * onDestroy empties the list and drops the ad reference, after which load requests do nothing.
 */
package org.mx.ad;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class DiamondHelper implements RewardedVideoAdListener {
    RewardedVideoAd rewardedVideoAd = null;

    /**
     * Listeners to notify when an ad finishes loading; a null callback is never stored.
     */
    final List<XRewardAd.onRewardReady> callBacks = new ArrayList<>();

    public DiamondHelper(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    public void addCallBack(XRewardAd.onRewardReady callBack) {
        if (callBack == null) return;
        synchronized (callBacks) {
            this.callBacks.add(callBack);
        }
    }

    public void removeCallBack(XRewardAd.onRewardReady callBack) {
        if (callBack == null) return;
        synchronized (callBacks) {
            this.callBacks.remove(callBack);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Loops over a copy, so a callback that adds or removes callbacks while it is being
        // notified does not disturb this loop.
        List<XRewardAd.onRewardReady> tempCallBacks = new ArrayList<>(this.callBacks);
        for (XRewardAd.onRewardReady cb : tempCallBacks) {
            if (cb != null) cb.onRewardReady();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Requests the next ad as soon as one opens; loadRewardedVideoAd skips the request while
        // isLoaded still reports true.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    public void loadRewardedVideoAd() {
        // Skips the request after onDestroy, and skips it when an ad is already loaded and waiting
        // to be shown.
        if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                    new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    public void onDestroy() {
        synchronized (callBacks) {
            callBacks.clear();
        }
        // Once this is null, loadRewardedVideoAd does nothing.
        this.rewardedVideoAd = null;
    }
}
