// Stand-in for Google Mobile Ads: callbacks about an ad; every method does nothing, subclasses override what they need.
package com.google.android.gms.ads;

public class AdListener {

    public AdListener() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
