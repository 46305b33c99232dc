// Stand-in for Yandex's SDK: what an interstitial reports.
package com.yandex.mobile.ads;

public interface InterstitialEventListener {
    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialShown();

    void onInterstitialDismissed();

    void onAdClosed();

    void onAdOpened();

    void onAdLeftApplication();
}
