package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.ChartBoostListener;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;
import com.chartboost.sdk.Chartboost;

/**Class that manages the provider ChartBoost*/
public final class ProviderChartBoost implements RewardedProvider{
    /** Registers if the provider is available to show an ad or not */
    private int initializationState = InitializationState.NOT_STARTED;
    /**
     * Looks the SDK class up by name, so the check throws nothing when the Chartboost library is
     * missing; a missing library gives false.
     */
    static boolean isProviderInstalled(){
        try{
            Class.forName("com.chartboost.sdk.Chartboost");
            return true;
        }catch (ClassNotFoundException e) {
            return false;
        }
    }
    /** Reference to the manager of the interstitial ads */
    private InterstitialAdsManager interstitialAdsManager;
    /** Reference to the manager of the rewarded ads */
    private RewardedAdsManager rewardedAdsManager;
    /**
     * Constructor
     */
    protected ProviderChartBoost(InterstitialAdsManager interstitialAdsManager,RewardedAdsManager rewardedAdsManager){
        this.interstitialAdsManager = interstitialAdsManager;
        this.rewardedAdsManager = rewardedAdsManager;
    }
    /**
     * Set up the provider to start requesting ads
     * @param activity is the activity that makes the requests
     */
    @Override
    public void initializeProviderSDK(final Activity activity, final String... args) {
        // Chartboost calls run on the UI thread, so an exception inside is caught here and never
        // reaches the caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // args must hold at least two values, passed in this order; fewer raise an
                    // exception that the catch turns into state 2.
                    Chartboost.startWithAppId(activity,args[0],args[1]);
                    // The listener gets this provider so its callbacks can move the state through
                    // setInitializationState.
                    Chartboost.setDelegate(new ChartBoostListener(ProviderChartBoost.this,interstitialAdsManager,rewardedAdsManager));
                    Chartboost.onCreate(activity);
                    Chartboost.onStart(activity);
                    AdsATALog.i("#PROVIDER =CHARTBOOST=(RewardedAd) INSTANTIATED");
                    ChartBoostListener.isRewardedInitialized = true;
                    // Only moves 0 to 1; a state of 2 or 3 set earlier is kept.
                    if(initializationState == InitializationState.NOT_STARTED){
                        initializationState = InitializationState.STARTED;
                    }
                    // The "Game Over" location must match the one used in hasRewardedVideo and
                    // showRewardedVideo.
                    Chartboost.cacheRewardedVideo("Game Over");
                }catch(Exception e){
                    e.printStackTrace();
                    rewardedAdsManager.initializeProviderCrash("Chartboost",activity);
                    // The guard hands over to the next provider only once, even if initialization
                    // fails repeatedly.
                    if(initializationState!=InitializationState.FAILED){
                        initializationState=InitializationState.FAILED;
                        rewardedAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });

    }
    /** @return true if the provider is available to show an ad or false if not  */
    @Override
    public boolean isAvailable() {
        // State 3 is never set in this class; it can only come from setInitializationState.
        return initializationState == InitializationState.LOADED && Chartboost.hasRewardedVideo("Game Over");
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    /**
     * @param newstate the new state of this provider after a callback from its SDK
     */
    public void setInitializationState(int newstate){
        initializationState = newstate;
    }

    @Override
    public void showAd() {
        // Skips the call while a Chartboost view is on screen, so two ads never overlap.
        if(Chartboost.isAnyViewVisible())return;
        Chartboost.showRewardedVideo("Game Over");
        // Requests the next video right after showing so one can be ready for the following call.
        Chartboost.cacheRewardedVideo("Game Over");
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // State 0 means initialization has not run yet, so lifecycle calls are not forwarded.
        if(initializationState == InitializationState.NOT_STARTED)return;
        switch(action){
            case PAUSE:
                // PAUSE maps to onPause then onStop and RESUME to onStart then onResume, following
                // the Activity lifecycle order.
                Chartboost.onPause(activity);
                Chartboost.onStop(activity);
                break;
            case RESUME:
                Chartboost.onStart(activity);
                Chartboost.onResume(activity);
                break;
            case DESTROY:
                Chartboost.onDestroy(activity);
                break;
        }
    }

}
