// Stand-in for the Google Play Billing Library: which purchase (by token) BillingClient.acknowledgePurchase acknowledges.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private String purchaseToken;

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even when no token was set, unlike the Play Billing Library, which throws
         * IllegalArgumentException.
         */
        public AcknowledgePurchaseParams build() {
            AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
            params.purchaseToken = purchaseToken;
            return params;
        }
    }
}
