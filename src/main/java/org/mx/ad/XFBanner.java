/*
 * A layout view that hosts a smart banner ad. Its ad unit id comes from the first XADStyle
 * attribute and falls back to a string resource when that is empty. initView inflates the
 * container layout. If ads are turned off globally, it hides the whole view. Otherwise it builds
 * an AdView on the application context, starts the load and adds the AdView to the container. The
 * listener only logs ad events. The pause, resume and destroy methods pass through to the AdView.
 */
package org.mx.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.Serializable;

import lib.common.utils.LogUtil;

public class XFBanner extends RelativeLayout implements Serializable {
    private String adId;

    private AdView adView;

    public XFBanner(Context context) {
        super(context);
        // Reads no attributes, so adId is still null when initView gives it to the AdView.
        initView(context);
    }

    public XFBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.XADStyle);
        if(typedArray!=null){
            // Index 0 is the first attribute declared in the XADStyle styleable.
            this.adId = typedArray.getString(0);
            typedArray.recycle();
        }
        // Catches both a missing attribute, which gives null, and an empty string.
        if(TextUtils.isEmpty(adId)) {
            this.adId = getResources().getString(R.string.ss_read_bannder_id);
        }
        initView(context);
    }

    public XFBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.XADStyle);
        if(typedArray!=null){
            this.adId = typedArray.getString(0);
            typedArray.recycle();
        }
        if(TextUtils.isEmpty(adId)) {
            this.adId = getResources().getString(R.string.ss_read_bannder_id);
        }
        initView(context);
    }


    private void initView(Context context) {
        // The inflated layout is attached to this view, so it must contain the v_ad_container view
        // used below.
        LayoutInflater.from(XApp.getInstance()).inflate(R.layout.ss_x_banner, this);
        // Returning here leaves adView null, so onDestroy, onResume and onPause do nothing for a
        // hidden banner.
        if (!XApp.getInstance().getAppConfig().isShowADGlobal()) {
            this.setVisibility(GONE);
            return ;
        }
        String id = this.adId;
        // The AdView is built on the application context rather than the context passed in.
        adView = new AdView(XApp.getInstance().getApplicationContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.i("banner onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogUtil.i("banner onAdFailedToLoad:" + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LogUtil.i("banner onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil.i("banner onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.i("banner onAdLoaded");
            }
        });
        ((ViewGroup) findViewById(R.id.v_ad_container)).addView(adView);
    }



    public void setStyle(){

    }

    public void onDestroy() {
        if (adView != null) adView.destroy();
    }

    public void onResume() {
        if (adView != null) adView.resume();
    }

    public void onPause() {
        if (adView != null) adView.pause();
    }
}
