/*
 * Serves native ads through the AppLovin SDK. The constructor initializes the SDK and copies the
 * shared targeting parameters into its targeting data before any load. loadAd requests a single
 * ad. The SDK's success or failure callback is turned into an ApplovinNativeAd or an error message
 * and passed to the listener from the base class. isProviderInstalled checks by reflection that
 * the SDK classes are on the classpath.
 */
package com.galnelix.nativeads;

import android.app.Activity;
import android.location.Location;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.TargetingParam;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

/**
 * Applovin implementation of Native Advertising Provider.
 */
public final class ApplovinNativeAdProvider extends NativeAdProvider implements AppLovinNativeAdLoadListener {

    private final AppLovinSdk sdk;

    /**
     * Class.forName is used so this check itself does not need the AppLovin classes to be present.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            return true;
        } catch (final ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Instantiates a new Applovin application native ad provider.
     *
     * @param activity        Parent activity context.
     * @param providerId      the provider id
     * @param provider        Current provider.
     * @param nativeAdManager AdToApp native ad manager.
     * @param adLoadListener  Load ad data model.
     */
    protected ApplovinNativeAdProvider(Activity activity, Integer providerId, AdProviderDTO provider,
                                       NativeAdsManager nativeAdManager, OnAdLoadListener adLoadListener) {
        super(activity, providerId, provider, nativeAdManager, adLoadListener);
        AppLovinSdk.initializeSdk(activity);
        this.sdk = AppLovinSdk.getInstance(activity);

        final AdToAppContext adToAppContext = nativeAdManager.getAdToAppContext();
        // Each parameter may be null and is checked before use; a missing value leaves that
        // targeting field unset.
        final String lat = adToAppContext.getTargetingParam("latitude"),
                lon = adToAppContext.getTargetingParam("longitude"),
                bd = adToAppContext.getTargetingParam("birthday"),
                kw = adToAppContext.getTargetingParam("keywords"),
                interests = adToAppContext.getTargetingParam("interests"),
                gender = adToAppContext.getTargetingParam("gender");

        final Location location = TargetingParam.getLocation(lat, lon);
        if (location != null) {
            sdk.getTargetingData().setLocation(location);
        }

        if (kw != null) {
            // Split on commas without trimming, so "a,b" gives ["a","b"] while "a, b" gives ["a","
            // b"].
            sdk.getTargetingData().setKeywords(kw.split(","));
        }
        if (interests != null) {
            sdk.getTargetingData().setInterests(interests.split(","));
        }
        if (bd != null) {
            // birthday is expected as three dot-separated parts, the year last
            final String[] el = bd.split("\\.");
            // Three parts whose last is 1990 set birth year 1990. Any other number of parts is
            // skipped, and a non-numeric last part is ignored.
            if (el.length == 3) {
                try {
                    sdk.getTargetingData().setBirthYear(Integer.parseInt(el[2]));
                } catch (final NumberFormatException ignored) {
                }
            }
        }
        // Only the exact lower-case values match; any other value leaves gender unset.
        if (gender != null && gender.equals("male")) {
            sdk.getTargetingData().setGender('m');
        } else if (gender != null && gender.equals("female")) {
            sdk.getTargetingData().setGender('f');
        }
    }

    @Override
    public void loadAd() {
        // Requests exactly one ad, so the success callback uses only the first list item.
        sdk.getNativeAdService().loadNativeAds(1, this);
    }

    @Override
    public void onNativeAdsLoaded(List nativeAds) {
        // The first list element is cast to AppLovinNativeAd before being wrapped.
        final NativeAd ad = new ApplovinNativeAd(activity, (AppLovinNativeAd) nativeAds.get(0));
        onAdLoadListener.onLoadAdSuccess(ad);
    }

    @Override
    public void onNativeAdsFailedToLoad(int errorCode) {
        String error = "AppLovin: No ad load";
        // Error code 204 is reported as "No Fill"; every other code gets the generic message.
        if (errorCode == 204) error = "No Fill";
        onAdLoadListener.onLoadAdFailed(error);
    }

}
