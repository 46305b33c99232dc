/*
 * Wraps the Amazon Mobile Ads interstitial as one provider for InterstitialAdsManager, using this
 * object itself as the SDK listener. initializeProviderSDK registers the app key on the UI thread,
 * builds an InterstitialAd for the activity when needed, and starts a load. The callbacks that
 * follow move the state to LOADED or FAILED and pass show, click and close events on to the
 * manager. A setup exception or a failed load hands control to the next provider once per move
 * into FAILED.
 */
package com.galnelix.interstitialads;

import android.app.Activity;
import android.graphics.Rect;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;

import java.lang.ref.WeakReference;

public class ProviderAmazon extends DefaultAdListener implements InterstitialProvider {

    /**
     * Looks the Amazon interstitial class up by reflection, so the manager can skip this provider
     * when that SDK is absent.
     */
    static boolean isProviderInstalled () {
        try {
            Class.forName("com.amazon.device.ads.InterstitialAd");
        } catch (ClassNotFoundException e) {
            return  false;
        }
        return true;
    }

    private InterstitialAdsManager interstitialAdsManager;
    private InterstitialAd mInterstitialAd;
    /**
     * Weak so a finished activity can be collected; it starts empty, so get() returns null.
     */
    private WeakReference<Activity> mActivity;
    private String mAdType = "image";
    /**
     * Kept only so RESUME can pass both values back into initializeProviderSDK.
     */
    private String mApiId;
    private String mApiKey;
    private int initializationState;


    public ProviderAmazon(InterstitialAdsManager interstitialAdsManager) {
        this.initializationState = InitializationState.NOT_STARTED;
        this.mActivity = new WeakReference<>(null);
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public void showAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.showAd();
        }
    }

    @Override
    public boolean isAvailable() {
        // Needs both the LOADED state set by onAdLoaded and the SDK's own isReady.
        return mInterstitialAd != null && initializationState == InitializationState.LOADED && mInterstitialAd.isReady();
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String... args) {
        //apiId and apiKey
        mApiId = args[0];
        // Both an id and a key are required; fewer than two arguments throws here, before anything
        // is posted.
        mApiKey = args[1];

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The key is registered on every run, including a RESUME that reuses the
                    // existing ad object.
                    AdRegistration.setAppKey(mApiKey);
                    Activity cActivity = mActivity.get();
                    // Rebuilds only when the held activity was collected, changed, or no ad object
                    // exists yet.
                    if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null) {

                        mActivity = new WeakReference<>(activity);
                        mInterstitialAd = new InterstitialAd(activity);
                        mInterstitialAd.setListener(ProviderAmazon.this);
                        AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) INSTANTIATED");
                        // Only the first setup moves NOT_STARTED to STARTED; later rebuilds keep
                        // the current state.
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }
                    }
                    if (!isAvailable()) {
                        // A load is started unless a ready ad is already waiting.
                        mInterstitialAd.loadAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("Amazon Mobile Ads", activity);
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, final Activity activity) {
        if (mInterstitialAd == null) return;

        switch (action) {
            case DESTROY:
                break;
            case PAUSE:
                break;
            case RESUME:
                // RESUME reruns the whole setup with the stored id and key; DESTROY and PAUSE do
                // nothing.
                initializeProviderSDK(activity, mApiId, mApiKey);
                break;
        }
    }

    @Override
    public String getAdType() { return mAdType;  }

    @Override
    public void setAdType(String adType) { mAdType = adType; }

    @Override
    public int getInitializationState() { return initializationState;  }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        super.onAdLoaded(ad, adProperties);
        // Takes the ad the SDK reports as the current one, so showAd and isAvailable use the
        // object that actually loaded.
        mInterstitialAd = (InterstitialAd)ad;
        initializationState = InitializationState.LOADED;
        interstitialAdsManager.providerLoadedSuccess("Amazon Mobile Ads", mAdType);

        AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD AVAILABLE");

        if (interstitialAdsManager.isFirstAdLoad()) {
            interstitialAdsManager.notifyFirstInterstitialLoad("Amazon Mobile Ads");
        }
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        super.onAdFailedToLoad(ad, adError);
        // The guard stops a repeated failure from asking the manager for the next provider a
        // second time while the state is already FAILED.
        if (initializationState != InitializationState.FAILED) {
            initializationState = InitializationState.FAILED;
            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD UNAVAILABLE.");
    }

    @Override
    public void onAdExpanded(Ad ad) {
        super.onAdExpanded(ad);
        // An expanded ad is reported to the manager as a click.
        interstitialAdsManager.notifyInterstitialClicked(mAdType, "Amazon Mobile Ads");
        AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD EXPANDED.");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        super.onAdCollapsed(ad);
        // A collapse is reported to the manager as the close; dismissal, resize and expiry are
        // only logged.
        interstitialAdsManager.notifyInterstitialClosed(mAdType, "Amazon Mobile Ads");
        AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD COLLAPSED.");
    }

    @Override
    public void onAdDismissed(Ad ad) {
        super.onAdDismissed(ad);
        AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD DISMISSED.");
    }

    @Override
    public void onAdResized(Ad ad, Rect positionOnScreen) {
        super.onAdResized(ad, positionOnScreen);
        AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD RESIZED.");
    }

    @Override
    public void onAdExpired(Ad ad) {
        super.onAdExpired(ad);
        AdsATALog.i("#PROVIDER =AMAZON=(Interstitial) AD EXPIRED.");
    }
}
