/*
 * Loads native ads from the Yandex SDK and hands each one, bound to a fresh view, to the
 * OnAdLoadListener. The constructor reads the API key and block id; if either is empty, it reports
 * failure and leaves the loader null. Otherwise it activates metrics with the key, creates a
 * NativeAdLoader for the block, and registers itself as the load listener. loadAd sends a request
 * with optional interests and location targeting. The SDK replies through onAdFailedToLoad,
 * onAppInstallAdLoaded or onContentAdLoaded, while the opened, closed and left-application events
 * are only logged.
 */
package com.galnelix.nativeads;

import android.app.Activity;
import android.location.Location;
import android.support.annotation.NonNull;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.TargetingParam;
import com.galnelix.logger.AdsATALog;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAdView;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeContentAdView;

public class YandexNativeAdProvider extends NativeAdProvider implements NativeAdEventListener, NativeAdLoader.OnLoadListener {
    private String mApiKey;
    private String mBlockId;

    /**
     * Stays null when the key or block id is missing, which makes loadAd a no-op in that case.
     */
    private NativeAdLoader mNativeAdLoader = null;

    private NativeAppInstallAdView mNativeAppInstallAdView;
    private NativeContentAdView mNativeContentAdView;

    /**
     * Static presence check for the Yandex SDK; true only when the MobileAds class can be loaded.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.yandex.mobile.ads.MobileAds");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Holds the wrapper only between its creation and the success callback; it is reset to null
     * right after.
     */
    private YandexNativeAd yandexNativeAd;

    public YandexNativeAdProvider(Activity activity, Integer providerId, AdProviderDTO adProviderDTO, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(activity, providerId, adProviderDTO, nativeAdsManager, onAdLoadListener);
        this.mApiKey = adProviderDTO.getProviderNativeAppKey();
        // The API key comes from the app key field and the block id from the app id field.
        this.mBlockId = adProviderDTO.getProviderNativeAppId();
        if (this.mApiKey == null || this.mApiKey.length() == 0 || this.mBlockId == null || this.mBlockId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("Yandex native load fail. API_KEY or BLOCK_ID is empty");
        } else {
            // Metrics are activated with the same key before the loader is created.
            YandexMetrica.activate(activity, this.mApiKey);
            this.mNativeAdLoader = new NativeAdLoader(activity, this.mBlockId);
            // Registered before any load so that results reach this provider.
            this.mNativeAdLoader.setOnLoadListener(this);

            // One view of each kind is created here. Each loaded ad is then bound into a new view
            // of its kind, so a YandexNativeAd handed out earlier keeps its own view.
            this.mNativeAppInstallAdView = new NativeAppInstallAdView(activity);
            this.mNativeContentAdView = new NativeContentAdView(activity);
        }
    }

    @Override
    public void loadAd() {
        // The loader check also covers the case where the constructor rejected the settings.
        if (this.mApiKey != null && this.mApiKey.length() > 0 && this.mBlockId != null && this.mBlockId.length() > 0 && this.mNativeAdLoader != null) {
            AdToAppContext adToAppContext = nativeAdsManager.getAdToAppContext();
            String interestsStr = adToAppContext.getTargetingParam("interests");
            String latitude = adToAppContext.getTargetingParam("latitude");
            String longitude = adToAppContext.getTargetingParam("longitude");

            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            if (interestsStr != null) adRequestBuilder.withContextQuery(interestsStr);
            // A null location means the coordinates were not usable, and no location is sent.
            Location location = TargetingParam.getLocation(latitude, longitude);
            if (location != null) adRequestBuilder.withLocation(location);

            AdRequest adRequest = adRequestBuilder.build();
            // The load is asynchronous; its outcome arrives later through the load callbacks
            // below.
            this.mNativeAdLoader.loadAd(adRequest);
        }
    }

    /**
     * The ad events are logged only; none of them reaches the load listener.
     */
    @Override
    public void onAdClosed() {
        AdsATALog.i("#PROVIDER =YANDEX=(NativeAd) AD CLOSED");
    }

    @Override
    public void onAdLeftApplication() {
        AdsATALog.i("#PROVIDER =YANDEX=(NativeAd) AD LEFT");
    }

    @Override
    public void onAdOpened() {
        AdsATALog.i("#PROVIDER =YANDEX=(NativeAd) AD OPENED");
    }

    @Override
    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
        // The message starts as the SDK description with a prefix; for example, a description
        // Timeout gives "Yandex: Timeout".
        String message = "Yandex: " + adRequestError.getDescription();
        int errorCode = adRequestError.getCode();
        // Error code 4 means no fill
        if (errorCode == 4) {
            message = "No Fill";
        }
        onAdLoadListener.onLoadAdFailed(message);
    }

    @Override
    public void onAppInstallAdLoaded(@NonNull NativeAppInstallAd nativeAppInstallAd) {
        try {
            // If binding throws, the error is printed and the listener is told of the failure.
            this.mNativeAppInstallAdView = new NativeAppInstallAdView(this.activity);
            nativeAppInstallAd.bindAppInstallAd(this.mNativeAppInstallAdView);
            // Registering this provider means the ad's opened, closed and left-application events
            // reach the logging callbacks above.
            nativeAppInstallAd.setAdEventListener(this);
            this.yandexNativeAd = new YandexNativeAd(this.activity, this.mNativeAppInstallAdView);
            this.onAdLoadListener.onLoadAdSuccess(this.yandexNativeAd);
            // Once the listener has the ad, the field is cleared; the next loaded ad replaces the
            // view field as well.
            this.yandexNativeAd = null;
        } catch (NativeAdException e) {
            e.printStackTrace();
            // A bind failure still ends the load with a callback, carrying the exception message
            // after the Yandex prefix.
            this.onAdLoadListener.onLoadAdFailed("Yandex: " + e.getMessage());
        }
    }

    @Override
    public void onContentAdLoaded(@NonNull NativeContentAd nativeContentAd) {
        try {
            // Same flow as the app-install path, using a new content view.
            this.mNativeContentAdView = new NativeContentAdView(this.activity);
            nativeContentAd.bindContentAd(this.mNativeContentAdView);
            nativeContentAd.setAdEventListener(this);
            // The wrapper is tagged as a content ad because it is built through the content-view
            // constructor.
            this.yandexNativeAd = new YandexNativeAd(this.activity, this.mNativeContentAdView);
            this.onAdLoadListener.onLoadAdSuccess(this.yandexNativeAd);
            this.yandexNativeAd = null;
        } catch (NativeAdException e) {
            e.printStackTrace();
            this.onAdLoadListener.onLoadAdFailed("Yandex: " + e.getMessage());
        }
    }
}
