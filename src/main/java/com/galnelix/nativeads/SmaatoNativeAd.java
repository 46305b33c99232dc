/*
 * Adapts a Smaato BannerNativeAd to the common NativeAd shape. Title, text, image and
 * call-to-action getters forward to the Smaato ad, while all sizes and the star rating are fixed
 * at zero. Construction stamps an expiry a few minutes ahead. The impression URL field follows the
 * beacon currently being reported, so after tracking it holds the last beacon.
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.smaato.soma.internal.nativead.BannerNativeAd;

import java.util.Calendar;

/**
 * Native ad backed by a Smaato {@link BannerNativeAd}.
 */
public final class SmaatoNativeAd extends NativeAd {
    /**
     * Lifetime added to the construction time; for example, an ad built at 12:00 expires at 12:04.
     */
    private final static int EXPIRED_TIME_MINUTES = 4;
    private BannerNativeAd providerAd;
    /**
     * Null until trackImpression runs; afterwards it holds the last beacon sent.
     */
    private String impressionTrackingUrl;

    protected SmaatoNativeAd(Activity activity, BannerNativeAd providerAd) {
        super(activity);
        this.providerAd = providerAd;

        // Expiry counts from construction, not from when the ad is shown.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, EXPIRED_TIME_MINUTES);
        setExpiredDate(calendar.getTime());
    }

    @Override
    public String getTitle() {
        return providerAd.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return providerAd.getText();
    }

    @Override
    public String getIconUrl() {
        return providerAd.getIconImageUrl();
    }

    @Override
    public float getIconWidth() {
        // Smaato gives no sizes here, so every dimension getter reports 0.
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return providerAd.getMainImageUrl();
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
        return providerAd.getClickToActionText();
    }

    @Override
    public String getClickUrl() {
        return providerAd.getClickToActionUrl();
    }

    @Override
    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    @Override
    public float getStarRaiting() {
        return 0;
    }

    @Override
    public void trackImpression() {
        // Each beacon is tracked in turn through the base implementation
        for (String url : providerAd.getBeacons()) {
            // Set before each base call so that getImpressionTrackingUrl returns the current
            // beacon during that call; with no beacons, the base method is never called.
            this.impressionTrackingUrl = url;
            super.trackImpression();
        }
    }
}
