/*
 * Relays Unity Ads SDK callbacks to the interstitial manager, the rewarded manager or both, using
 * static flags to decide which ad kind a callback belongs to. Fetch results mark the matching
 * provider LOADED or FAILED, then either report success or ask the manager to start the next
 * provider. Show callbacks report start, completion and dismissal only while the matching
 * show-start flag is set. The flags are static, so every instance sees the same values, and this
 * class sets none of the instantiated or show-start flags to true.
 */
package com.galnelix.interstitialads;

import com.galnelix.interstitialads.rewarded.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.unity3d.ads.android.IUnityAdsListener;

public class UnityAdsListener implements IUnityAdsListener {
    
    /**
     * When true, fetch and show callbacks are routed to the interstitial manager. It can be true
     * together with isRewardedInstantiated, and then one SDK callback notifies both managers.
     */
    public static boolean isInterstitialInstantiated = false;
    public static boolean isRewardedInstantiated = false;
    /**
     * Set to true by onFetchCompleted and never cleared in this class.
     */
    public static  boolean isLoaded = false;
    /**
     * Marks an interstitial show in progress. onHide clears it, so a second hide for the same show
     * reports no second close.
     */
    public static boolean isInterstitialShowStart = false;
    public static boolean isRewardedShowStart = false;
    private ProviderUnityAds providerUnityAdsInterstitial;
    private com.galnelix.interstitialads.rewarded.ProviderUnityAds providerUnityAdsRewarded;
    private InterstitialAdsManager interstitialAdsManager;
    private RewardedAdsManager rewardedAdsManager;

    
    /**
     * Keeps only the interstitial provider, so providerUnityAdsRewarded stays null. Rewarded fetch
     * callbacks then skip the state update but still call the rewarded manager.
     */
    public UnityAdsListener(ProviderUnityAds providerUnityAds, InterstitialAdsManager interstitialAdsManager, RewardedAdsManager rewardedAdsManager) {
        this.providerUnityAdsInterstitial = providerUnityAds;
        this.interstitialAdsManager = interstitialAdsManager;
        this.rewardedAdsManager = rewardedAdsManager;
    }
    
    /**
     * Mirror of the other constructor: providerUnityAdsInterstitial stays null, so interstitial
     * fetch callbacks skip the provider state update.
     */
    public UnityAdsListener(com.galnelix.interstitialads.rewarded.ProviderUnityAds providerUnityAds, InterstitialAdsManager interstitialAdsManager, RewardedAdsManager rewardedAdsManager) {
        this.providerUnityAdsRewarded = providerUnityAds;
        this.interstitialAdsManager = interstitialAdsManager;
        this.rewardedAdsManager = rewardedAdsManager;
    }
    
    /**
     * The show-start flag is cleared before notifying, so a repeated hide for the same show
     * reports closed or dismissed only once.
     */
    public void onHide() {
        if(isInterstitialInstantiated) {
            if (isInterstitialShowStart) {
                isInterstitialShowStart = false;
                interstitialAdsManager.notifyInterstitialClosed("video", "UnityAds");
            }
        }
        if(isRewardedInstantiated) {
            if (isRewardedShowStart) {
                isRewardedShowStart = false;
                rewardedAdsManager.notifyRewardedDismissed("UnityAds");
            }
        }
    }

    public void onShow() {}

    public void onVideoStarted() {
        if(isInterstitialInstantiated) {
            if (isInterstitialShowStart) {
                interstitialAdsManager.notifyInterstitialStarted("video", "UnityAds");
            }
        }
        if(isRewardedInstantiated) {
            if (isRewardedShowStart) {
                rewardedAdsManager.notifyRewardedStarted("UnityAds");
            }
        }
    }

    /**
     * Only an unskipped video counts as rewarded completion. Interstitials get no completion
     * notice at all.
     */
    public void onVideoCompleted(String itemKey, boolean skipped) {
        if(!skipped) {
            if(isRewardedInstantiated) {
                if (isRewardedShowStart) {
                    rewardedAdsManager.notifyRewardedCompleted("UnityAds");
                }
            }
        }
    }

    /**
     * The interstitial manager is told of success even when no interstitial provider is held. The
     * first-load notice is sent only while isFirstAdLoad returns true.
     */
    public void notifyFirstInterstitialLoad() {
        if (providerUnityAdsInterstitial != null)
            providerUnityAdsInterstitial.setInitializationState(InitializationState.LOADED);
        interstitialAdsManager.providerLoadedSuccess(
                "UnityAds",
                "video");
        AdsATALog.i("#PROVIDER =UNITYADS=(VideoInterstitial) AD AVAILABLE");
        if (interstitialAdsManager.isFirstAdLoad())
            interstitialAdsManager.notifyFirstInterstitialLoad("UnityAds");
    }
    
    public void notifyFirstRewardedLoad() {
        if (providerUnityAdsRewarded != null) {
            providerUnityAdsRewarded.setInitializationState(InitializationState.LOADED);
        }
        rewardedAdsManager.providerLoadedSuccess("UnityAds");
        AdsATALog.i("#PROVIDER =UNITYADS=(RewardedAd) AD AVAILABLE");
        // firstAdLoad is cleared before notifying, so the first-load notice fires once for every
        // provider that shares this manager.
        if (rewardedAdsManager.firstAdLoad) {
            rewardedAdsManager.firstAdLoad = false;
            rewardedAdsManager.notifyFirstRewardedLoad("UnityAds");
        }
    }

    public void onFetchCompleted() {
        isLoaded = true;
        if(isInterstitialInstantiated) {
            notifyFirstInterstitialLoad();
        }
        if (isRewardedInstantiated){
            notifyFirstRewardedLoad();
        }
    }

    /**
     * The FAILED check makes a repeated fetch failure hand off to the next provider only once. The
     * unavailable line is logged on every failure.
     */
    public void onFetchFailed() {
        if(isInterstitialInstantiated) {
            if (providerUnityAdsInterstitial != null)
                if (providerUnityAdsInterstitial.getInitializationState() != InitializationState.FAILED) {
                    providerUnityAdsInterstitial.setInitializationState(InitializationState.FAILED);
                    interstitialAdsManager.startInitializationNextProvider();
                }
            AdsATALog.i("#PROVIDER =UNITYADS=(VideoInterstitial) AD UNAVAILABLE.");
        }
        if (isRewardedInstantiated){
            if (providerUnityAdsRewarded != null)
                if (providerUnityAdsRewarded.getInitializationState() != InitializationState.FAILED) {
                    providerUnityAdsRewarded.setInitializationState(InitializationState.FAILED);
                    rewardedAdsManager.startInitializationNextProvider();
                }
            AdsATALog.i("#PROVIDER =UNITYADS=(RewardedAd) AD UNAVAILABLE.");
        }
    }
}
