/*
 * Wraps the myTarget InterstitialAd as a rewarded-ad source for RewardedAdsManager.
 * initializeProviderSDK saves the slot id and, on the UI thread, rebuilds the ad when none exists
 * or the activity changed: it destroys the old ad, maps age and gender targeting into
 * CustomParams, creates the ad and registers this class as listener, then loads if nothing is
 * available. Callbacks drive initializationState: onLoad sets LOADED, onNoAd or a setup exception
 * sets FAILED once and starts the next provider, onVideoCompleted reports the reward and onDismiss
 * reloads. showAd drops LOADED back to STARTED so the shown ad is not offered again until the next
 * onLoad.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;

import java.lang.ref.WeakReference;

import ru.mail.android.mytarget.ads.CustomParams;
import ru.mail.android.mytarget.ads.InterstitialAd;

public class ProviderMyTarget implements RewardedProvider,InterstitialAd.InterstitialAdListener{

    /** Registers if the provider is available to show an ad or not */
    private int initializationState = InitializationState.NOT_STARTED;

    /**
     * Looks up the myTarget ad class by name, returning false instead of throwing when the library
     * is absent.
     */
    static boolean isProviderInstalled(){
        try{
            Class.forName("ru.mail.android.mytarget.ads.InterstitialAd");
            return true;
        }catch(ClassNotFoundException e){
            return false;
        }
    }
    /** Reference to the manager of the rewarded ads */
    private RewardedAdsManager rewardedAdsManager;

    /** Stores the reference to the Interstitial Ads of this provider*/
    private InterstitialAd mInterstitialAd;
    /**
     * Kept so a RESUME update can re-run initialization with the same slot.
     */
    private String mSlotId;
    /**
     * Empty at first so the first initialization always builds a new ad; weak so the activity can
     * still be collected.
     */
    private WeakReference<Activity> mActivity =new WeakReference<>(null);
    protected ProviderMyTarget(RewardedAdsManager rewardedAdsManager){
        this.rewardedAdsManager = rewardedAdsManager;
    }
    @Override
    public void initializeProviderSDK(final Activity activity, final String... args) {
        // args[0] is the slot id; parseInt below throws on a non-numeric value, which the catch
        // turns into FAILED.
        mSlotId = args[0];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Activity cActivity = mActivity.get();
                    if( cActivity == null || !cActivity.equals(activity) || mInterstitialAd==null){
                        mActivity = new WeakReference<Activity>(activity);
                        // Releases the previous ad, for example one bound to an older activity,
                        // before a replacement is built.
                        destroy();
                        CustomParams customParams = new CustomParams();
                        AdToAppContext adToAppContext = rewardedAdsManager.getAdToAppContext();
                        // A non-numeric age makes parseInt throw and fails the whole setup through
                        // the catch below.
                        String age = adToAppContext.getTargetingParam("age");
                        String gender = adToAppContext.getTargetingParam("gender");
                        if(age!=null){
                            customParams.setAge(Integer.parseInt(age));
                        }
                        // "male" maps to 1 and "female" to 2; any other value or null leaves
                        // gender unset.
                        if(gender!=null && gender.equals("male")){
                            customParams.setGender(1);
                        }else if(gender!=null && gender.equals("female")){
                            customParams.setGender(2);
                        }
                        mInterstitialAd =new InterstitialAd(Integer.parseInt(mSlotId),activity, customParams);
                        mInterstitialAd.setListener(ProviderMyTarget.this);
                        AdsATALog.i("#PROVIDER =MYTARGET=(RewardedAd) INSTANTIATED");
                        // LOADED is also reset because the new ad has nothing loaded yet; FAILED
                        // is kept.
                        if(initializationState == InitializationState.NOT_STARTED || initializationState == InitializationState.LOADED){
                            initializationState = InitializationState.STARTED;
                        }
                    }
                    if(!isAvailable()){
                        mInterstitialAd.load();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    rewardedAdsManager.initializeProviderCrash("MyTarget",activity);
                    if(initializationState!=InitializationState.FAILED){
                        initializationState=InitializationState.FAILED;
                        rewardedAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Relies on the state alone, without asking the SDK whether the ad is ready.
        return initializationState == InitializationState.LOADED && mInterstitialAd!=null;
    }

    @Override
    public void showAd() {
        if(mInterstitialAd==null){
            return;
        }
        mInterstitialAd.show();
        // After showing, the ad no longer counts as available until onLoad fires again.
        if(initializationState == InitializationState.LOADED){
            initializationState = InitializationState.STARTED;
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if(mInterstitialAd==null){
            return;
        }
        switch(action){
            case RESUME:
                initializeProviderSDK(activity,mSlotId);
                break;
            // DESTROY nulls the ad, so later RESUME updates return early above and do not
            // re-initialize; only a fresh initializeProviderSDK call rebuilds it.
            case DESTROY:
                destroy();
                break;
        }
    }

    /**
     * Method for destroying an {@link InterstitialAd}.
     * Call this method when you have no need for this {@link InterstitialAd}. After calling this method
     * this {@link InterstitialAd} might no longer be used.
     */
    private void destroy() {
        // Safe to call repeatedly; a second call finds the field null and does nothing.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    /**
     * @return the current state of this provider.
     */
    @Override
    public int getInitializationState() {
        return initializationState;
    }

    /**
     * Called after a click on an ad
     */
    @Override
    public void onClick(InterstitialAd interstitialAd) {
        // Loads through the field rather than the callback argument, so it requests a new ad for
        // the current instance.
        mInterstitialAd.load();
    }

    /**
     * Called after an ad is closed
     */
    @Override
    public void onDismiss(InterstitialAd interstitialAd) {
        rewardedAdsManager.notifyRewardedDismissed("MyTarget");
        // Requests the next ad at once, so a later onLoad can make the provider available again.
        interstitialAd.load();
    }

    /**
     * Called after ad has been successfully loaded
     */
    @Override
    public void onLoad(InterstitialAd interstitialAd) {
        initializationState = InitializationState.LOADED;
        rewardedAdsManager.providerLoadedSuccess("MyTarget");
        AdsATALog.i("#PROVIDER =MYTARGET=(RewardedAd) AD AVAILABLE");
        // The flag is shared on the manager, so only the first provider to load across all of them
        // triggers notifyFirstRewardedLoad.
        if(rewardedAdsManager.firstAdLoad){
            rewardedAdsManager.firstAdLoad = false;
            rewardedAdsManager.notifyFirstRewardedLoad("MyTarget");
        }
    }

    /**
     * Called after ad has been failed to load
     */
    @Override
    public void onNoAd(String message, InterstitialAd interstitialAd) {
        // Hands over to the next provider only on the first failure, so repeated onNoAd calls do
        // not start it again.
        if(initializationState!=InitializationState.FAILED){
            initializationState=InitializationState.FAILED;
            rewardedAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =MYTARGET=(RewardedAd) AD UNAVAILABLE. Error: "+ message);
    }

    @Override
    public void onVideoCompleted(InterstitialAd interstitialAd) {
        // Video completion is the point at which the reward is reported to the manager.
        rewardedAdsManager.notifyRewardedCompleted("MyTarget");
    }

}
