// Stand-in for AppLovin's SDK: the interstitial dialog, which preloads by itself.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinSdk;

/**
 * Once its load listener is set, and again after each show, it preloads an ad, answered on the
 * main looper: received when the SDK key is non-empty (incentivized when the key contains
 * "incentivized", regular otherwise), failed (code 401) otherwise. A show reports displayed, then
 * hidden.
 */
public final class AppLovinInterstitialAdDialog {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd ad;
    private boolean showing;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    boolean isReady(AppLovinSdk of) {
        return ad != null && sdk == of;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
        main.post(this::preload);
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * The listener is dropped, so no click is ever reported, unlike AppLovin's dialog, which calls
     * adClicked when the user taps the ad.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        showing = true;
        main.post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(shown);
            }
            showing = false;
            if (displayListener != null) {
                displayListener.adHidden(shown);
            }
            preload();
        });
    }

    private void preload() {
        String key = sdk.getSdkKey();
        if (key.isEmpty()) {
            loadListener.failedToReceiveAd(401);
            return;
        }
        ad = new AppLovinAd(key.contains("incentivized") ? AppLovinAdType.INCENTIVIZED : AppLovinAdType.REGULAR);
        loadListener.adReceived(ad);
    }
}
