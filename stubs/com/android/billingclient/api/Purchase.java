// Stand-in for the Google Play Billing Library: one purchase, made from the store's purchase JSON and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    /** The purchaseState values of the JSON. */
    private static final int JSON_STATE_PURCHASED = 0;
    private static final int JSON_STATE_PENDING = 4;

    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /** Set by BillingClient.acknowledgePurchase. */
    private boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
        this.acknowledged = json.optBoolean("acknowledged", false);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** @return one of {@link PurchaseState} */
    public int getPurchaseState() {
        switch (json.optInt("purchaseState", JSON_STATE_PURCHASED)) {
            case JSON_STATE_PURCHASED:
                return PurchaseState.PURCHASED;
            case JSON_STATE_PENDING:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Here BillingClient.acknowledgePurchase flips this flag on the shared owned Purchase. In the
     * Google Play Billing Library, a Purchase only reads acknowledged from its JSON and has no
     * setter, so an object already in hand does not change.
     */
    void setAcknowledged() {
        acknowledged = true;
    }

    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
