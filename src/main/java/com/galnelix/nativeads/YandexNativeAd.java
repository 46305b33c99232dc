/*
 * Wraps a Yandex native ad view that has already been bound. It is tagged as a content or
 * app-install ad according to which constructor built it. The text, image and size getters return
 * placeholders: an empty title, null strings and zero sizes. YandexNativeAdProvider creates
 * instances after binding the ad into the view.
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;

public class YandexNativeAd extends NativeAd {

    /**
     * Type tags for the bound view. Only these two values are ever assigned to nativeType.
     */
    public static final int YANDEX_NATIVE_TYPE_CONTENT = 1;
    public static final int YANDEX_NATIVE_TYPE_APPINSTALL = 2;
    /**
     * Defaults to content; each constructor then overwrites it with the tag matching the view it
     * receives.
     */
    private int nativeType = YANDEX_NATIVE_TYPE_CONTENT;

    private String mImpressionTrackingUrl;

    /**
     * Only the field matching nativeType is set; the other stays null.
     */
    private NativeAppInstallAdView mNativeAppInstallAdView;
    private NativeContentAdView mNativeContentAdView;

    public YandexNativeAd(Activity activity, NativeContentAdView mNativeContentAdView) {
        super(activity);
        this.nativeType = YANDEX_NATIVE_TYPE_CONTENT;
        this.mNativeContentAdView = mNativeContentAdView;
    }

    public YandexNativeAd(Activity activity, NativeAppInstallAdView mNativeAppInstallAdView) {
        super(activity);
        this.nativeType = YANDEX_NATIVE_TYPE_APPINSTALL;
        this.mNativeAppInstallAdView = mNativeAppInstallAdView;
    }

    @Override
    public String getTitle() {
        // Every branch returns an empty string, so the title is empty for either type, unlike the
        // other text getters, which return null.
        switch (nativeType){
            case YANDEX_NATIVE_TYPE_CONTENT: {
                return "";
            }
            case YANDEX_NATIVE_TYPE_APPINSTALL: {
                return "";
            }
            default: {
                return "";
            }
        }
    }

    @Override
    public String getDescriptionText() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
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
        return null;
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
        return null;
    }

    @Override
    public String getClickUrl() {
        return null;
    }

    @Override
    public String getImpressionTrackingUrl() {
        return mImpressionTrackingUrl;
    }

    @Override
    public float getStarRaiting() {
        return 0;
    }

}
