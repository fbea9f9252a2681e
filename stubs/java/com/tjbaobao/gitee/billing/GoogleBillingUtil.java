// Stand-in for the GoogleBillingUtil library (com.tjbaobao.gitee.billing, gitee/JitPack only, not
// served). It has no store behind it and answers UNPAID: setup succeeds, queryInventory lists the
// asked-for SKUs (product id and type only), purchases never complete (onFail PURCHASE with
// BILLING_UNAVAILABLE), the owned-purchase query returns no purchases, and acknowledging or
// consuming a token fails with ITEM_NOT_OWNED. Events reach the listeners on the main thread.
package com.tjbaobao.gitee.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleBillingUtil {

    /** Play Billing response code: billing is not available on this device. */
    public static final int BILLING_UNAVAILABLE = 3;
    /** Play Billing response code: the user does not own the item. */
    public static final int ITEM_NOT_OWNED = 8;

    public enum GoogleBillingListenerTag {
        SETUP("setup"),
        QUERY("query"),
        PURCHASE("purchase"),
        COMSUME("consume"),
        ACKNOWLEDGE("acknowledge");

        public final String tag;

        GoogleBillingListenerTag(String tag) {
            this.tag = tag;
        }
    }

    private interface Event {
        void deliver(OnGoogleBillingListener listener, boolean isMyPass);
    }

    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();

    private final List<OnGoogleBillingListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    private static String tagOf(Activity activity) {
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }

    private void post(final String tag, final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnGoogleBillingListener listener : listeners) {
                    event.deliver(listener, tag != null && tag.equals(listener.tag));
                }
            }
        });
    }

    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
        listener.tag = tagOf(activity);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    /** Starts the (store-less) billing service; the listeners hear onBillingPreared. */
    public GoogleBillingUtil build(Activity activity) {
        post(tagOf(activity), new Event() {
            @Override
            public void deliver(OnGoogleBillingListener listener, boolean isMyPass) {
                listener.onBillingPreared();
            }
        });
        return this;
    }

    /** Lists the asked-for SKUs of the given type. */
    public void queryInventory(Activity activity, final String skuType, List<String> skus) {
        final List<SkuDetails> details = new ArrayList<>();
        if (skus != null) {
            for (String sku : skus) {
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", skuType).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        post(tagOf(activity), new Event() {
            @Override
            public void deliver(OnGoogleBillingListener listener, boolean isMyPass) {
                listener.onQuerySuccess(skuType, Collections.unmodifiableList(details), isMyPass);
            }
        });
    }

    /** Never buys: reports BILLING_UNAVAILABLE and returns false. */
    public boolean purchaseInApp(Activity activity, String sku) {
        return failPurchase(activity);
    }

    /** Never subscribes: reports BILLING_UNAVAILABLE and returns false. */
    public boolean purchaseSubs(Activity activity, String sku) {
        return failPurchase(activity);
    }

    private boolean failPurchase(Activity activity) {
        fail(tagOf(activity), GoogleBillingListenerTag.PURCHASE, BILLING_UNAVAILABLE);
        return false;
    }

    private void fail(String tag, final GoogleBillingListenerTag what, final int responseCode) {
        post(tag, new Event() {
            @Override
            public void deliver(OnGoogleBillingListener listener, boolean isMyPass) {
                listener.onFail(what, responseCode, isMyPass);
            }
        });
    }

    /** The owned in-app purchases: there are none. */
    public void queryAndConsumeInAppAsync(String tag) {
        post(tag, new Event() {
            @Override
            public void deliver(OnGoogleBillingListener listener, boolean isMyPass) {
                listener.onQueryPurchaseListInApp(new ArrayList<Purchase>(), isMyPass);
            }
        });
    }

    /** No purchase was ever made, so no token can be acknowledged. */
    public void acknowledgePurchase(Activity activity, String purchaseToken, String developerPayload) {
        fail(tagOf(activity), GoogleBillingListenerTag.ACKNOWLEDGE, ITEM_NOT_OWNED);
    }

    /** No purchase was ever made, so no token can be consumed. */
    public void consumeAsync(Activity activity, String purchaseToken, String developerPayload) {
        fail(tagOf(activity), GoogleBillingListenerTag.COMSUME, ITEM_NOT_OWNED);
    }

    /** Drops the listeners of the activity. */
    public void onDestroy(Activity activity) {
        String tag = tagOf(activity);
        for (OnGoogleBillingListener listener : listeners) {
            if (tag.equals(listener.tag)) {
                listeners.remove(listener);
            }
        }
    }
}
