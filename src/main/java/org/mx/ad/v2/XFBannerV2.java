/*
 * LinearLayout holding one anchored adaptive banner AdView that fills its width. Each constructor
 * first resolves the ad unit id, from an explicit argument, the first XADStyle attribute or the
 * banner_main_v2 string, and then builds the AdView with it. loadData issues the request, and the
 * host forwards onPause, onResume and onDestroy to the AdView.
 */
package org.mx.ad.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.app.base.PApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

/**
 * 这是标准接入
 */
public class XFBannerV2 extends LinearLayout {

    /**
     * Null after onDestroy; onPause and onResume then do nothing, and the NullPointerException in
     * loadData is swallowed by its catch.
     */
    private AdView adView;
    private String adId;

    public XFBannerV2(Context context) {
        super(context);
        initAdData(context, null);
        initView(context);
    }

    //按屏幕宽度计算自适应横幅尺寸
    private AdSize getAdSize(Context context) {
        // Width in dp is pixels divided by density; e.g. 1080 px at density 2.75 gives 392.7, cast
        // to 392.
        DisplayMetrics dm = XApp.getInstance().getDisplayMetrics();
        float wdpi = dm.widthPixels / dm.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) wdpi);
    }

    private void initAdData(Context context, @Nullable AttributeSet attrs) {
        // attrs is null for the context-only constructor, which leads straight to the default id.
        TypedArray arr = attrs != null ? context.obtainStyledAttributes(attrs, R.styleable.XADStyle) : null;
        String r = arr != null ? arr.getString(0) : null;
        if (arr != null) {
            // Recycled as soon as the value is read, since a TypedArray must not be used after
            // recycle.
            arr.recycle();
        }
        //未配置广告id时使用默认横幅id
        initAdData(TextUtils.isEmpty(r) ? getResources().getString(R.string.banner_main_v2) : r);
    }

    private void initAdData(String r) {
        this.adId = r;
    }

    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        // Built on the context from PApp.getApp() rather than the constructor's context; adId must
        // already be set, which every constructor ensures by calling initAdData first.
        this.adView = new AdView(PApp.getApp());
        this.adView.setAdUnitId(adId);
        this.adView.setAdSize(getAdSize(PApp.getApp()));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LayoutParams params = new LayoutParams(-1, -2);
        this.addView(adView, params);
    }

    public void loadData() {
        // Any exception thrown by the request, including after onDestroy, is dropped without
        // notice.
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } catch (Exception ignore) {
        }
    }

    public void onDestroy() {
        if (this.adView != null) {
            adView.destroy();
        }
        adView = null;
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The given id is used as is; unlike the attribute path, an empty one gets no fallback.
     */
    public XFBannerV2(Context context, String adId) {
        super(context);
        initAdData(adId);
        initView(context);
    }

    public XFBannerV2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdData(context, attrs);
        initView(context);
    }

    public XFBannerV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdData(context, attrs);
        initView(context);
    }
}
