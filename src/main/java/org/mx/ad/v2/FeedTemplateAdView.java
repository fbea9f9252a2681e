/*
 * Native template ad view: a subclass supplies the layout and its TemplateView, and loadAd
 * requests a batch of ads through an AdLoader. Each received ad is queued in adData and passed to
 * every registered FeedAdCallback. render takes the oldest queued ad and shows it in the template
 * on a white background. onDestroy must be called to destroy queued ads and drop the Activity;
 * after it, received ads are dropped and render returns false.
 */
package org.mx.ad.v2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 注意,请务必在合适的地方通过调用onDestroy()释放掉资源
 */
public abstract class FeedTemplateAdView extends FrameLayout {
    private TemplateView template;
    private Activity activity;
    private String AD_UNIT_ID;
    private AdLoader adLoader;
    private volatile boolean isVisibilty = false;
    /**
     * Iterated under its own lock in the loader handlers, because a synchronized list only guards
     * single calls.
     */
    private final List<FeedAdCallback> callbacks = Collections.synchronizedList(new ArrayList<FeedAdCallback>());


    /**
     * Received ads not yet rendered; loads append at the end and render takes index 0, so the
     * oldest is shown first.
     */
    private final List<UnifiedNativeAd> adData = Collections.synchronizedList(new ArrayList<UnifiedNativeAd>());
    private boolean isDestroyed = false;

    public FeedTemplateAdView(Activity a, String adId) {
        // The view is built on the application context; the Activity is kept only to build the
        // AdLoader.
        super(a.getApplicationContext());
        // Inflating must come before getTemplateView, which looks the template up among the
        // children just inflated; both subclass hooks run inside this constructor.
        LayoutInflater.from(a.getApplicationContext()).inflate(getLayoutId(), this);
        this.template = this.getTemplateView();
        this.activity = a;
        AD_UNIT_ID = adId;
    }

    /**
     * Null is ignored; removing before adding keeps each callback once and moves a re-added one to
     * the end of the notification order.
     */
    public void addCallback(FeedAdCallback cb) {
        if (cb == null) {
            return;
        }
        callbacks.remove(cb);
        callbacks.add(cb);
    }

    public boolean hasLoaded() {
        return !adData.isEmpty();
    }

    public void hide() {
        this.isVisibilty = false;
    }

    /**
     * A queued ad counts as loading, so loadAd requests nothing until render has emptied the
     * queue; e.g. one queued ad and no loader still gives true.
     */
    public boolean isLoading() {
        if (adData.isEmpty()) {
            return !(adLoader == null || !adLoader.isLoading());
        }
        return true;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        loadAd(3);
    }

    public void onDestroy() {
        // Set first so loader handlers that fire later drop their ad instead of queuing it.
        isDestroyed = true;
        for (UnifiedNativeAd data : adData
        ) {
            data.destroy();
        }
        if (this.template != null) {
            // Queued ads were destroyed above; the ad already handed to the template is released
            // here.
            this.template.destroyNativeAd();
        }
        template = null;
        this.callbacks.clear();
        this.adData.clear();
        this.activity = null;
        this.adLoader = null;
        isVisibilty = false;
    }

    /**
     * 子类可以覆写onPause
     */
    public void onPause() {

    }

    /**
     * 子类可以覆写onResume
     */
    public void onResume() {

    }

    public void removeCallback(FeedAdCallback cb) {
        if (cb == null) {
            return;
        }
        callbacks.remove(cb);
    }

    public boolean render() {
        if (isDestroyed) {
            return false;
        }
        isVisibilty = true;
        UnifiedNativeAd data;
        // The check and the removal run as one step, so two render calls cannot take the same ad
        // or remove from an empty list.
        synchronized (this) {
            if (adData.isEmpty()) {
                return false;
            }
            data = adData.remove(0);
        }

        ColorDrawable col = new ColorDrawable(Color.WHITE);
        NativeTemplateStyle s = new NativeTemplateStyle.Builder().withMainBackgroundColor(col).build();
        if (this.template != null) {
            // Releases the previously shown ad before the next one is set.
            this.template.destroyNativeAd();
            this.template.setStyles(s);
            this.template.setNativeAd(data);
        }

        return true;
    }

    public void loadAd(int count) {
        if (isLoading()) {
            return;
        }
        adLoader = null;

        adLoader = new AdLoader.Builder(this.activity, this.AD_UNIT_ID)
                .forUnifiedNativeAd(
                        data -> {
                            // Ads delivered after onDestroy, or after the loader reference was
                            // cleared, are dropped.
                            if (isDestroyed || adLoader == null) {
                                return;
                            }
                            // Queued before callbacks run, so the queue is non-empty if a callback
                            // calls render.
                            adData.add(data);
                            synchronized (callbacks) {
                                for (FeedAdCallback callback : callbacks
                                ) {
                                    callback.onFeedAdDataLoaded(data);
                                }
                            }

                            // The loader is kept while it is still delivering this batch; once the
                            // last ad has arrived it is cleared, so isLoading then depends on the
                            // queue alone.
                            if (adLoader.isLoading()) {
                                return;
                            }
                            adLoader = null;

                        }).withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                synchronized (callbacks) {
                    for (FeedAdCallback callback : callbacks
                    ) {
                        callback.onFeedAdDataFailed(i);
                    }
                }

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
        }).build();
        // Asks for count ads in one request; each arrives separately in the handler above.
        adLoader.loadAds(new AdRequest.Builder().build(), count);
    }

    /**
     * 这个用于获取选中的布局文件
     */
    public abstract int getLayoutId();

    /**
     * 这个用于获取TemplateView
     */
    public abstract TemplateView getTemplateView();
}
