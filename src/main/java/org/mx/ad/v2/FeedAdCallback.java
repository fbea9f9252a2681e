/*
 * Listener that FeedTemplateAdView calls for each native ad it receives and for each load failure,
 * with the error code.
 */
package org.mx.ad.v2;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface FeedAdCallback {
    void onFeedAdDataLoaded(UnifiedNativeAd data);

    void onFeedAdDataFailed(int errorCode);
}
