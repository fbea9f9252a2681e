/*
 * FeedTemplateAdView variant that renders into the data_template TemplateView of the ad_temp_v2
 * layout. The parent inflates that layout before calling getTemplateView, so the lookup finds it.
 */
package org.mx.ad.v2;

import android.app.Activity;

import com.google.android.ads.nativetemplates.TemplateView;
import com.milevia.reader.R;

public class FeedBannerAdView extends FeedTemplateAdView {


    public FeedBannerAdView(Activity a, String adId) {
        super(a, adId);

    }
    @Override
    public int getLayoutId() {
        return R.layout.ad_temp_v2;
    }

    @Override
    public TemplateView getTemplateView() {
        return (TemplateView) this.findViewById(R.id.data_template);
    }


}
