/*
 * Wraps the TapSense interstitial as one provider that acts as both its load listener and its
 * video listener. initializeProviderSDK runs on the UI thread. When the activity has changed or no
 * ad object exists, it destroys any old ad, builds a keyword map from the shared targeting values
 * and creates a new interstitial; it then requests an ad if none is available. Load callbacks set
 * initializationState and notify the manager, RESUME re-enters initialization and DESTROY releases
 * the ad. Video callbacks switch the reported ad type to "video".
 */
package com.galnelix.interstitialads;

import android.app.Activity;
import android.location.Location;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.TargetingParam;
import com.galnelix.logger.AdsATALog;
import com.tapsense.android.publisher.TSErrorCode;
import com.tapsense.android.publisher.TSKeywordMap;
import com.tapsense.android.publisher.TapSenseInterstitial;
import com.tapsense.android.publisher.TapSenseInterstitialListener;
import com.tapsense.android.publisher.TapSenseVideoListener;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ProviderTapSense implements InterstitialProvider, TapSenseInterstitialListener, TapSenseVideoListener {

    /**
     * Null before the first setup and after destroy; isAvailable, showAd and updateProviderSDK all
     * treat null as nothing to act on.
     */
    private TapSenseInterstitial mInterstitialAd;

    /**
     * Saved so that RESUME can re-run initialization with the same ad unit.
     */
    private String mAdUnitId;
    /**
     * Starts as "image" and becomes "video" once a video is completed or skipped. Nothing in this
     * class sets it back except setAdType.
     */
    private String mAdType = "image";

    private InterstitialAdsManager interstitialAdsManager;

    private int initializationState;
    /**
     * The last activity used for setup, held weakly. Because it starts out empty, the first call
     * always runs setup.
     */
    private WeakReference<Activity> mActivity;

    /**
     * Constructor of the TapSense interstitial provider
     *
     * @param interstitialAdsManager the interstitial ads manager calling this
     */
    protected ProviderTapSense(InterstitialAdsManager interstitialAdsManager) {
        this.initializationState = InitializationState.NOT_STARTED;
        this.interstitialAdsManager = interstitialAdsManager;
        mActivity = new WeakReference<Activity>(null);
    }

    @Override
    public void showAd() {
        // Does nothing when no ad object exists; readiness is not checked here.
        if (mInterstitialAd != null) {
            mInterstitialAd.showAd();
        }
    }

    @Override
    public boolean isAvailable() {
        // Requires LOADED plus a live ad object that reports ready. LOADED alone can be left over
        // after the ad was rebuilt.
        return initializationState == InitializationState.LOADED
                && mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    public void initializeProviderSDK(final Activity activity, String... params) {

        // params[0] is the ad unit ID and is read before the work is posted, so an empty array
        // throws to the caller.
        mAdUnitId = params[0];

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // Rebuilds when the remembered activity is gone or different, or when the ad
                    // was destroyed. The old ad is destroyed first, so the previous instance is
                    // released before the new one replaces it.
                    if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null) {
                        mActivity = new WeakReference<Activity>(activity);
                        destroy();

                        // Check for targeting params to use them with TapSense
                        AdToAppContext adToAppContext = interstitialAdsManager.getAdToAppContext();
                        String birthday = adToAppContext.getTargetingParam("birthday");
                        String gender = adToAppContext.getTargetingParam("gender");
                        String lat = adToAppContext.getTargetingParam("latitude");
                        String lon = adToAppContext.getTargetingParam("longitude");

                        // Create the TapSense keyword map
                        TSKeywordMap.Builder builder = new TSKeywordMap.Builder();

                        // Each value goes into the map only when its helper returns non-null.
                        Date date = TargetingParam.birthdayToDate(birthday);
                        if (date != null) {
                            builder.setBirthday(date);
                        }

                        Location location = TargetingParam.getLocation(lat, lon);
                        if (location != null) {
                            builder.setLocation(location);
                        }
                        // Gender must equal "male" or "female" exactly; any other value sets no
                        // gender.
                        if (gender != null && gender.equals("male")) {
                            builder.setGender(TSKeywordMap.Gender.MALE);
                        } else if (gender != null && gender.equals("female")) {
                            builder.setGender(TSKeywordMap.Gender.FEMALE);
                        }

                        // Create the interstitial ad for TapSense
                        mInterstitialAd = new TapSenseInterstitial(activity, mAdUnitId, builder.build());

                        // Set both listeners for the interstitial
                        mInterstitialAd.setListener(ProviderTapSense.this);
                        // Registering this object for video events is what lets
                        // onInterstitialCompletedVideo and onInterstitialSkippedVideo change
                        // mAdType.
                        mInterstitialAd.setVideoListener(ProviderTapSense.this);

                        AdsATALog.i("#PROVIDER =TAPSENSE=(Interstitial) INSTANTIATED");

                        // Only NOT_STARTED moves to STARTED, so a rebuild keeps an earlier LOADED
                        // or FAILED state.
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }
                    }

                    // Runs whether or not the ad was just rebuilt. Example: a RESUME with the same
                    // activity and an ad that is not yet ready gives isAvailable false, so another
                    // request is made. A freshly rebuilt ad is also not ready, even if the state
                    // is still LOADED, so it is requested too.
                    if (!isAvailable()){
                        mInterstitialAd.requestAd();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("TapSense", activity);
                    // The FAILED guard limits the hand-over to the next provider to one call.
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });

    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction providerUpdateAction, Activity activity) {
        // Once DESTROY has set the ad to null, later actions, including RESUME, return here, so
        // this method does not rebuild the ad.
        if (mInterstitialAd == null) {
            return;
        }

        switch(providerUpdateAction) {
            // Releases the ad but leaves initializationState unchanged.
            case DESTROY:
                destroy();
                break;
            case RESUME:
                // Re-runs initialization with the stored ad unit. This rebuilds the ad for a new
                // activity, or requests one if none is ready; PAUSE is ignored.
                initializeProviderSDK(activity, mAdUnitId);
                break;
            default:
                break;
        }
    }

    /**
     * Convenience method that destroys the interstitial if it exists
     */
    private void destroy() {
        if (mInterstitialAd != null){
            // Setting the field to null after destroy makes isAvailable false and makes the next
            // initialization build a fresh ad.
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    // ---------------- Public inspectors ----------------

    @Override
    public String getAdType() {
        return mAdType;
    }

    @Override
    public void setAdType(String type) {
        mAdType = type;
    }

    /**
     * Get the state of initialization of the provider
     *
     * @return 0 if not initialized yet, 1 while initializing, 2 if initialization failed,
     * 3 if an ad was loaded successfully
     */
    @Override
    public int getInitializationState() {
        return initializationState;
    }

    // ---------------- TapSenseInterstitialListener callback methods ----------------

    public void onInterstitialLoaded(TapSenseInterstitial tapSenseInterstitial) {
        // Sets LOADED even after an earlier FAILED, so a later successful request makes this
        // provider available again.
        initializationState = InitializationState.LOADED;
        interstitialAdsManager.providerLoadedSuccess("TapSense", mAdType);
        AdsATALog.i("#PROVIDER =TAPSENSE=(Interstitial) AD AVAILABLE");
        if (interstitialAdsManager.isFirstAdLoad()) {
            interstitialAdsManager.notifyFirstInterstitialLoad("TapSense");
        }
    }

    public void onInterstitialFailedToLoad(TapSenseInterstitial tapSenseInterstitial, TSErrorCode tsErrorCode) {
        // Only the first failure while the state is not FAILED moves on to the next provider; the
        // error code is logged either way.
        if (initializationState != InitializationState.FAILED) {
            initializationState = InitializationState.FAILED;
            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i(String.format("#PROVIDER =TAPSENSE=(Interstitial) AD UNAVAILABLE. Error code: %s",
                tsErrorCode.toString()));
    }

    public void onInterstitialShown(TapSenseInterstitial tapSenseInterstitial) {
        interstitialAdsManager.notifyInterstitialStarted(mAdType, "TapSense");
        AdsATALog.i("#PROVIDER =TAPSENSE=(Interstitial) AD SHOWN.");
    }

    public void onInterstitialDismissed(TapSenseInterstitial tapSenseInterstitial) {
        // Reports the current mAdType, which is "video" only if a video callback arrived before
        // this one.
        interstitialAdsManager.notifyInterstitialClosed(mAdType, "TapSense");
        AdsATALog.i("#PROVIDER =TAPSENSE=(Interstitial) AD DISMISSED.");
    }

    // ---------------- TapSenseVideoListener callback methods ----------------

    public void onInterstitialCompletedVideo(TapSenseInterstitial tapSenseInterstitial) {
        // A video callback is the only place in this class that marks the ad as a video.
        mAdType = "video";
        AdsATALog.i("#PROVIDER =TAPSENSE=(Interstitial) AD COMPLETED VIDEO.");
    }

    public void onInterstitialSkippedVideo(TapSenseInterstitial tapSenseInterstitial) {
        mAdType = "video";
        AdsATALog.i("#PROVIDER =TAPSENSE=(Interstitial) AD SKIPPED VIDEO.");
    }

    // ---------------- Support methods ----------------

    /**
     * Checks whether the TapSense SDK is present in the project
     */
    static boolean isProviderInstalled() {
        try {
            // Checks for the SDK by loading one of its classes by name, and returns false when
            // that class is absent.
            Class.forName("com.tapsense.android.publisher.TapSenseAds");
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

}
