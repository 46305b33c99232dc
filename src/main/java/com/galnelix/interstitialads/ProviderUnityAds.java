/*
 * Adapts the UnityAds video SDK to the InterstitialProvider contract used by
 * InterstitialAdsManager. initializeProviderSDK sets up the SDK on the UI thread and shares static
 * flags on UnityAdsListener with the listener it creates. On any exception it reports the crash
 * and hands off to the next provider. The stored zone is applied again before every availability
 * check and every show whenever the SDK has a zone manager. isAvailable needs the LOADED state,
 * which this class never assigns itself and only receives through setInitializationState.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.rewarded.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.webapp.UnityAdsWebData;

/**
 * Provider UnityAds.
 */
public final class ProviderUnityAds implements InterstitialProvider {

    /**
     * @return true when the UnityAds SDK is installed, false otherwise.
     */
    static boolean isProviderInstalled() {
        // Looks the SDK class up by name; a ClassNotFoundException means the library is not on the
        // classpath and yields false.
        try {
            Class.forName("com.unity3d.ads.android.UnityAds");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // 0 = not started, 1 = instantiated, 2 = failed, 3 = ad loaded
    private int initializationState = InitializationState.NOT_STARTED;
    private InterstitialAdsManager interstitialAdsManager;
    private RewardedAdsManager rewardedAdsManager;
    private String mAdType = "video";
    private String zone;

    protected ProviderUnityAds(InterstitialAdsManager interstitialAdsManager, RewardedAdsManager rewardedAdsManager) {
        this.interstitialAdsManager = interstitialAdsManager;
        this.rewardedAdsManager = rewardedAdsManager;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String... params) {
        // params[0] is the app id passed to UnityAds.init and params[1] the zone; with fewer than
        // two params this throws on the calling thread, before the UI task is posted.
        zone = params[1];

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    UnityAdsListener.isInterstitialInstantiated = true;
                    final UnityAdsListener listener = new UnityAdsListener(ProviderUnityAds.this, interstitialAdsManager, rewardedAdsManager);
                    // init runs only while the shared isLoaded flag is false; when an ad is
                    // already loaded the new listener is not handed to the SDK and instead gets
                    // notifyFirstInterstitialLoad directly below.
                    if(!UnityAdsListener.isLoaded) {
                        UnityAds.init(activity, params[0], listener);
                    }

                    // setZone is skipped while no zone manager exists; isAvailable and showAd
                    // retry it on every call.
                    if(UnityAdsWebData.getZoneManager() != null) {
                        UnityAds.setZone(zone);
                    }
                    AdsATALog.i("#PROVIDER =UNITYADS=(VideoInterstitial) INSTANTIATED");

                    if (UnityAdsListener.isLoaded) {
                        listener.notifyFirstInterstitialLoad();
                    }

                    // Only NOT_STARTED advances to STARTED, so a rerun keeps a LOADED or FAILED
                    // state.
                    if (initializationState == InitializationState.NOT_STARTED) {
                        initializationState = InitializationState.STARTED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("UnityAds", activity);
                    // The FAILED guard makes startInitializationNextProvider fire once even if
                    // initialization crashes repeatedly.
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;

                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        if(UnityAdsWebData.getZoneManager() != null) {
            UnityAds.setZone(zone); }
        return initializationState == InitializationState.LOADED && UnityAds.canShow() && UnityAds.canShowAds();
    }

    @Override
    public void showAd() {
        // Showing is a no-op unless both SDK checks pass, and isInterstitialShowStart is raised
        // only when a show actually proceeds.
        if (UnityAds.canShow() && UnityAds.canShowAds()){
            UnityAdsListener.isInterstitialShowStart = true;
            if(UnityAdsWebData.getZoneManager() != null) {
                UnityAds.setZone(zone);
            }
            UnityAds.show();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // Nothing is forwarded before initialization starts; only RESUME is handled, by moving the
        // SDK to the given activity.
        if (initializationState == InitializationState.NOT_STARTED) {
            return;
        }
        switch (providerUpdateAction) {
            case RESUME:
                UnityAds.changeActivity(activity);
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

    /**
     * The only path to LOADED for this adapter, since nothing in this class assigns that state.
     */
    public void setInitializationState(int newState) {
        initializationState = newState;
    }

}
