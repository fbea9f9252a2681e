/*
 * Wraps the shared GoogleBillingUtil instance for one FragmentActivity, turning its callbacks into
 * calls on an onGPHelperListener and logging UMEvt events along the way. Callers build a helper,
 * call init to register the inner listener and start the billing connection, and may query SKUs or
 * start purchases only after onSetUpSuccess; destroy detaches everything. Setup completes in two
 * stages: once billing reports it is prepared, existing in-app purchases are queried and
 * acknowledged or consumed off the main thread, and only then is isInited set. Each public query
 * and purchase checks isInited() first and otherwise reports failure through the listener or a
 * false return.
 */
package com.milevia.pay;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.RxUtil;
import com.aws.dao.UserCoreData;
import com.aws.ddb.DDBUtil;
import com.milevia.firebase.AccountSyncService;
import com.milevia.um.UMEvt;
import com.milevia.xw.ui.util.ToastUtil;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;
import com.tjbaobao.gitee.billing.OnGoogleBillingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPPayHelper {
    //----------正常变量----------
    protected FragmentActivity activity;
    /**
     * Set from GoogleBillingUtil.getInstance() in init and cleared in destroy, so null means no
     * billing session is attached.
     */
    protected GoogleBillingUtil billingUtil;
    private GPPayHelper.onGPHelperListener listener;
    /**
     * Becomes true only when the purchase-list pass finishes; it is written and read from billing
     * callbacks as well as caller threads, hence volatile.
     */
    private volatile boolean isInited = false;
    private volatile boolean isDestroyed = false;
    /**
     * Decides whether the error path of the purchase-list pass shows a refresh-failure toast; that
     * path also resets it to false.
     */
    private boolean isRecheckState;
    //----------工厂模式----------
    private GPPayHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static GPPayHelper build(FragmentActivity activity) {
        return new GPPayHelper(activity);
    }

    /**
     * Marks the helper destroyed before releasing billing so callbacks still in flight see
     * isDestroyed and stop; afterwards isActivited() and isInited() return false until init runs
     * again.
     */
    public void destroy() {
        isDestroyed = true;
        if (billingUtil != null) {
            billingUtil.onDestroy(activity);
        }
        isInited = false;
        billingUtil = null;
        activity = null;
        listener = null;
    }

    /**
     * Resets both flags and registers a fresh inner listener before building the connection;
     * isInited stays false until the purchase-list callback completes, so a query or purchase made
     * right after init fails.
     */
    public void init(onGPHelperListener listener) {
        isDestroyed = false;
        isInited = false;
        this.listener = listener;
        billingUtil = GoogleBillingUtil.getInstance();
        // 2.加入监听器并build程序
        billingUtil.addOnGoogleBillingListener(activity, new OnMyGoogleBillingListener())
                .build(activity);

    }

    /**
     * Liveness check used by callbacks that must not touch a finished activity; unlike isInited()
     * it does not require setup to have completed.
     */
    public synchronized boolean isActivited() {
        return !isDestroyed && billingUtil != null && activity != null
                && !AndroidP.isActivityDestroyed(activity);
    }

    public synchronized boolean isInited() {
        return isInited && isActivited();
    }

    /**
     * Before setup completes the request is not queued but fails at once through onQueryFailed;
     * results arrive later through onQuerySuccess.
     */
    public void onQueryInAppSkuDetails(List<String> list) {
        if (isInited()) {
            billingUtil.queryInventory(activity, BillingClient.SkuType.INAPP, list);
        } else {
            if (listener != null) {
                listener.onQueryFailed();
            }
        }
    }

    public void onQuerySubSkuDetails(List<String> list) {
        if (isInited()) {
            billingUtil.queryInventory(activity, BillingClient.SkuType.SUBS, list);
        } else {
            if (listener != null) {
                listener.onQueryFailed();
            }
        }
    }

    /**
     * A null sku returns false with no event; otherwise a start or start-failed event is logged
     * and the billing utility's launch result is returned, or false before setup completes.
     */
    public boolean purchaseInApp(@NonNull SkuDetails sku) {
        if (sku == null) {
            return false;
        }
        if (isInited()) {
            Map<String, Object> map = new HashMap<>();
            map.put("sku", sku.getSku());
            map.put("sku_type", sku.getType());
            UMEvt.logEvent("evt_user_buy_sku_start", map);
            return billingUtil.purchaseInApp(activity, sku.getSku());
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("sku", sku.getSku());
            UMEvt.logEvent("evt_user_buy_sku_start_failed", map);
            return false;
        }
    }

    /**
     * An empty or null id returns false with no event; the logged sku_type is fixed to SUBS
     * because only the id is given.
     */
    public boolean purchaseSubs(@NonNull String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }
        if (isInited()) {
            Map<String, Object> map = new HashMap<>();
            map.put("sku", sku);
            map.put("sku_type", BillingClient.SkuType.SUBS);
            UMEvt.logEvent("evt_user_buy_sku_start", map);
            return billingUtil.purchaseSubs(activity, sku);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("sku", sku);
            map.put("sku_type", BillingClient.SkuType.SUBS);
            UMEvt.logEvent("evt_user_buy_sku_start_failed", map);
            return false;
        }
    }

    /**
     * Same checks and events as purchaseSubs(String), but launches an in-app flow and logs INAPP
     * as the type.
     */
    public boolean purchaseInApp(@NonNull String sku) {
        if (TextUtils.isEmpty(sku)) {
            return false;
        }
        if (isInited()) {
            Map<String, Object> map = new HashMap<>();
            map.put("sku", sku);
            map.put("sku_type", BillingClient.SkuType.INAPP);
            UMEvt.logEvent("evt_user_buy_sku_start", map);
            return billingUtil.purchaseInApp(activity, sku);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("sku", sku);
            map.put("sku_type", BillingClient.SkuType.INAPP);
            UMEvt.logEvent("evt_user_buy_sku_start_failed", map);
            return false;
        }
    }

    /**
     * Overload for queried details; it launches a subscription flow with the details' SKU id.
     */
    public boolean purchaseSubs(@NonNull SkuDetails sku) {
        if (sku == null) {
            return false;
        }
        if (isInited()) {
            Map<String, Object> map = new HashMap<>();
            map.put("sku", sku.getType());
            map.put("sku_type", sku.getType());
            UMEvt.logEvent("evt_user_buy_sku_start", map);
            return billingUtil.purchaseSubs(activity, sku.getSku());
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("sku", sku.getType());
            map.put("sku_type", sku.getType());
            UMEvt.logEvent("evt_user_buy_sku_start_failed", map);
            return false;
        }
    }

    /**
     * Receives events from the shared billing utility and reads the outer helper's fields
     * directly, so handlers recheck destroyed or activity state before acting.
     */
    private class OnMyGoogleBillingListener extends OnGoogleBillingListener {
        //----------核心监听----------
        @Override
        public void onAcknowledgePurchaseSuccess(boolean isFirstPurchase) {
            super.onAcknowledgePurchaseSuccess(isFirstPurchase);
        }

        @Override
        public void onConsumeSuccess(@NonNull String outToken, boolean isFirstPurchase) {
            //询问可用时回复消费成功的回调
        }

        //----------辅助监听----------
        @Override
        public void onBillingPreared() {
            UMEvt.logEvent("evt_user_billing_init_ok");
            // The connection is ready but setup is not: on a live helper not yet set up, this
            // starts the in-app purchase query whose callback completes initialisation.
            if (!isInited && !isDestroyed) {
                GoogleBillingUtil billingUtil = GoogleBillingUtil.getInstance();
                if (billingUtil != null) {
                    billingUtil.queryAndConsumeInAppAsync(tag);
                }
            }
        }

        @Override
        public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isMyPass) {
            // Both events are logged for every error; the toast appears only for this listener's
            // own SETUP error while the helper is initialised, and is posted to the UI thread
            // because the callback may arrive on another thread.
            Map<String, Object> map = new HashMap<>();
            map.put("code", String.valueOf(tag.tag));
            UMEvt.logEvent("gp_init_error", map);
            UMEvt.logEvent("evt_user_billing_init_error", map);
            if (isMyPass && isInited() && activity != null && !isDestroyed) {
                final GoogleBillingUtil.GoogleBillingListenerTag finalTag = tag;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalTag == GoogleBillingUtil.GoogleBillingListenerTag.SETUP) {
                            ToastUtil.showToast("您好，没有合适版本的Google服务，可能导致您无法正确付费。");
                        }
                    }
                });
            }
        }

        @Override
        public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isMyPass) {
            // Only this listener's failures on a live helper are reported: PURCHASE maps to
            // onPurchaseFailed, consume failures are ignored, and any other tag becomes a setup
            // failure with an empty message.
            if (isMyPass && isActivited()) {
                if (listener != null) {
                    if (tag.equals(GoogleBillingUtil.GoogleBillingListenerTag.PURCHASE)) {
                        listener.onPurchaseFailed();
                    } else if (!tag.equals(GoogleBillingUtil.GoogleBillingListenerTag.COMSUME)) {
                        listener.onGPSetupFailed("");
                    }
                }
                Map<String, Object> map = new HashMap<>();
                map.put("code", String.valueOf(responseCode));
                UMEvt.logEvent("evt_user_billing_init_failed", map);
            }
        }

        @Override
        public void onQueryPurchaseListInApp(List<Purchase> purchaseList, boolean isMyPass) {
            //询问可用时回复INAPP消费的回调
            if (isActivited()) {
                // 因为可能没在主线程，所以不能直接调用UI接口（如弹窗）
                RxUtil.IO2Main(emitter -> {
                    // Each PURCHASED entry is settled: a SKU containing _sub_ that is not yet
                    // acknowledged is acknowledged, and everything else is consumed, including an
                    // already acknowledged _sub_ purchase.
                    if (purchaseList != null) {
                        for (Purchase purchase : purchaseList) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (purchase.getSku().contains("_sub_") && !purchase.isAcknowledged()) {
                                    if (billingUtil != null) {
                                        billingUtil.acknowledgePurchase(activity, purchase.getPurchaseToken(), null);
                                    }
                                } else {
                                    if (billingUtil != null) {
                                        billingUtil.consumeAsync(activity, purchase.getPurchaseToken(), null);
                                    }
                                    // Consuming item_vip_super also marks the current user VIP
                                    // with expiry -1, saves that through DDBUtil (a failure there
                                    // is only printed) and then syncs it through
                                    // AccountSyncService.
                                    if (purchase.getSku().equals("item_vip_super")) {
                                        AccountSyncService.getCurrentUser();
                                        UserCoreData coreData = AccountSyncService.getCurrentUser().getCoreData();
                                        coreData.setVip(true);
                                        coreData.setVipExpired(-1);
                                        try {
                                            DDBUtil.saveOrUpdateDDB(coreData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        AccountSyncService.updateUserData(coreData);
                                    }
                                }
                            }
                        }
                    }
                    // One value is emitted once the loop ends, which lets the subscriber below
                    // finish setup.
                    emitter.onNext(true);
                }).subscribe(result -> {
                    // Completes setup only on the first successful pass and notifies
                    // onSetUpSuccess; later passes leave the state unchanged.
                    if (isActivited() && !isInited) {
                        isInited = true;
                        if (listener != null) {
                            listener.onSetUpSuccess();
                            UMEvt.logEvent("evt_user_billing_init_ok");
                        }
                    }
                }, e -> {
                    // An error during the first pass still completes setup, so queries and
                    // purchases become possible; an error on a later pass instead clears isInited,
                    // which makes them fail until another pass succeeds.
                    if (!isInited) {
                        isInited = true;
                        if (listener != null) {
                            listener.onSetUpSuccess();
                        }
                    } else {
                        if (isRecheckState) {
                            ToastUtil.showToast("刷新失败");
                        }
                        isRecheckState = false;
                        isInited = false;
                    }
                });
            }
        }

        @Override
        public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> listSku, boolean isMyPass) {
            // Results are forwarded only for this listener's own queries and only after setup has
            // completed; anything else is dropped without a callback.
            if (isMyPass) {
                if (isInited()) {
                    if (listener != null) {
                        listener.onQuerySuccess(skuType, listSku);
                    }
                }
            }
        }

    }

    /**
     * Callbacks to the owning screen: onSetUpSuccess signals that queries and purchases may now be
     * made, onQuerySuccess and onQueryFailed answer the two query methods, and the rest report
     * setup or purchase failures.
     */
    public interface onGPHelperListener {
        void onSetUpSuccess();

        void onGPSetupFailed(String msg);

        void onQuerySuccess(String skuType, List<SkuDetails> listSku);

        void onQueryFailed();

        void onPurchaseFailed();
    }
}
