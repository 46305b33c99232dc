/*
 * Wraps the InMobi SDK's interstitial as a rewarded-ad source for RewardedAdsManager.
 * initializeProviderSDK saves the account and placement ids, then on the UI thread creates the SDK
 * and interstitial only when none exists or the activity changed, and requests a load whenever no
 * ad is ready. SDK callbacks drive initializationState: a successful load sets LOADED and reports
 * to the manager, while a load failure or an initialization exception sets FAILED once and asks
 * the manager to start the next provider. A RESUME update re-runs initialization with the saved
 * ids, which reloads an ad if none is ready.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ProviderInMobi implements RewardedProvider,InMobiInterstitial.InterstitialAdListener {

    /**
     * Moves from NOT_STARTED to STARTED on first creation, to LOADED in onAdLoadSucceeded and to
     * FAILED on any load or setup error.
     */
    private int initializationState = InitializationState.NOT_STARTED;

    /**
     * Looks up the SDK class by name, so it returns false instead of throwing when the InMobi
     * library is not on the classpath.
     */
    static boolean isProviderInstalled(){
        try{
            Class.forName("com.inmobi.sdk.InMobiSdk");
            return true;
        }catch (ClassNotFoundException e) {
            return false;
        }
    }
    private RewardedAdsManager rewardedAdsManager;

    private InMobiInterstitial mInterstitialAd;
    /**
     * Starts out empty so the first initialization always builds the SDK objects; being weak, it
     * does not keep the activity alive.
     */
    private WeakReference<Activity> mActivity =new WeakReference<>(null);
    /**
     * Both ids are kept so that updateProviderSDK can re-run initialization on RESUME without the
     * caller passing them again.
     */
    private String mAccountID;
    private String mPlacementID;

    /**
     * Constructor
     * @param rewardedAdsManager is the reference to the rewardedAdsManager
     */
    protected ProviderInMobi(RewardedAdsManager rewardedAdsManager) {
        this.rewardedAdsManager = rewardedAdsManager;
    }

    /**
     *Set up the provider to start requesting ads
     * @param activity is the activity that makes the requests
     */
    @Override
    public void initializeProviderSDK(final Activity activity, final String... args) {
        // args[0] is the account id and args[1] the placement id; with fewer than two args this
        // throws on the caller's thread, outside the try below.
        mAccountID = args[0];
        mPlacementID = args[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Activity cActivity = mActivity.get();
                    // For example, a resume with the same activity and an existing interstitial
                    // skips creation and goes straight to the readiness check.
                    if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null) {
                        mActivity = new WeakReference<Activity>(activity);
                        InMobiSdk.init(activity, mAccountID);
                        // A non-numeric placement id makes parseLong throw, which the catch below
                        // turns into FAILED.
                        mInterstitialAd = new InMobiInterstitial(activity,Long.parseLong(mPlacementID),ProviderInMobi.this);
                        AdToAppContext adToAppContext = rewardedAdsManager.getAdToAppContext();
                        mInterstitialAd.setKeywords(adToAppContext.getTargetingParam("keywords"));
                        AdsATALog.i("#PROVIDER =INMOBI=(RewardedAd) INSTANTIATED");
                        // Only NOT_STARTED advances, so a LOADED or FAILED state survives
                        // re-creation.
                        if(initializationState == InitializationState.NOT_STARTED){
                            initializationState = InitializationState.STARTED;
                        }
                    }
                    // isAvailable needs LOADED and a ready interstitial, so in STARTED or FAILED
                    // state a new load is requested.
                    if(!isAvailable()){
                        mInterstitialAd.load();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    rewardedAdsManager.initializeProviderCrash("InMobi",activity);
                    // The guard makes repeated errors hand over to the next provider only once.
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
        return initializationState == InitializationState.LOADED && mInterstitialAd!=null && mInterstitialAd.isReady();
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
        // Calls before initialization has created the interstitial are ignored.
        if(mInterstitialAd==null){
            return;
        }
        mInterstitialAd.show();
    }

    /**
     * Call to notify the resume event
     * @param action type of action
     * @param activity is the current activity
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Updates are ignored until an interstitial exists; only RESUME is handled, PAUSE and
        // DESTROY do nothing here.
        if(mInterstitialAd==null){
            return;
        }
        switch(action){
            case RESUME:
                initializeProviderSDK(activity,mAccountID, mPlacementID);
                break;
        }
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        rewardedAdsManager.notifyRewardedCompleted("InMobi");
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        initializationState = InitializationState.LOADED;
        rewardedAdsManager.providerLoadedSuccess("InMobi");
        AdsATALog.i("#PROVIDER =INMOBI=(RewardedAd) AD AVAILABLE");
        // firstAdLoad lives on the shared manager, so whichever provider loads first clears it and
        // notifyFirstRewardedLoad fires once overall.
        if(rewardedAdsManager.firstAdLoad){
            rewardedAdsManager.firstAdLoad = false;
            rewardedAdsManager.notifyFirstRewardedLoad("InMobi");
        }

    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // Marks this provider failed and passes control to the next one, once per failure.
        if(initializationState!=InitializationState.FAILED){
            initializationState=InitializationState.FAILED;
            rewardedAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =INMOBI=(RewardedAd) AD UNAVAILABLE.");
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        rewardedAdsManager.notifyRewardedStarted("InMobi");
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        rewardedAdsManager.notifyRewardedDismissed("InMobi");
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

    }
}
