/*
 * Wraps the AdColony SDK as a rewarded-video provider for RewardedAdsManager.
 * initializeProviderSDK stores the app and zone ids, then on the UI thread configures the SDK,
 * registers this object for reward and availability callbacks, resumes it and forces caching.
 * Availability changes then move the state to LOADED and report success, or to FAILED with a
 * hand-off to the next provider. showAd plays a V4VC ad only when the zone reports active, and the
 * ad callbacks forward start, reward and close events to the manager.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public final class ProviderAdColony implements RewardedProvider,
        AdColonyAdListener,
        AdColonyV4VCListener,
        AdColonyAdAvailabilityListener {

    // 0 = not initialized, 1 = initialized, 2 = error, 3 = ad ready
    private int initializationState = InitializationState.NOT_STARTED;
    private RewardedAdsManager rewardedAdsManager;
    private String mAppId;
    private String mZoneId;

    /**
     * Returns false when the AdColony class cannot be loaded by name, so the provider can be
     * skipped when the library is absent.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.jirbo.adcolony.AdColony");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    protected ProviderAdColony(RewardedAdsManager rewardedAdsManager) {
        this.rewardedAdsManager = rewardedAdsManager;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, String... parameters) {
        // Expects app id, then zone id. With fewer than two parameters this throws outside the try
        // block, before any UI-thread work is queued.
        mAppId = parameters[0];
        mZoneId = parameters[1];
        // Setup runs later on the UI thread, so the state can still be NOT_STARTED right after
        // this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String clientOptions = "version:2.1,store:google";
                    AdColony.configure(activity, clientOptions, mAppId, mZoneId);

                    AdColony.addV4VCListener(ProviderAdColony.this);
                    AdColony.addAdAvailabilityListener(ProviderAdColony.this);

                    AdColony.resume(activity);

                    AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) INSTANTIATED");
                    // The state moves forward only from NOT_STARTED, so a repeat call does not
                    // turn LOADED or FAILED back into STARTED.
                    if (initializationState == InitializationState.NOT_STARTED)
                        initializationState = InitializationState.STARTED;

                    AdColony.forceMobileCache();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any setup exception reports a crash, marks the provider FAILED and starts
                    // the next provider. The FAILED check keeps that hand-off to one per failure
                    // streak.
                    rewardedAdsManager.initializeProviderCrash("AdColony", activity);
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;
                        rewardedAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Requires both the LOADED state from an availability callback and an "active" zone status
        // read at call time.
        return (initializationState == InitializationState.LOADED && AdColony.statusForZone(mZoneId).equals ("active"));
    }

    @Override
    public int getInitializationState() {
        return this.initializationState;
    }

    /**
     * @see RewardedProvider#showAd()
     */
    @Override
    public void showAd() {
        // When the zone is not active, this only logs. The manager gets no started or dismissed
        // notice in that case.
        if (AdColony.statusForZone(mZoneId).equals ("active")) {
            AdColonyV4VCAd v4vc_ad = new AdColonyV4VCAd(mZoneId).withListener(this);
            v4vc_ad.show();
        }
        else{
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD UNAVAILABLE. Zone not active");
        }
    }

    /**
     * @see RewardedProvider#updateProviderSDK(ProviderUpdateAction, Activity)
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Pause and resume are skipped while the state is still NOT_STARTED. Any other state
        // passes, including FAILED.
        if (initializationState == InitializationState.NOT_STARTED) return;

        switch (action) {
            case PAUSE:
                AdColony.pause();
                break;
            case RESUME:
                AdColony.resume(activity);
                break;
            default:
                break;
        }
    }

    /**
     * @see AdColonyAdAvailabilityListener#onAdColonyAdAvailabilityChange(boolean, String)
     */
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        // Every available=true callback reports success again. zoneId is not compared with
        // mZoneId, so any zone's change is treated as this provider's.
        if(available){
            initializationState = InitializationState.LOADED;
            rewardedAdsManager.providerLoadedSuccess("AdColony");
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD AVAILABLE");
            if (rewardedAdsManager.firstAdLoad) {
                rewardedAdsManager.firstAdLoad = false;
                rewardedAdsManager.notifyFirstRewardedLoad("AdColony");
            }
        }
        else{
            // An unavailable callback marks FAILED even after LOADED. The zone id is what ends up
            // in the logged error text.
            if (initializationState != InitializationState.FAILED) {
                initializationState = InitializationState.FAILED;
                rewardedAdsManager.startInitializationNextProvider();
            }
            AdsATALog.i("#PROVIDER =ADCOLONY=(RewardedAd) AD UNAVAILABLE. Error: " + zoneId);
        }
    }

    /**
     * @see AdColonyV4VCListener#onAdColonyV4VCReward(AdColonyV4VCReward)
     */
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        // Only a successful reward counts as completion. A failed reward sends no notice.
        if (reward.success())
            rewardedAdsManager.notifyRewardedCompleted("AdColony");
    }

    /**
     * @see AdColonyAdListener#onAdColonyAdAttemptFinished(AdColonyAd)
     */
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // Reports dismissal on every finished attempt, without checking the ad's outcome.
        rewardedAdsManager.notifyRewardedDismissed("AdColony");
    }

    /**
     * @see AdColonyAdListener#onAdColonyAdStarted(AdColonyAd)
     */
    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        rewardedAdsManager.notifyRewardedStarted("AdColony");
    }
}
