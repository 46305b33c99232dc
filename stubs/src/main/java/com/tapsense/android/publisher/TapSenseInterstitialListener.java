// Stand-in for TapSense's SDK: what an interstitial reports.
package com.tapsense.android.publisher;

public interface TapSenseInterstitialListener {
    void onInterstitialLoaded(TapSenseInterstitial interstitial);

    void onInterstitialFailedToLoad(TapSenseInterstitial interstitial, TSErrorCode errorCode);

    void onInterstitialShown(TapSenseInterstitial interstitial);

    void onInterstitialDismissed(TapSenseInterstitial interstitial);
}
