/*
 * Loads and shows one RewardedAd at a time for an Activity, reporting to the callback at the head
 * of adCallBackList. loadAd creates a fresh ad unless one is loading or loaded, and the load
 * handler records the reward amount and type and signals ready. showReward shows the ad and
 * requests the next one once it is closed. lastCacheTime marks the last load or show; once an hour
 * has passed since it, checkCacheExpired, isLoaded, loadAd and showReward discard the ad.
 * Instances come only from create.
 */
package org.mx.ad.v2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.milevia.um.UMEvt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类用于奖励广告的载入和显示
 */
public class XRewardAdV2 implements Serializable {
    //广告回调列表
    private final List<RewardAdCallback> adCallBackList = Collections.synchronizedList(new ArrayList<RewardAdCallback>());
    private final String AD_UNIT_ID;
    //加载的广告数据
    private RewardedAd mRewardViewAd;
    //当前是否正在加载
    boolean isLoading;
    //缓存时间控制60分钟
    private volatile long lastCacheTime = System.currentTimeMillis();
    private String rewardType = "noad";
    /**
     * Default until a loaded ad supplies its reward item, and restored when a loaded ad has none.
     */
    private int amount = 20;
    private Activity activity;


    private XRewardAdV2(Activity activity, String AD_UNIT_ID) {
        this.activity = activity;
        this.AD_UNIT_ID = AD_UNIT_ID;
    }

    /**
     * 这是用于构建一个奖励广告工具类
     *
     * @param a          Activity
     * @param AD_UNIT_ID 广告id
     * @return 奖励广告
     */
    public static XRewardAdV2 create(Activity a, String AD_UNIT_ID) {
        return new XRewardAdV2(a, AD_UNIT_ID);
    }

    /**
     * 获取工作的回调
     */
    private final RewardAdCallback getWorkingCallBack() {
        synchronized (adCallBackList) {
            return adCallBackList.isEmpty() ? null : adCallBackList.get(0);
        }
    }

    /**
     * 添加广告回调
     */
    public void addCallBack(RewardAdCallback cbk) {
        if (cbk == null) {
            return;
        }
        adCallBackList.remove(cbk);
        adCallBackList.add(0, cbk);
    }

    /**
     * 检测缓存是否过期了
     */
    public void checkCacheExpired() {

        // E.g. 3,600,000 ms after the last load or show, the ad is dropped and isLoading cleared,
        // so a request still pending after an hour stops blocking loadAd.
        if (System.currentTimeMillis() - lastCacheTime >= 3600000l) {
            this.isLoading = false;
            mRewardViewAd = null;
        }

    }

    /**
     * 获取奖励数量
     */
    public int getAmount() {
        return amount;
    }

    public String getRewardType() {
        return rewardType;
    }

    /**
     * 判定广告是否已经加载。
     * 这里你判定回来后就可以在合适的时候显示广告了。
     */
    public boolean isLoaded() {
        // Has the side effect of discarding an expired ad first.
        checkCacheExpired();
        return mRewardViewAd != null && mRewardViewAd.isLoaded();
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        checkCacheExpired();

        if (this.isLoading || (mRewardViewAd != null && mRewardViewAd.isLoaded())) {
            return;
        }
        mRewardViewAd = null;

        // Each load builds a new RewardedAd bound to the stored Activity.
        mRewardViewAd = new RewardedAd(this.activity, AD_UNIT_ID);
        isLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        mRewardViewAd.loadAd(adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                isLoading = false;
                lastCacheTime = System.currentTimeMillis();
                RewardAdCallback cbk = getWorkingCallBack();
                // Read from the field when the handler runs, so after onDestroy has cleared it
                // nothing is reported.
                RewardedAd adData = mRewardViewAd;
                if (adData == null) {
                    return;
                }
                RewardItem item = adData.getRewardItem();
                // Ready is reported only when a reward item exists; otherwise only amount falls
                // back to 20, and rewardType keeps its earlier value.
                if (item != null) {
                    amount = item.getAmount();
                    rewardType = item.getType();
                    if (cbk != null) {
                        cbk.onRewardReady();
                    }
                } else {
                    amount = 20;
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                isLoading = false;
                // Load failures reach no callback; only an invalid request is recorded, as an
                // event tagged with this ad.
                if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    Map<String, Object> info = new HashMap<>();
                    info.put("ad", "xfreward_3");
                    UMEvt.logEvent("evt_ad_request_error", info);
                }
                isLoading = false;


            }
        });
    }


    public void onDestroy() {
        this.isLoading = false;
        this.adCallBackList.clear();
        activity = null;
        mRewardViewAd = null;
    }

    public void onPause(Context ctx) {

    }

    public void onResume(Context ctx) {

    }

    public void removeCallBack(RewardAdCallback cbk) {
        if (cbk == null) {
            return;
        }
        adCallBackList.remove(cbk);
    }

    /**
     * 修改广告的奖励
     */
    public void setAmount(int val) {
        this.amount = val;
    }

    /**
     * 显示广告
     */
    public boolean showReward() {
        // Expiry is computed here directly rather than through checkCacheExpired.
        boolean isExp = (System.currentTimeMillis() - lastCacheTime) >= 3600000l;
        if (mRewardViewAd != null && mRewardViewAd.isLoaded() && !(isExp)) {
            RewardedAdCallback cbk = new RewardedAdCallback() {
                @Override
                public void onRewardedAdClosed() {
                    // Closing starts loading the next ad.
                    loadAd();
                }

                @Override
                public void onRewardedAdFailedToShow(int arg0) {
                    // A failure to show is reported through onRewardLoadFailed.
                    RewardAdCallback one = getWorkingCallBack();
                    if (one != null) {
                        one.onRewardLoadFailed(arg0);
                    }
                }


                @Override
                public void onRewardedAdOpened() {

                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    RewardAdCallback one = getWorkingCallBack();
                    if (one != null && reward != null) {
                        // Passes the reward's type but the stored amount; e.g. after
                        // setAmount(50), a reward item of 10 is reported as 50.
                        one.onRewardSuccess(reward.getType(), amount);
                    }
                }
            };
            // Showing restarts the one-hour expiry clock.
            lastCacheTime = System.currentTimeMillis();
            mRewardViewAd.show(this.activity, cbk);
            return true;
        } else {
            // An expired ad is dropped and false is returned; isLoading is left unchanged.
            if (isExp) {
                //缓存已过期,丢弃广告
                mRewardViewAd = null;
            }
        }
        return false;
    }
}
