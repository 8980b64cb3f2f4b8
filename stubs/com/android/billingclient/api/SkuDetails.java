// Stand-in for the Google Play Billing Library: details of one sku, made from a JSON string such as {"productId":"sku","type":"inapp"}.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        sku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
