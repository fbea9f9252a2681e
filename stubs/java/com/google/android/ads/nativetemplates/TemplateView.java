// Stand-in for Google's native-ads "nativetemplates" sample module (copied source in the original
// tree, not an artifact). It shows a UnifiedNativeAd of the served ads SDK (play-services-ads) in
// plain child views - headline, body and call to action - inside the SDK's UnifiedNativeAdView,
// which registers them with the ad. The ad view is made when the first ad is set.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class TemplateView extends FrameLayout {

    private NativeTemplateStyle styles;
    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView adView;
    private TextView headlineView;
    private TextView bodyView;
    private TextView callToActionView;

    public TemplateView(Context context) {
        this(context, null);
    }

    /**
     * In this stub, attrs goes only to FrameLayout and no layout is inflated, unlike the library's
     * TemplateView, which reads its template type (small or medium) from these attributes and
     * inflates the matching layout.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        applyStyles();
    }

    private void applyStyles() {
        if (adView != null && styles != null && styles.getMainBackgroundColor() != null) {
            adView.setBackground(styles.getMainBackgroundColor());
        }
    }

    private void makeAdView() {
        Context context = getContext();
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        headlineView = new TextView(context);
        headlineView.setTypeface(Typeface.DEFAULT_BOLD);
        headlineView.setMaxLines(1);
        headlineView.setEllipsize(TextUtils.TruncateAt.END);
        bodyView = new TextView(context);
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        callToActionView = new TextView(context);
        callToActionView.setTypeface(Typeface.DEFAULT_BOLD);
        column.addView(headlineView);
        column.addView(bodyView);
        column.addView(callToActionView);
        adView = new UnifiedNativeAdView(context);
        adView.addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyStyles();
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * In this stub, only headline, body and call to action are filled in and registered, unlike
     * the library's template, which also shows the ad's icon, media view and star rating.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        if (adView == null) {
            makeAdView();
        }
        show(headlineView, nativeAd.getHeadline());
        show(bodyView, nativeAd.getBody());
        show(callToActionView, nativeAd.getCallToAction());
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToActionView);
        adView.setNativeAd(nativeAd);
    }

    /** Destroys the ad on show and empties the views. */
    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (adView != null) {
            show(headlineView, null);
            show(bodyView, null);
            show(callToActionView, null);
        }
    }
}
