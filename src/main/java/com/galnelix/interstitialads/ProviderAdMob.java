/*
 * Wraps the Google Mobile Ads interstitial as one provider for InterstitialAdsManager.
 * initializeProviderSDK posts work to the UI thread that builds an InterstitialAd bound to the
 * given activity and requests an ad. The shared adListener then moves the state from STARTED to
 * LOADED or FAILED and reports each event to the manager. A failure, whether thrown during setup
 * or reported by the SDK, hands control to the next provider through
 * startInitializationNextProvider. After an ad is closed a fresh one is requested, so one ad is
 * kept in reserve.
 */
package com.galnelix.interstitialads;

import android.app.Activity;
import android.location.Location;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.TargetingParam;
import com.galnelix.logger.AdsATALog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.Date;

public final class ProviderAdMob implements InterstitialProvider {

    /**
     * Looks the Google ads class up by reflection, so the manager can skip this provider when that
     * SDK is absent without linking to its classes.
     */
    static boolean isProviderInstalled () {
        try {
            Class.forName("com.google.android.gms.ads.InterstitialAd");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }


    private InterstitialAdsManager interstitialAdsManager;
    /**
     * Null until the first setup run succeeds; showAd, updateProviderSDK and loadNextAd return
     * early while it is null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Held weakly so this provider does not keep a finished activity alive; it starts as an empty
     * reference, so get() returns null rather than the field itself being null.
     */
    private WeakReference<Activity> mActivity;
    private String mAdType = "image";
    private String mAdUnitId;
    /**
     * Holds one of the InitializationState constants; only the setup runnable and the listener
     * callbacks change it.
     */
    private int initializationState;

    protected ProviderAdMob(InterstitialAdsManager interstitialAdsManager) {
        this.initializationState = InitializationState.NOT_STARTED;
        this.mActivity = new WeakReference<>(null);
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String... args) {
        // Stored because RESUME calls back into this method with it; an empty args array throws
        // here, before anything is posted to the UI thread.
        mAdUnitId = args[0];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // A new ad object is built only when the held activity was collected, differs
                    // from the one passed in, or none exists yet; a RESUME with the same live
                    // activity reuses the existing object.
                    if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null) {
                        mActivity = new WeakReference<>(activity);
                        mInterstitialAd = new InterstitialAd(activity);
                        mInterstitialAd.setAdUnitId(mAdUnitId);
                        mInterstitialAd.setAdListener(adListener);
                        AdsATALog.i(String.format("#PROVIDER =ADMOB=(%s) INSTANTIATED ", interstitialAdsManager.getAdType()));

                        // Only the first setup moves NOT_STARTED to STARTED; a rebuild after
                        // FAILED or LOADED keeps that state.
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }
                    }
                    // Skips a new request while a loaded ad is waiting, which can only be the case
                    // once the listener has set LOADED.
                    if (!isAvailable()) {
                        loadNextAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("Google Admob", activity);
                    // This guard, shared with onAdFailedToLoad, keeps the manager from being told
                    // to start the next provider again while the state is already FAILED.
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    /**
     * Builds the request from the manager's targeting values, leaving out each one that is absent
     * or cannot be parsed.
     */
    private void loadNextAd() {
        if (mInterstitialAd != null) {

            AdToAppContext adToAppContext = this.interstitialAdsManager.getAdToAppContext();

            String bd = adToAppContext.getTargetingParam("birthday");
            String gender = adToAppContext.getTargetingParam("gender");
            String lat = adToAppContext.getTargetingParam("latitude");
            String lon = adToAppContext.getTargetingParam("longitude");

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            Date bdDate = TargetingParam.birthdayToDate(bd);
            if (bdDate != null) {
                adRequestBuilder.setBirthday(bdDate);
            }
            // Only the exact lowercase strings "female" and "male" set a gender; any other value
            // leaves it unset.
            if (gender != null && gender.equals("female")) {
                adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
            } else if (gender != null && gender.equals("male")) {
                adRequestBuilder.setGender(AdRequest.GENDER_MALE);
            }

            // getLocation returns null when the pair cannot form a location, and the location is
            // then omitted.
            Location location = TargetingParam.getLocation(lat, lon);
            if (location != null) {
                adRequestBuilder.setLocation(location);
            }

            AdRequest adRequest = adRequestBuilder.build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public boolean isAvailable() {
        // Needs the listener's LOADED state as well as the SDK's isLoaded, so a stale LOADED after
        // a close counts only once the new ad has arrived.
        return initializationState == InitializationState.LOADED && mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    @Override
    public void showAd() {
        if (mInterstitialAd == null) return;
        mInterstitialAd.show();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, final Activity activity) {
        if (mInterstitialAd == null) return;

        switch (action) {
            case DESTROY:
                break;
            case PAUSE:
                break;
            case RESUME:
                // RESUME reruns setup with the stored unit id, which rebuilds the ad if the
                // activity changed and otherwise reloads only when no ad is waiting; DESTROY and
                // PAUSE do nothing.
                initializeProviderSDK(activity, mAdUnitId);
                break;
        }
    }

    @Override
    public String getAdType() { return mAdType;  }

    @Override
    public int getInitializationState() { return initializationState; }

    @Override
    public void setAdType(String adType) {
        mAdType = adType;
    }

    /**
     * One listener is shared by every InterstitialAd this class builds, so callbacks from a
     * replaced object still update the same state.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            initializationState = InitializationState.LOADED;
            interstitialAdsManager.providerLoadedSuccess("Google Admob", mAdType);

            AdsATALog.i(String.format("#PROVIDER =ADMOB=(%s) AD AVAILABLE ", interstitialAdsManager.getAdType()));

            // The manager decides whether this load is the first one; the provider only passes its
            // name along.
            if (interstitialAdsManager.isFirstAdLoad()) {
                interstitialAdsManager.notifyFirstInterstitialLoad("Google Admob");
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (initializationState != InitializationState.FAILED) {
                initializationState = InitializationState.FAILED;
                interstitialAdsManager.startInitializationNextProvider();
            }
            AdsATALog.i(String.format("#PROVIDER =ADMOB=(%s) AD UNAVAILABLE. Error code: %d", interstitialAdsManager.getAdType(), errorCode));
        }

        @Override
        public void onAdOpened() {
            interstitialAdsManager.notifyInterstitialStarted(mAdType, "Google Admob");
        }

        @Override
        public void onAdLeftApplication() {
            interstitialAdsManager.notifyInterstitialClicked(mAdType, "Google Admob");
        }

        @Override
        public void onAdClosed() {
            interstitialAdsManager.notifyInterstitialClosed(mAdType, "Google Admob");
            // Requests the next ad right after close; the state stays LOADED, and isAvailable
            // relies on isLoaded until the new ad arrives.
            loadNextAd();
        }
    };
}
