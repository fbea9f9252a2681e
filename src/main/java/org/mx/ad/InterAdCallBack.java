package org.mx.ad;

/**
 * Listener of the interstitial ad of XFInterAd (the first ad version): told when the ad shows and
 * when it closes.
 */
public interface InterAdCallBack {
    void onAdShow();

    void onAdClose();
}
