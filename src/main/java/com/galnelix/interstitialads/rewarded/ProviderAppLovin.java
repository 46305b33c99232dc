/*
 * Wraps the AppLovin incentivized interstitial as a rewarded provider for RewardedAdsManager. The
 * same object is the load, reward, playback and display listener. initializeProviderSDK keeps the
 * activity weakly and, on the UI thread, initializes the SDK, copies the manager's targeting
 * parameters into AppLovin targeting data and creates the ad when needed. It then preloads if no
 * ad is ready. Load callbacks set LOADED or FAILED and report to the manager, while playback and
 * hide callbacks forward start, completion and dismissal. The reward-validation callbacks do
 * nothing.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;
import android.location.Location;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.TargetingParam;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ProviderAppLovin implements
        RewardedProvider,
        AppLovinAdLoadListener,
        AppLovinAdRewardListener,
        AppLovinAdVideoPlaybackListener,
        AppLovinAdDisplayListener {

    // 0 = not initialized, 1 = initialized, 2 = error, 3 = ad ready
    private int initializationState = InitializationState.NOT_STARTED;
    /**
     * Replaced on every initialization. showAd reads it, and shows nothing once the activity has
     * been collected.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private AppLovinIncentivizedInterstitial mInterstitialAd;
    private RewardedAdsManager rewardedAdsManager;

    /**
     * check isProviderInstalled
     * @return true if the provider SDK is on the classpath
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    protected ProviderAppLovin(RewardedAdsManager rewardedAdsManager) {
        this.rewardedAdsManager = rewardedAdsManager;
    }

    /**
     * @see RewardedProvider#initializeProviderSDK(Activity, String...)
     */
    @Override
    public void initializeProviderSDK(final Activity activity, String... parameters) {
        // Set before the UI task runs, and the parameters are not read. The check below therefore
        // usually finds this same activity and runs setup only when no ad object exists yet.
        mActivity = new WeakReference<Activity>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // Because mActivity was just set to this activity, which the runnable keeps
                    // reachable, the usual trigger here is mInterstitialAd being null. A new
                    // activity alone does not recreate the ad.
                    if (cActivity == null
                            || !cActivity.equals(activity)
                            || mInterstitialAd == null) {
                        mActivity = new WeakReference<Activity>(activity);
                        AppLovinSdk.initializeSdk(activity);
                        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                        AdToAppContext adToAppContext = rewardedAdsManager.getAdToAppContext();

                        // ApplovinSDK targeting settings
                        String lat = adToAppContext.getTargetingParam("latitude");
                        String lon = adToAppContext.getTargetingParam("longitude");
                        String bd = adToAppContext.getTargetingParam("birthday");
                        // Keywords and interests are comma-separated and split without trimming,
                        // so "a, b" becomes "a" and " b".
                        String kw = adToAppContext.getTargetingParam("keywords");
                        String interests = adToAppContext.getTargetingParam("interests");
                        String gender = adToAppContext.getTargetingParam("gender");

                        Location location = TargetingParam.getLocation(lat,lon);
                        if (location != null)
                            sdk.getTargetingData().setLocation(location);
                        if (kw != null)
                            sdk.getTargetingData().setKeywords(kw.split(","));
                        if (interests != null)
                            sdk.getTargetingData().setInterests(interests.split(","));
                        if (bd != null) {
                            // The birthday is read as three dot-separated parts with the year
                            // last, so "15.04.1990" gives birth year 1990. Any other part count is
                            // ignored, and a non-numeric year is skipped by the catch below.
                            String[] el = bd.split("\\.");
                            if (el.length == 3) {
                                try {
                                    sdk.getTargetingData().setBirthYear(Integer.parseInt(el[2]));
                                } catch (NumberFormatException ignored) {
                                    // malformed birth year is skipped
                                }
                            }
                        }
                        // Only the exact lowercase "male" or "female" maps to 'm' or 'f'. Any
                        // other value leaves the gender unset.
                        if (gender != null && gender.equals("male")) {
                            sdk.getTargetingData().setGender('m');
                        } else if (gender != null && gender.equals("female")) {
                            sdk.getTargetingData().setGender('f');
                        }

                        // The ad object is created only on this setup path. The state moves to
                        // STARTED only from NOT_STARTED.
                        mInterstitialAd = AppLovinIncentivizedInterstitial.create(activity);
                        if (initializationState == InitializationState.NOT_STARTED)
                            initializationState = InitializationState.STARTED;

                        AdsATALog.i("#PROVIDER =APPLOVIN=(RewardedAd) INSTANTIATED");
                    }
                    // Preloads whenever no ready ad is reported, including on resume. This object
                    // receives the load callbacks.
                    if (!isAvailable()) mInterstitialAd.preload(ProviderAppLovin.this);

                } catch (Exception ex) {
                    // A setup or preload exception reports a crash, then marks FAILED and starts
                    // the next provider once per failure streak.
                    ex.printStackTrace();
                    rewardedAdsManager.initializeProviderCrash("Applovin", activity);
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
        // Requires the LOADED state as well as the ad object's own ready flag. The state alone
        // does not make the provider available.
        return (initializationState == InitializationState.LOADED && mInterstitialAd != null && mInterstitialAd.isAdReadyToDisplay());
    }

    /**
     * @see RewardedProvider#getInitializationState()
     */
    @Override
    public int getInitializationState() {
        return this.initializationState;
    }

    @Override
    public void showAd() {
        if (mInterstitialAd == null)
            return;
        Activity activity = mActivity.get();
        // Passing this as reward, playback and display listener routes those events to the methods
        // below. With a collected activity, nothing is shown and no event follows.
        if (activity != null) mInterstitialAd.show(activity, this, this, this);
    }

    /**
     * @see RewardedProvider#updateProviderSDK(ProviderUpdateAction, Activity)
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // No-op before the ad object exists. RESUME reruns initialization, which preloads if
        // needed, with no parameters because none are read.
        if (mInterstitialAd == null)
            return;
        switch (action) {
            case RESUME:
                initializeProviderSDK(activity);
                break;
            default:
                break;
        }
    }

    /**
     * @see com.applovin.sdk.AppLovinAdLoadListener#adReceived(AppLovinAd)
     */
    @Override
    public void adReceived(AppLovinAd ad) {
        // Every received ad sets LOADED, even after an earlier failure, and reports success.
        // firstAdLoad is cleared before notifying, so the first-load notice goes out once.
        initializationState = InitializationState.LOADED;
        rewardedAdsManager.providerLoadedSuccess("Applovin");
        AdsATALog.i("#PROVIDER =APPLOVIN=(RewardedAd) AD AVAILABLE");
        if (rewardedAdsManager.firstAdLoad) {
            rewardedAdsManager.firstAdLoad = false;
            rewardedAdsManager.notifyFirstRewardedLoad("Applovin");
        }
    }

    /**
     * @see com.applovin.sdk.AppLovinAdLoadListener#failedToReceiveAd(int)
     */
    @Override
    public void failedToReceiveAd(int errorCode) {
        // The FAILED check limits the hand-off to the next provider to one per failure streak. The
        // error code is only logged.
        if (initializationState != InitializationState.FAILED) {
            initializationState = InitializationState.FAILED;
            rewardedAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =APPLOVIN=(RewardedAd) AD UNAVAILABLE. Error code " + errorCode);
    }

    /**
     * @see com.applovin.sdk.AppLovinAdVideoPlaybackListener#videoPlaybackBegan(AppLovinAd)
     */
    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        rewardedAdsManager.notifyRewardedStarted("Applovin");
    }

    /**
     * @see com.applovin.sdk.AppLovinAdVideoPlaybackListener#videoPlaybackEnded(AppLovinAd, double, boolean)
     */
    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {

        // Completion is reported only for a fully watched video. percentViewed is not used.
        if (fullyWatched)
            rewardedAdsManager.notifyRewardedCompleted("Applovin");
    }

    /**
     * @see com.applovin.sdk.AppLovinAdDisplayListener#adDisplayed(AppLovinAd)
     */
    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {

    }

    /**
     * @see com.applovin.sdk.AppLovinAdDisplayListener#adHidden(AppLovinAd)
     */
    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        // Any hide is reported as dismissal, whether or not the video was watched.
        rewardedAdsManager.notifyRewardedDismissed("Applovin");
    }

    // Required for the AppLovinAdRewardListener interface
    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {

    }

    /**
     * Left empty, like the other reward-validation callbacks. The manager's completion notice
     * rests on videoPlaybackEnded alone.
     */
    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map) {

    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {

    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

    }
}
