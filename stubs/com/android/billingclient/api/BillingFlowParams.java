// Stand-in for the Google Play Billing Library: what to buy in BillingClient.launchBillingFlow.
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails skuDetails;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * Only sku details can be set here; the Play Billing Library's builder also takes account
     * options.
     */
    public static class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            return params;
        }
    }
}
