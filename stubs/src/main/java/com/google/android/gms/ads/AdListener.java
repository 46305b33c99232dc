// Stand-in for Google Mobile Ads' SDK: the ad listener, a class with empty callbacks.
package com.google.android.gms.ads;

/** Hears an interstitial's or a banner's load and show; every callback does nothing here. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
