// Stand-in for the Google Play Billing Library: the response code of a billing call.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    /** @param responseCode one of {@link BillingClient.BillingResponseCode} */
    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
