/*
 * Wraps the Google Mobile Ads rewarded-video API as a rewarded provider for RewardedAdsManager.
 * initializeProviderSDK stores the ad unit id. On the UI thread it gets a rewarded video instance
 * when none exists or the held activity differs, then starts a load if no ad is ready. loadNextAd
 * builds a request from the manager's targeting parameters. The inner listener turns load results
 * into LOADED or FAILED and forwards playback events. A lock-guarded flag keeps to one load in
 * flight, and a RESUME action reruns initialization for the new activity.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.TargetingParam;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ProviderAdMob implements RewardedProvider {

    private RewardedAdsManager rewardedAdsManager;
    // 0 = not initialized, 1 = initialized, 2 = error, 3 = ad ready
    private int initializationState = InitializationState.NOT_STARTED;
    /**
     * Guards mIsRewardedVideoLoading, which loadNextAd sets and the two load callbacks clear.
     */
    private final Object mLock = new Object();
    private RewardedVideoAd mRewardedAd;
    private String mAdUnitId;
    private boolean mIsRewardedVideoLoading;
    /**
     * Held weakly and empty at first, so the first initialization always creates the ad instance.
     */
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);

    /**
     * check isProviderInstalled
     *
     * @return true if the provider SDK is on the classpath
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.google.android.gms.ads.reward.RewardedVideoAd");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    protected ProviderAdMob(RewardedAdsManager rewardedAdsManager) {
        this.rewardedAdsManager = rewardedAdsManager;
    }

    @Override
    public void showAd() {

        // Does nothing until initialization has created the instance. It makes no loaded check of
        // its own.
        if (mRewardedAd == null)
            return;
        mRewardedAd.show();
    }

    @Override
    public boolean isAvailable() {
        return (initializationState == InitializationState.LOADED && (mRewardedAd != null && mRewardedAd.isLoaded()));
    }

    @Override
    public void initializeProviderSDK(final Activity activity, String... parameters) {
        // Only the first parameter, the ad unit id, is read. An empty array throws here, before
        // the UI task is queued.
        mAdUnitId = parameters[0];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // A new instance and listener are created only when the held activity is gone
                    // or different, or no instance exists. Repeat calls for the same activity
                    // reuse them.
                    if (cActivity == null
                            || !cActivity.equals(activity)
                            || mRewardedAd == null) {
                        mActivity = new WeakReference<Activity>(activity);
                        mRewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
                        mRewardedAd.setRewardedVideoAdListener(adListener);

                        AdsATALog.i("#PROVIDER =ADMOB=(RewardedAd) INSTANTIATED");
                        if (initializationState == InitializationState.NOT_STARTED)
                            initializationState = InitializationState.STARTED;

                    }
                    // Runs even when the instance is reused, so a RESUME with no ready ad starts a
                    // new load. loadNextAd ignores the call while a load is in flight.
                    if (!isAvailable()) loadNextAd();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    rewardedAdsManager.initializeProviderCrash("Google Admob", activity);
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;
                        rewardedAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    private void loadNextAd() {
        synchronized (mLock) {
            // The flag stays set until onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad
            // clears it. Calls made in between return without sending a request.
            if (!mIsRewardedVideoLoading) {
                mIsRewardedVideoLoading = true;
                if (mRewardedAd != null) {
                    AdToAppContext adToAppContext = rewardedAdsManager.getAdToAppContext();
                    String bd = adToAppContext.getTargetingParam("birthday");
                    String gender = adToAppContext.getTargetingParam("gender");
                    String lat = adToAppContext.getTargetingParam("latitude");
                    String lon = adToAppContext.getTargetingParam("longitude");
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // A null date from birthdayToDate leaves the birthday unset on the request.
                    Date bdDate = TargetingParam.birthdayToDate(bd);
                    if (bdDate != null) adRequestBuilder.setBirthday(bdDate);
                    // Any gender other than "female" or "male" is left unset.
                    if (gender != null && gender.equals("female")) {
                        adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
                    } else if (gender != null && gender.equals("male")) {
                        adRequestBuilder.setGender(AdRequest.GENDER_MALE);
                    }
                    // The location is added only when getLocation returns a non-null value for the
                    // latitude and longitude strings.
                    Location location = TargetingParam.getLocation(lat,lon);
                    if (location != null) adRequestBuilder.setLocation(location);
                    Bundle extras = new Bundle();
                    // This extras bundle is attached to the request for AdMobAdapter through
                    // addNetworkExtrasBundle.
                    extras.putBoolean("_noRefresh", true);
                    AdRequest adRequest = adRequestBuilder
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    mRewardedAd.loadAd(mAdUnitId, adRequest);
                }
            }
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Actions are ignored until an instance exists. Only RESUME acts, rerunning initialization
        // with the stored ad unit id.
        if (mRewardedAd == null) return;
        switch (action) {
            case RESUME:
                initializeProviderSDK(activity, this.mAdUnitId);
                break;
            default:
                break;
        }
    }

    @Override
    public int getInitializationState() {
        return this.initializationState;
    }


    /**
     * Load results clear the loading flag under mLock and then set the state. Playback events are
     * forwarded to the manager under the name "Google Admob".
     */
    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            synchronized (mLock) {
                mIsRewardedVideoLoading = false;
            }
            // Every successful load, including one after a failure, sets LOADED and reports
            // success. firstAdLoad is cleared before notifying, so the first-load notice goes out
            // once.
            initializationState = InitializationState.LOADED;
            rewardedAdsManager.providerLoadedSuccess("Google Admob");
            AdsATALog.i("#PROVIDER =ADMOB=(RewardedAd) AD AVAILABLE");
            if (rewardedAdsManager.firstAdLoad) {
                rewardedAdsManager.firstAdLoad = false;
                rewardedAdsManager.notifyFirstRewardedLoad("Google Admob");
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
            rewardedAdsManager.notifyRewardedStarted("Google Admob");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            rewardedAdsManager.notifyRewardedDismissed("Google Admob");
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // The reward callback is what reaches the manager as completion. The RewardItem's
            // content is not passed on.
            rewardedAdsManager.notifyRewardedCompleted("Google Admob");
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            synchronized (mLock) {
                mIsRewardedVideoLoading = false;
            }
            // A repeated failure hands off to the next provider only once. A failure after LOADED
            // also moves the state to FAILED.
            if (initializationState != InitializationState.FAILED) {
                initializationState = InitializationState.FAILED;
                rewardedAdsManager.startInitializationNextProvider();
            }
            AdsATALog.i("#PROVIDER =ADMOB=(RewardedAd) AD UNAVAILABLE. Error code " + errorCode);
        }
    };

}
