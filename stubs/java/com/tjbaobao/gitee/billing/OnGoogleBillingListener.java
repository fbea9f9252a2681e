// Stand-in for the GoogleBillingUtil library's listener (com.tjbaobao.gitee.billing, gitee/JitPack
// only, not served). Subclasses override the events they want; isMyPass is true when the event
// comes from a call made for this listener's activity. tag names that activity.
package com.tjbaobao.gitee.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public abstract class OnGoogleBillingListener {

    /** Set by GoogleBillingUtil.addOnGoogleBillingListener to the activity's tag. */
    public String tag;

    /** The billing service is ready. */
    public void onBillingPreared() {
    }

    public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> list, boolean isMyPass) {
    }

    public void onQueryPurchaseListInApp(List<Purchase> list, boolean isMyPass) {
    }

    public void onConsumeSuccess(@NonNull String purchaseToken, boolean isMyPass) {
    }

    public void onAcknowledgePurchaseSuccess(boolean isMyPass) {
    }

    /** A request was answered with a failing response code. */
    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isMyPass) {
    }

    /** A request could not be made at all. */
    public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isMyPass) {
    }
}
