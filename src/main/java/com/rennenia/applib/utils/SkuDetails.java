package com.rennenia.applib.utils;

/**
 * The details of a product, as BillingHelper.BillingListener.onObtainedSkuDetails hands them on.
 */
public class SkuDetails {

	private final String sku;

	public SkuDetails(com.android.billingclient.api.SkuDetails skuDetails) {
		sku = skuDetails.getSku();
	}

	public String getSku() {
		return sku;
	}
}
