/*
 * Listener that XFInterAdV2 calls, through its first registered callback, when an interstitial has
 * loaded, opened and closed.
 */
package org.mx.ad.v2;

public interface InterAdCallBack {
    void onInterAdReady();
    void onInterAdShow();
    void onInterAdClose();
}
