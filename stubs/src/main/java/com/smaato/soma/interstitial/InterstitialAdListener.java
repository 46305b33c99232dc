// Stand-in for Smaato's SDK: what an interstitial reports.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onFailedToLoadAd();

    void onReadyToShow();

    void onWillOpenLandingPage();

    void onWillShow();

    void onWillClose();
}
