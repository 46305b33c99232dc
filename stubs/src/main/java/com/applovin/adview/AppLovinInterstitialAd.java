// Stand-in for AppLovin's SDK: makes the interstitial dialog and tells whether an ad is ready.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {

    /** The dialog made last; its preloaded ad is the one ready to display. */
    private static AppLovinInterstitialAdDialog last;

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        last = new AppLovinInterstitialAdDialog(sdk);
        return last;
    }

    /** True while the last dialog made for this context's SDK holds a preloaded ad. */
    public static boolean isAdReadyToDisplay(Context context) {
        return last != null && last.isReady(AppLovinSdk.getInstance(context));
    }
}
