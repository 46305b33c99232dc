/*
 * Receives Chartboost SDK callbacks and forwards them to the interstitial and rewarded ads
 * managers. Each instance is built for one ad kind: the constructor used sets only one of the two
 * provider fields, so the other stays null. When the interstitial provider is null, the
 * interstitial callbacks fall back to "image". A successful cache marks the provider LOADED and
 * reports success to its manager. A failed load marks it FAILED and asks the manager to initialize
 * the next provider. The static isRewardedInitialized flag is shared by all instances and decides
 * whether Chartboost may show a rewarded video.
 */
package com.galnelix.interstitialads;

import com.galnelix.interstitialads.rewarded.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartBoostListener extends ChartboostDelegate {

    /**
     * Static, so one value covers every listener instance; shouldDisplayRewardedVideo returns it,
     * and while it is false rewarded videos are refused.
     */
    public static boolean isRewardedInitialized = false;

    /**
     * Non-null only when the interstitial constructor was used; the rewarded-ads callbacks never
     * read it.
     */
    private ProviderChartBoost providerChartBoostInterstitial;
    /**
     * Fully qualified because it shares its simple name with the interstitial ProviderChartBoost;
     * non-null only when the rewarded constructor was used.
     */
    private com.galnelix.interstitialads.rewarded.ProviderChartBoost providerChartBoostRewarded;

    private InterstitialAdsManager interstitialAdsManager;
    private RewardedAdsManager rewardedAdsManager;

    /**
     * CONSTRUCTOR
     * FOR INTERSTITIAL
     *
     * @param mProvider the interstitial Chartboost provider
     */
    public ChartBoostListener(ProviderChartBoost mProvider,
                       InterstitialAdsManager interstitialAdsManager,
                       RewardedAdsManager rewardedAdsManager) {
        providerChartBoostInterstitial = mProvider;
        this.interstitialAdsManager = interstitialAdsManager;
        this.rewardedAdsManager = rewardedAdsManager;
    }

    /**
     * CONSTRUCTOR
     * FOR REWARDED ADS
     *
     * @param mProvider the rewarded Chartboost provider
     */
    public ChartBoostListener(com.galnelix.interstitialads.rewarded.ProviderChartBoost mProvider,
                       InterstitialAdsManager interstitialAdsManager,
                       RewardedAdsManager rewardedAdsManager) {
        providerChartBoostRewarded = mProvider;
        this.interstitialAdsManager = interstitialAdsManager;
        this.rewardedAdsManager = rewardedAdsManager;
    }

    @Override
    public void didCacheInterstitial(String iLocation) {
        // "image" is the fallback label for a listener built for rewarded ads; otherwise the
        // provider's own ad type replaces it.
        String adType = "image";
        if (providerChartBoostInterstitial != null) {
            providerChartBoostInterstitial.setInitializationState(InitializationState.LOADED);
            adType = providerChartBoostInterstitial.getAdType();
        }
        interstitialAdsManager.providerLoadedSuccess("Chartboost", adType);
        AdsATALog.i(String.format("#PROVIDER =CHARTBOOST=(%sInterstitial) AD AVAILABLE", adType));
        // The manager owns the first-load flag here, while the rewarded path below clears its flag
        // itself.
        if (interstitialAdsManager.isFirstAdLoad())
            interstitialAdsManager.notifyFirstInterstitialLoad("Chartboost");
    }

    @Override
    public void didFailToLoadInterstitial(String iLocation, CBError.CBImpressionError iError) {
        String adType = "image";
        if (providerChartBoostInterstitial != null) {
            adType = providerChartBoostInterstitial.getAdType();
            // Once the state is FAILED, further failure callbacks skip this block, so one
            // provider's repeated failures start the next provider only once until its state
            // changes.
            if (providerChartBoostInterstitial.getInitializationState() != InitializationState.FAILED) {
                providerChartBoostInterstitial.setInitializationState(InitializationState.FAILED);
                interstitialAdsManager.startInitializationNextProvider();
            }
        }
        AdsATALog.i(String.format("#PROVIDER =CHARTBOOST=(%sInterstitial) AD UNAVAILABLE. Error: %s", adType, iError));
    }

    @Override
    public void didCloseInterstitial(String iLocation) {
        String adType = "image";
        if (providerChartBoostInterstitial != null) {
            adType = providerChartBoostInterstitial.getAdType();
        }
        interstitialAdsManager.notifyInterstitialClosed(adType, "Chartboost");
    }

    @Override
    public void didClickInterstitial(String iLocation) {
        String adType = "image";
        if (providerChartBoostInterstitial != null) {
            adType = providerChartBoostInterstitial.getAdType();
        }
        interstitialAdsManager.notifyInterstitialClicked(adType, "Chartboost");
    }

    @Override
    public void didDisplayInterstitial(String iLocation) {
        String adType = "image";
        if (providerChartBoostInterstitial != null) {
            adType = providerChartBoostInterstitial.getAdType();
        }
        interstitialAdsManager.notifyInterstitialStarted(adType, "Chartboost");
    }

    @Override
    public boolean shouldDisplayRewardedVideo(String location) {
        // Chartboost asks this before showing a rewarded video; returning false blocks the
        // display.
        return isRewardedInitialized;
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        if (providerChartBoostRewarded != null) {
            providerChartBoostRewarded.setInitializationState(InitializationState.LOADED);
        }
        rewardedAdsManager.providerLoadedSuccess("Chartboost");
        AdsATALog.i("#PROVIDER =CHARTBOOST=(RewardedAd) AD AVAILABLE");
        // The flag is cleared before notifying, so later caches in the same manager send no
        // further first-load notices until something resets it.
        if (rewardedAdsManager.firstAdLoad) {
            rewardedAdsManager.firstAdLoad = false;
            rewardedAdsManager.notifyFirstRewardedLoad("Chartboost");
        }
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        // Without a rewarded provider, the failure is only logged and no fallback provider is
        // started.
        if (providerChartBoostRewarded != null && providerChartBoostRewarded.getInitializationState() != InitializationState.FAILED) {
            providerChartBoostRewarded.setInitializationState(InitializationState.FAILED);
            rewardedAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =CHARTBOOST=(RewardedAd) AD UNAVAILABLE. Error: " + error);
    }

    /**
     * Closing and clicking are not forwarded; the end of a rewarded view reaches the manager
     * through didDismissRewardedVideo.
     */
    @Override
    public void didCloseRewardedVideo(String location) {
    }

    @Override
    public void didClickRewardedVideo(String location) {
    }

    @Override
    public void didDismissRewardedVideo(String location) {
        rewardedAdsManager.notifyRewardedDismissed("Chartboost");
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        // The reward amount from Chartboost is not passed on; the manager receives only the
        // provider name.
        rewardedAdsManager.notifyRewardedCompleted("Chartboost");
    }

    @Override
    public void didDisplayRewardedVideo(String location) {
        rewardedAdsManager.notifyRewardedStarted("Chartboost");
    }
}
