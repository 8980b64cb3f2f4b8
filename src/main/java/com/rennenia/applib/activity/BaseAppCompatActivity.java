package com.rennenia.applib.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rennenia.applib.R;
import com.rennenia.applib.billing.BillingHelper;
import com.rennenia.applib.logic.BillingConfig;
import com.rennenia.applib.logic.Settings;
import com.rennenia.applib.utils.SkuDetails;

/**
 * Base of the app's screens: the features of IActivityConstants (banner, in-app ad-block
 * purchase), the start-up interstitial and the back press that asks to be repeated.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements IActivityConstants {

	private static final long BACK_PRESS_AGAIN_INTERVAL_IN_MILLIS = 2000;

	private int features;
	private BillingHelper billingHelper = null;
	private AdView adView = null;
	private long lastBackPressTime = 0;

	/**
	 * @param features the enabled features of IActivityConstants, 0 for DEFAULT_MAINSCREEN_FEATURES
	 */
	protected void onCreate(Bundle savedInstanceState, int appId, int features) {
		super.onCreate(savedInstanceState);
		this.features = features == 0 ? DEFAULT_MAINSCREEN_FEATURES : features;

		if (isFeatureEnabled(FEATURE_IAP)) {
			final String adBlockSku = getString(R.string.applib_sku_adblock);
			BillingConfig config = new BillingConfig(adBlockSku, null, null, "");
			billingHelper = new BillingHelper.Builder(this, config).setListener(new BillingHelper.BillingListener() {
				@Override
				public void onPurchaseStateChange(String itemSKU, boolean purchased) {
					if (purchased && itemSKU.equals(adBlockSku)) {
						adBlockBought();
					}
				}

				@Override
				public void onObtainedSkuDetails(SkuDetails skuDetails) {
				}

				@Override
				public void onRequestSynchronousConnection() {
					billingHelper.bindService();
				}

				@Override
				public void onFinishSynchronousConnection(boolean pendingPurchase) {
				}
			}).build();
		}
	}

	protected void disableFeature(int feature) {
		features &= ~feature;
	}

	protected boolean isFeatureEnabled(int feature) {
		return (features & feature) == feature;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onPostSetContentView();
	}

	/**
	 * Puts the banner into main_advert_layout, or hides that layout when offline.
	 */
	protected void onPostSetContentView() {
		ViewGroup advertLayout = findViewById(R.id.main_advert_layout);
		if (advertLayout == null) {
			return;
		}
		if (hideBannerOffline() && !isOnline()) {
			advertLayout.setVisibility(View.GONE);
		} else if (isFeatureEnabled(FEATURE_INIT_ADBANNER) && !Settings.isAdBlocked(this)) {
			adView = new AdView(this);
			advertLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Loads an interstitial that reports to the listener.
	 *
	 * @return false when ads are blocked and no callback is coming
	 */
	protected boolean interstitial(int trigger, boolean force, AdListener listener) {
		if (Settings.isAdBlocked(this)) {
			return false;
		}
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdListener(listener);
		interstitialAd.loadAd();
		return true;
	}

	/**
	 * Starts the ad-block purchase; the result comes through the billing listener.
	 */
	protected void buyAdblock() {
		if (isFeatureEnabled(FEATURE_IAP) && billingHelper != null) {
			billingHelper.launchPurchaseFlowAdBlock(this);
		}
	}

	/**
	 * Called when the ad-block purchase is reported: the banner goes.
	 */
	protected void adBlockBought() {
		if (adView != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
			adView = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (showBackPressAgainMessage()) {
			long now = SystemClock.uptimeMillis();
			if (lastBackPressTime == 0 || now - lastBackPressTime > BACK_PRESS_AGAIN_INTERVAL_IN_MILLIS) {
				lastBackPressTime = now;
				Toast.makeText(this, R.string.applib_press_back_again, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (billingHelper != null) {
			billingHelper.unbindService();
		}
		super.onDestroy();
	}

	protected boolean hideBannerOffline() {
		return false;
	}

	protected boolean showBackPressAgainMessage() {
		return false;
	}

	/**
	 * The Google+ feature is deprecated and off; InfoActivity overrides this.
	 */
	protected String getDummyGooglePlusViewLink() {
		return null;
	}
}
