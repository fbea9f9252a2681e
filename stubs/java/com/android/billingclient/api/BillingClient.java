// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 4.0.0 is served but
// has no Purchase.getSku(), which the app calls): only the product-type names the app uses.
package com.android.billingclient.api;

public abstract class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
