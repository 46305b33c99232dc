// Stand-in for AppLovin's SDK: a native ad.
package com.applovin.nativeAds;

/** Every field is made from the SDK key and the ad's index in its load. */
public final class AppLovinNativeAd {

    private final String key;
    private final int index;

    /** Made by the stand-in's native ad service. */
    public AppLovinNativeAd(String key, int index) {
        this.key = key;
        this.index = index;
    }

    public String getTitle() {
        return "Ad " + index + " of " + key;
    }

    public String getDescriptionText() {
        return "Text of ad " + index + " of " + key;
    }

    public String getIconUrl() {
        return "http://applovin.example/" + key + "/" + index + "/icon.png";
    }

    public String getImageUrl() {
        return "http://applovin.example/" + key + "/" + index + "/image.png";
    }

    public String getCtaText() {
        return "Open ad " + index;
    }

    public String getClickUrl() {
        return "http://applovin.example/" + key + "/" + index + "/click";
    }

    public String getImpressionTrackingUrl() {
        return "http://applovin.example/" + key + "/" + index + "/impression";
    }

    /** Five stars for the first ad of a load, one less for each after it, down to one. */
    public float getStarRating() {
        return Math.max(1, 5 - index);
    }
}
