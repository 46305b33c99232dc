package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

/**
 * NativeAdProvider implementation of native ads using InMobi SDK
 */
public final class InMobiNativeAdProvider extends NativeAdProvider implements InMobiNative.NativeAdListener {
    private InMobiNative nativeAd;
    private String placementId;

    /**
     * Looks the SDK up by name, so the check works even when the InMobi SDK is not bundled.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.inmobi.sdk.InMobiSdk");
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates a new NativeAdProvider instance
     * @param activity
     * @param providerId
     * @param provider
     * @param nativeAdsManager
     * @param onAdLoadListener
     */
    protected InMobiNativeAdProvider(Activity activity, Integer providerId, AdProviderDTO provider, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(activity, providerId, provider, nativeAdsManager, onAdLoadListener);

        // Provider parameters initialization
        InMobiSdk.init(activity, provider.getProviderNativeAppId());
        // The PLACEMENT_ID credential arrives as the app key, while ACCOUNT_ID is the app id
        // passed to init above.
        placementId = provider.getProviderNativeAppKey();
        // Do we have a placement ID?
        if (placementId == null || placementId.length() == 0) {
            // Failure is reported from the constructor, before loadAd is ever called, and after
            // the SDK has already been initialised.
            this.onAdLoadListener.onLoadAdFailed("InMobi native load fail. PLACEMENT_ID is empty");
        }
    }

    /**
     * Loads ad to be displayed later.
     */
    @Override
    public void loadAd() {

        // A non-null nativeAd marks a request in flight, so repeated calls start no second
        // request. The placement ID must parse as a long.
        if (nativeAd == null && placementId != null && placementId.length() > 0) {
            // Creating a new native ad request instance
            nativeAd = new InMobiNative(Long.parseLong(placementId), this);

            AdToAppContext adToAppContext = nativeAdsManager.getAdToAppContext();
            nativeAd.setKeywords(adToAppContext.getTargetingParam("keywords"));

            nativeAd.load();
        }
    }

    /**
     * Set InMobiNativeAd ad and calls load success on the NativeAdProvider instance
     * @param ad
     */
    @Override
    public void onAdLoadSucceeded(InMobiNative ad) {
        // Creating our native ad
        InMobiNativeAd adToAppAd = new InMobiNativeAd(activity, ad);
        onAdLoadListener.onLoadAdSuccess(adToAppAd);
        // Cleared only after the listener runs, so a loadAd call made from inside onLoadAdSuccess
        // is still ignored.
        nativeAd = null;
    }

    /**
     * Handle ad load failure and calls load failure on the NativeAdProvider instance
     * @param ad
     * @param error
     */
    @Override
    public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus error) {
        String message = "InMobi: " + error.getMessage();
        // A no-fill gets the bare message "No Fill" without the "InMobi: " prefix. Other errors
        // keep the SDK's message.
        if (error.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
            message = "No Fill";
        }
        onAdLoadListener.onLoadAdFailed(message);
        nativeAd = null;
    }

    /**
     * InMobi's native ad dismiss handler callback
     * @param ad
     */
    @Override
    public void onAdDismissed(InMobiNative ad) {
    }

    /**
     * InMobi's native ad display handler callback
     * @param ad
     */
    @Override
    public void onAdDisplayed(InMobiNative ad) {
    }

    /**
     * InMobi's user left application handler callback
     * @param ad
     */
    @Override
    public void onUserLeftApplication(InMobiNative ad) {
    }
}
