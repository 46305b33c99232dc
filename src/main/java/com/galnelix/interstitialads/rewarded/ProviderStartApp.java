package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.SDKAdPreferences;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.video.VideoListener;

/**
 * Rewarded provider backed by StartAppAd in REWARDED_VIDEO mode; this object receives load,
 * display and video events. States: 0 not started, 1 instantiated, 2 failed, 3 ad loaded.
 */
public class ProviderStartApp implements RewardedProvider,AdEventListener, AdDisplayListener,VideoListener{

    /** Registers if the provider is available to show an ad or not */
    private int initializationState = InitializationState.NOT_STARTED;
    static boolean isProviderInstalled(){
        try{
            Class.forName("com.startapp.android.publish.StartAppSDK");
            return true;
        }catch(ClassNotFoundException e){
            return false;
        }
    }
    /** Reference to the manager of the rewarded ads */
    private RewardedAdsManager rewardedAdsManager;

    /** Stores the reference to the Interstitial Ads of this provider*/
    private StartAppAd mInterstitialAd;
    private String mDeveloperID;
    private String mApplicationID;

    /**
     * Constructor
     * @param rewardedAdsManager is the reference to the rewardedAdsManager
     */
    protected ProviderStartApp(RewardedAdsManager rewardedAdsManager){
        this.rewardedAdsManager = rewardedAdsManager;
    }
    /**
     * Set up the provider to start requesting ads
     * @param activity is the activity that makes the requests
     */
    @Override
    public void initializeProviderSDK(final Activity activity, final String... args) {
        // args[0] is stored as the application id and args[1] as the developer id; init receives
        // them as developer, then application.
        mDeveloperID = args[1];
        mApplicationID = args[0];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Targeting is read on every initialization; each value is optional and null
                    // skips it.
                    AdToAppContext adToAppContext = rewardedAdsManager.getAdToAppContext();
                    String age = adToAppContext.getTargetingParam("age");
                    String kw = adToAppContext.getTargetingParam("keywords");
                    String gender = adToAppContext.getTargetingParam("gender");
                    String lat = adToAppContext.getTargetingParam("latitude");
                    String lon = adToAppContext.getTargetingParam("longitude");
                    AdPreferences adPreferences = new AdPreferences();
                    // Latitude and longitude must parse as doubles; a malformed value throws and
                    // fails the whole initialization.
                    if(lat!=null)adPreferences.setLatitude(Double.parseDouble(lat));
                    if(lon!=null)adPreferences.setLongitude(Double.parseDouble(lon));
                    if(age!=null)adPreferences.setAge(age);
                    if(kw!=null)adPreferences.setKeywords(kw);
                    // Only the exact strings "male" and "female" set a gender.
                    if(gender!=null && gender.equals("male")){
                        adPreferences.setGender(SDKAdPreferences.Gender.MALE);
                    }else if(gender!=null && gender.equals("female")){
                        adPreferences.setGender(SDKAdPreferences.Gender.FEMALE);
                    }
                    StartAppSDK.init(activity,mDeveloperID,mApplicationID,false);
                    // Each call creates a new StartAppAd and replaces the previous one; there is
                    // no activity check as in the other providers.
                    mInterstitialAd = new StartAppAd(activity);
                    mInterstitialAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adPreferences, ProviderStartApp.this);
                    // The video listener is what delivers onVideoCompleted, the only place the
                    // reward is reported.
                    mInterstitialAd.setVideoListener(ProviderStartApp.this);
                    AdsATALog.i("#PROVIDER =STARTAPP=(RewardedAd) INSTANTIATED");
                    if(initializationState == InitializationState.NOT_STARTED){
                        initializationState = InitializationState.STARTED;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    rewardedAdsManager.initializeProviderCrash("StartApp",activity);
                    if(initializationState!=InitializationState.FAILED){
                        initializationState=InitializationState.FAILED;
                        rewardedAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    /**
     * Indicates whether an ad is available.
     * @return true if an ad is ready to show, or false otherwise.
     */
    @Override
    public boolean isAvailable() {
        // Needs both state 3 and the SDK's ready flag, because showing an ad leaves the state at
        // 3.
        return initializationState == InitializationState.LOADED && mInterstitialAd != null && mInterstitialAd.isReady();
    }

    /**
     * @return the current state of this provider.
     */
    @Override
    public int getInitializationState() {
        return initializationState;
    }
    /**
     * Call to show an live ad
     */
    @Override
    public void showAd() {
        if(mInterstitialAd==null){
            return;
        }
        // Passing this as display listener routes adDisplayed, adHidden and adNotDisplayed back
        // here.
        mInterstitialAd.showAd(this);
        // Starts loading the next rewarded video right away, without the targeting preferences
        // built at initialization.
        mInterstitialAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, this);
    }
    /**
     * Call to notify the events: resume and pause
     * @param action type of action
     * @param activity is the current activity
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Before initialization has created the ad, there is nothing to pause or resume.
        if(mInterstitialAd==null){
            return;
        }
        switch(action){
            case PAUSE:
                mInterstitialAd.onPause();
                break;
            case RESUME:
                mInterstitialAd.onResume();
                break;
        }
    }
    /**
     * Called when an ad fails to load.
     * @param ad the ad containing the error
     */
    @Override
    public void onFailedToReceiveAd(Ad ad) {
        // Hands over to the next provider only once; repeated failures while in state 2 do nothing
        // more.
        if(initializationState!=InitializationState.FAILED){
            initializationState=InitializationState.FAILED;
            rewardedAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =STARTAPP=(RewardedAd) AD UNAVAILABLE. Error message: "+ad.getErrorMessage());
    }

    /**
     * Called when an ad loads successfully.
     * @param ad the ad loaded
     */
    @Override
    public void onReceiveAd(Ad ad) {
        initializationState = InitializationState.LOADED;
        rewardedAdsManager.providerLoadedSuccess("StartApp");
        AdsATALog.i("#PROVIDER =STARTAPP=(RewardedAd) AD AVAILABLE");
        // Clearing the flag here means only the first provider to load sends the first-load
        // notice.
        if(rewardedAdsManager.firstAdLoad){
            rewardedAdsManager.firstAdLoad = false;
            rewardedAdsManager.notifyFirstRewardedLoad("StartApp");
        }
    }

    @Override
    public void adClicked(Ad ad) {

    }

    /**Indicate when ad has been shown*/
    @Override
    public void adDisplayed(Ad ad) {
        rewardedAdsManager.notifyRewardedStarted("StartApp");
    }

    /**Indicate when ad has been hidden*/
    @Override
    public void adHidden(Ad ad) {
        rewardedAdsManager.notifyRewardedDismissed("StartApp");
    }

    /**
     * adNotDisplayed
     * Called if ad was not displayed, could be after display call or before playing video ads.
     */
    @Override
    public void adNotDisplayed(Ad ad) {
        // Only logged; the manager gets no notice when an ad is not displayed.
        AdsATALog.i("#PROVIDER =STARTAPP=(RewardedAd) AD NOT DISPLAYED REASON: " + ad.getNotDisplayedReason());

    }

    /**
     * Callback triggered upon video completed for reporting
     */
    @Override
    public void onVideoCompleted() {
        // The reward is reported on video completion, separate from the dismissal reported in
        // adHidden.
        rewardedAdsManager.notifyRewardedCompleted("StartApp");
    }
}
