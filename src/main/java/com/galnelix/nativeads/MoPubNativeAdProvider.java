/*
 * Loads one MoPub native ad per request and hands it to the load listener as a MoPubNativeAd. The
 * ad unit id comes from the provider info; when it is null or empty the constructor reports a
 * failure and loadAd does nothing. loadAd starts a request only while none is pending, and both
 * callbacks clear the pending request so the next loadAd can start another.
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;

@SuppressWarnings("ALL")
public final class MoPubNativeAdProvider extends NativeAdProvider implements MoPubNative.MoPubNativeNetworkListener {

    private String adUnitId;
    private MoPubNative nativeAd;

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.nativeads.MoPubNative");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    protected MoPubNativeAdProvider(Activity activity, Integer position, AdProviderDTO providerInfo, OnAdLoadListener loader) {
        super(activity, position, providerInfo, loader);
        adUnitId = providerInfo.getProviderNativeAppId();
        if (adUnitId == null || adUnitId.length() == 0) {
            loader.onLoadAdFailed("MoPub native load fail. AD_UNIT_ID is empty");
        }
    }

    @Override
    public void loadAd() {
        // A non-null nativeAd means a request is still pending, so a second call is ignored until
        // a callback clears it.
        if (nativeAd == null && adUnitId != null && adUnitId.length() > 0) {
            nativeAd = new MoPubNative(activity, adUnitId, this);
            nativeAd.makeRequest();
        }
    }

    // MOPUB LISTENER
    public void onNativeLoad(NativeResponse nativeResponse) {
        NativeAd ad = new MoPubNativeAd(activity, nativeResponse);
        onAdLoadListener.onLoadAdSuccess(ad);
        // Cleared after delivery so the next loadAd builds a fresh request.
        nativeAd = null;
    }

    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        String error = "No ad load";
        // For example, EMPTY_AD_RESPONSE is reported as "No Fill", while any other error code
        // gives "No ad load".
        if (nativeErrorCode == NativeErrorCode.EMPTY_AD_RESPONSE)
            error = "No Fill";
        onAdLoadListener.onLoadAdFailed(error);
        nativeAd = null;
    }
}
