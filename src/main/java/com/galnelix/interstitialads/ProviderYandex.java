/*
 * Adapts Yandex mobile interstitials to the InterstitialProvider contract and receives the ad's
 * events itself. Initialization on the UI thread activates YandexMetrica with the API key, creates
 * an InterstitialAd bound to the block id and, unless a loaded ad is available, requests one
 * through loadNextAd with interest and location targeting. onInterstitialLoaded marks the provider
 * LOADED, while a load failure or setup exception marks it FAILED and starts the next provider
 * once. On RESUME the whole initialization runs again, which recreates the ad only for a new
 * activity but requests a load whenever nothing is available.
 */
package com.galnelix.interstitialads;

import android.app.Activity;
import android.location.Location;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.TargetingParam;
import com.galnelix.logger.AdsATALog;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.lang.ref.WeakReference;

/**
 * Provider Yandex.
 */
public class ProviderYandex implements InterstitialProvider, InterstitialEventListener {

    /**
     * The presence of the MobileAds class is taken as the SDK being installed.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.yandex.mobile.ads.MobileAds");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // 0 = not started, 1 = instantiated, 2 = failed, 3 = ad loaded
    private int initializationState = InitializationState.NOT_STARTED;
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    private String mBlockId;
    private String mApiKey;
    private InterstitialAd mInterstitialAd;
    private String mAdType = "image";
    private InterstitialAdsManager interstitialAdsManager;

    protected ProviderYandex(InterstitialAdsManager interstitialAdsManager) {
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String... params) {
        // params[0] is the block id and params[1] the API key; both are kept so RESUME can repeat
        // initialization with the same values.
        mBlockId = params[0];
        mApiKey = params[1];

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // A new InterstitialAd is made when the held activity was collected or
                    // differs, or none exists yet; the previous ad object is simply replaced.
                    if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null) {
                        mActivity = new WeakReference<Activity>(activity);

                        YandexMetrica.activate(activity, mApiKey);
                        mInterstitialAd = new InterstitialAd(activity);
                        mInterstitialAd.setBlockId(mBlockId);
                        mInterstitialAd.setInterstitialEventListener(ProviderYandex.this);

                        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) INSTANTIATED");
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }
                    }

                    // Runs for both fresh and reused setups, so a load is requested unless a
                    // loaded ad is already waiting and an unshown ad is never replaced by a new
                    // request.
                    if(!isAvailable())
                        loadNextAd();

                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("Yandex", activity);
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;

                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    /**
     * Does nothing before an InterstitialAd exists. Interests become the context query, and
     * latitude and longitude are added only when TargetingParam.getLocation returns a location for
     * them.
     */
    private void loadNextAd() {
        if(mInterstitialAd != null) {
            AdToAppContext adToAppContext = interstitialAdsManager.getAdToAppContext();
            String interests = adToAppContext.getTargetingParam("interests");

            String lat = adToAppContext.getTargetingParam("latitude");
            String lon = adToAppContext.getTargetingParam("longitude");

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            if (interests != null) {
                adRequestBuilder.withContextQuery(interests);
            }

            Location location = TargetingParam.getLocation(lat, lon);
            if (location != null) {
                adRequestBuilder.withLocation(location);
            }

            AdRequest adRequest = adRequestBuilder.build();

            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void showAd() {
        if(mInterstitialAd != null)
            mInterstitialAd.show();
    }

    @Override
    public boolean isAvailable() {
        // Needs both the LOADED state from onInterstitialLoaded and the ad's own isLoaded, because
        // the state is not reset after a show.
        return initializationState == InitializationState.LOADED && mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // Lifecycle actions before any ad exists are ignored. Only RESUME is handled, by rerunning
        // initializeProviderSDK with the stored ids, which also requests a new ad after a show or
        // a failed load.
        if (mInterstitialAd == null)
            return;
        switch (providerUpdateAction) {
            case RESUME:
                initializeProviderSDK(activity, mBlockId, mApiKey);
                break;
        }
    }

    @Override
    public String getAdType() {
        return mAdType;
    }

    @Override
    public void setAdType(String adType) {
        mAdType = adType;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    @Override
    public void onAdClosed() {
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD CLOSED");
    }

    @Override
    public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
        // The FAILED guard, shared with initialization, keeps the handoff to the next provider to
        // a single call.
        if (initializationState != InitializationState.FAILED) {
            initializationState = InitializationState.FAILED;

            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD UNAVAILABLE.");
    }

    @Override
    public void onAdLeftApplication() {
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD LEFT");
    }

    @Override
    public void onInterstitialLoaded() {
        // The state moves to LOADED from any previous value, including FAILED.
        initializationState = InitializationState.LOADED;
        interstitialAdsManager.providerLoadedSuccess("Yandex", mAdType);
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD AVAILABLE");

        if (interstitialAdsManager.isFirstAdLoad()) {
            // notifyFirstInterstitialLoad is sent only while the manager still reports a first
            // load.
            interstitialAdsManager.notifyFirstInterstitialLoad("Yandex");
        }
    }

    @Override
    public void onInterstitialShown() {
        interstitialAdsManager.notifyInterstitialStarted(mAdType, "Yandex");
    }

    @Override
    public void onInterstitialDismissed() {
        // Dismissal only notifies the manager; no new ad is requested until initializeProviderSDK
        // runs again, for example on RESUME.
        interstitialAdsManager.notifyInterstitialClosed(mAdType, "Yandex");
    }

    @Override
    public void onAdOpened() {
        AdsATALog.i("#PROVIDER =YANDEX=(Interstitial) AD OPENED");
    }
}
