/*
 * Holds the product ids for the ad-block, premium and premium-promo purchases, plus a public key.
 * All four are fixed at construction and only read back through getters. Any of them may be null:
 * the activity base passes null for both premium ids and an empty key.
 */
package com.rennenia.applib.logic;

/**
 * The in-app products and the public key that BillingHelper reads.
 */
public class BillingConfig {

	private final String adBlockSKU;
	private final String premiumVersionSKU;
	private final String premiumVersionPromoSKU;
	private final String publicKey;

	public BillingConfig(String adBlockSKU, String premiumVersionSKU, String premiumVersionPromoSKU, String publicKey) {
		this.adBlockSKU = adBlockSKU;
		this.premiumVersionSKU = premiumVersionSKU;
		this.premiumVersionPromoSKU = premiumVersionPromoSKU;
		this.publicKey = publicKey;
	}

	public String getAdBlockSKU() {
		return adBlockSKU;
	}

	public String getPremiumVersionSKU() {
		return premiumVersionSKU;
	}

	public String getPremiumVersionPromoSKU() {
		return premiumVersionPromoSKU;
	}

	public String getPublicKey() {
		return publicKey;
	}
}
