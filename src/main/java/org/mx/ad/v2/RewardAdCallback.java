/*
 * Listener that XRewardAdV2 calls when a rewarded ad is ready, when showing fails (with the error
 * code) and when a reward is earned, with its type and amount.
 */
package org.mx.ad.v2;

public interface RewardAdCallback {
    void onRewardLoadFailed(int errorCode);
    void onRewardReady();
    void onRewardSuccess(String type,int amount);
}
