/*
 * Drives the static Chartboost SDK as one provider for InterstitialAdsManager, sharing one
 * ChartBoostListener with RewardedAdsManager. initializeProviderSDK starts the SDK on the UI
 * thread, installs the delegate, runs the create and start lifecycle calls, and caches an
 * interstitial for the location given by getAdLocation. Nothing in this class sets LOADED, which
 * isAvailable requires; that state has to arrive through setInitializationState. Later activity
 * lifecycle events are forwarded to the SDK through updateProviderSDK once setup has begun.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.rewarded.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.chartboost.sdk.Chartboost;

public final class ProviderChartBoost implements InterstitialProvider {

    static boolean isProviderInstalled () {
        try {
            Class.forName("com.chartboost.sdk.Chartboost");
        } catch (ClassNotFoundException e) {
            return  false;
        }
        return true;
    }

    private InterstitialAdsManager interstitialAdsManager;
    /**
     * Passed only to the ChartBoostListener so the one delegate can serve both interstitial and
     * rewarded events.
     */
    private RewardedAdsManager rewardedAdsManager;
    private String mAdType = "image";
    private int initializationState;

    protected ProviderChartBoost(InterstitialAdsManager interstitialAdsManager, RewardedAdsManager rewardedAdsManager) {
        this.initializationState = InitializationState.NOT_STARTED;
        this.interstitialAdsManager = interstitialAdsManager;
        this.rewardedAdsManager = rewardedAdsManager;
    }
    
    @Override
    public void initializeProviderSDK(final Activity activity, final String... args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first two arguments go to the SDK as its start credentials; fewer than
                    // two throws inside the try, which marks this provider FAILED.
                    Chartboost.startWithAppId(activity, args[0], args[1]);
                    // The delegate is replaced on each call, so only the newest listener receives
                    // SDK events.
                    Chartboost.setDelegate(new ChartBoostListener(ProviderChartBoost.this, interstitialAdsManager, rewardedAdsManager));
                    // onCreate and onStart are called here because the SDK is started after the
                    // activity's own lifecycle calls have already run.
                    Chartboost.onCreate(activity);
                    Chartboost.onStart(activity);

                    AdsATALog.i(String.format("#PROVIDER =CHARTBOOST=(%s) INSTANTIATED ", interstitialAdsManager.getAdType()));

                    if (initializationState == InitializationState.NOT_STARTED) {
                        initializationState = InitializationState.STARTED;
                    }

                    // Caching uses the same location string that isAvailable and showAd use later,
                    // so all three refer to the same slot.
                    Chartboost.cacheInterstitial(getAdLocation());

                } catch(Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("Chartboost", activity);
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
        return (initializationState == InitializationState.LOADED && Chartboost.hasInterstitial(getAdLocation()));
    }

    @Override
    public void showAd() {
        // Does nothing while any Chartboost view is visible, so an ad is not shown over one
        // already on screen.
        if(Chartboost.isAnyViewVisible()) return;
        Chartboost.showInterstitial(getAdLocation());
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, final Activity activity) {
        // Lifecycle calls are forwarded only after setup has started, including when it later
        // failed.
        if (initializationState == InitializationState.NOT_STARTED) return;

        switch (action) {
            case DESTROY:
                Chartboost.onDestroy(activity);
                break;
            case PAUSE:
                Chartboost.onPause(activity);
                // PAUSE maps to both onPause and onStop, and RESUME to onStart then onResume.
                Chartboost.onStop(activity);
                break;
            case RESUME:
                Chartboost.onStart(activity);
                Chartboost.onResume(activity);
                break;
        }
    }

    private String getAdLocation() {
        // A manager type of "interstitial" maps to the "Default" location; any other type uses
        // mAdType, so with mAdType "video" the location is "video". A null manager also yields
        // "Default".
        return (interstitialAdsManager != null && !interstitialAdsManager.getAdType().equals("interstitial")) ? mAdType : "Default";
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
    public int getInitializationState() { return initializationState; }

    /**
     * The only way this class's state reaches LOADED, which isAvailable needs before it reports an
     * ad.
     */
    public void setInitializationState(int initializationState) {
        this.initializationState = initializationState;
    }
}
