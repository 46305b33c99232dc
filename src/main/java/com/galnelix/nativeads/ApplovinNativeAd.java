/*
 * Wraps one AppLovin native ad and passes the title, description, icon, image, call-to-action,
 * click and impression URLs and star rating straight through from it. Icon and image sizes are not
 * read from the wrapped ad and are always reported as 0. trackImpression sends the impression URL
 * as an asynchronous postback through the AppLovin SDK, and its outcome is ignored.
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Applovin implementation of Native Advertising.
 */
public final class ApplovinNativeAd extends NativeAd {

    private AppLovinNativeAd providerAd;

    /**
     * Instantiates a new Applovin native ad.
     *
     * @param activity     Parent activity context.
     * @param providerAd Applovin Native ad instance.
     */
    protected ApplovinNativeAd(Activity activity, AppLovinNativeAd providerAd) {
        super(activity);
        this.providerAd = providerAd;
    }

    @Override
    public String getTitle() {
        return providerAd.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return providerAd.getDescriptionText();
    }

    @Override
    public String getIconUrl() {
        return providerAd.getIconUrl();
    }

    @Override
    public float getIconWidth() {
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return providerAd.getImageUrl();
    }

    @Override
    public float getImageWidth() {
        return 0;
    }

    @Override
    public float getImageHeight() {
        return 0;
    }

    @Override
    public String getCtaText() {
        return providerAd.getCtaText();
    }

    @Override
    public String getClickUrl() {
        return providerAd.getClickUrl();
    }

    @Override
    public String getImpressionTrackingUrl() {
        return providerAd.getImpressionTrackingUrl();
    }

    @Override
    public float getStarRaiting() {
        return providerAd.getStarRating();
    }

    @Override
    public void trackImpression() {
        // activity is the field set by the base-class constructor.
        final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        final String impressionUrl = getImpressionTrackingUrl();
        sdk.getPostbackService().dispatchPostbackAsync(impressionUrl, new AppLovinPostbackListener() {

            // Both postback outcomes are ignored, so a failed impression ping is not retried or
            // reported.
            @Override
            public void onPostbackSuccess(String url) {
            }

            @Override
            public void onPostbackFailure(String url, int errorCode) {
            }
        });
    }

}
