/*
 * Wraps the InMobi interstitial SDK as a video provider that reports load, display and close
 * events to InterstitialAdsManager. initializeProviderSDK stores the account and placement keys.
 * On the UI thread it builds a new InMobiInterstitial when the tracked activity changed, was
 * collected, or no ad object exists, and then starts a load unless an ad is already ready. The SDK
 * answers through onAdLoadSucceeded, which marks the provider LOADED, or onAdLoadFailed, which
 * marks it FAILED and asks the manager to start the next provider. initializationState is shared
 * between the UI-thread setup and these callbacks.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.lang.ref.WeakReference;
import java.util.Map;

// Provedoor InMobi (Video Interstitial)
public final class ProviderInMobi implements InterstitialProvider, InMobiInterstitial.InterstitialAdListener
{
    /**
     * Receives every status notification and supplies the targeting context; set once in the
     * constructor.
     */
    private InterstitialAdsManager interstitialAdsManager;
    /**
     * Passed only to providerLoadedSuccess; the display and close callbacks send the literal
     * "video", so setAdType changes only the load report.
     */
    private String  mAdType = "video";
    private InMobiInterstitial mInterstitialAd;
    /**
     * Moves between NOT_STARTED, STARTED, LOADED and FAILED; the FAILED guards call
     * startInitializationNextProvider only once per entry into FAILED.
     */
    private int initializationState = InitializationState.NOT_STARTED;
    private String mAccountID;
    private String mPlacementID;
    /**
     * The activity the current ad object was built for, held weakly so it can be collected; a
     * cleared reference forces a rebuild on the next initialize.
     */
    private WeakReference<Activity> mActivity =  new WeakReference<Activity>(null);


    /**
     * Reports whether the InMobi SDK class can be loaded, so callers can skip this provider when
     * the library is absent.
     */
    static boolean isProviderInstalled()
    {
        try {
            Class.forName("com.inmobi.sdk.InMobiSdk");
        }
        catch (ClassNotFoundException e){
            return false;
        }

        return true;
    }


    // Create an instance
    protected ProviderInMobi(InterstitialAdsManager interstitialAdsManager)
    {
        super();
        this.interstitialAdsManager = interstitialAdsManager;
    }


    /**
     * InterstitialProvider
     */

    @Override
    public void initializeProviderSDK(final Activity activity, final String... keys) {
        // keys needs at least two entries, account ID then placement ID; a shorter array throws
        // here, before the UI-thread block and outside its catch.
        this.mAccountID = keys[0];
        this.mPlacementID = keys[1];

        // SDK objects are created and loaded on the activity's UI thread; the work is queued, or
        // run at once if the caller is already on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // Rebuild only for a different or collected activity or a missing ad; a RESUME
                    // on the same activity goes straight to the load check below.
                    if(cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null)
                    {
                        mActivity = new WeakReference<>(activity);
                        InMobiSdk.init(activity, mAccountID);
                        // A non-numeric placement ID makes Long.parseLong throw, which lands in
                        // the catch and fails over to the next provider.
                        mInterstitialAd = new InMobiInterstitial(activity, Long.parseLong(mPlacementID), ProviderInMobi.this);

                        AdToAppContext adToAppContext=  interstitialAdsManager.getAdToAppContext();
                        mInterstitialAd.setKeywords(adToAppContext.getTargetingParam("keywords"));
                        AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) INSTANTIATED");

                        // Only the first build moves NOT_STARTED to STARTED; a rebuild leaves
                        // LOADED as it is, and isAvailable then depends on the new object's
                        // isReady.
                        if(initializationState == InitializationState.NOT_STARTED)
                            initializationState = InitializationState.STARTED;
                    }
                    // Skips the request when an ad is ready, e.g. state LOADED and isReady true
                    // after a RESUME on the same activity.
                    if (!isAvailable())
                        mInterstitialAd.load();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any setup exception is reported as a crash, and the next provider is started
                    // if this one was not already FAILED.
                    interstitialAdsManager.initializeProviderCrash("InMobi", activity);
                    if(initializationState != InitializationState.FAILED)
                    {
                        initializationState = InitializationState.FAILED;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    @Override
    public boolean isAvailable() {
        // showAd does not reset the state after a show, so the SDK's own isReady is what reports
        // false once the ad has been used.
        return (
                initializationState == InitializationState.LOADED &&
                        mInterstitialAd != null &&
                        mInterstitialAd.isReady()
        );
    }

    @Override
    public void showAd() {
        // A call before the ad object exists does nothing.
        if(mInterstitialAd == null)
            return;

        mInterstitialAd.show();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, final Activity activity) {
        // Before the first build every action is ignored; only RESUME is handled, and other
        // actions fall through the switch.
        if(mInterstitialAd == null)
            return;

        switch (action)
        {
            case RESUME:
                // Re-runs initialization with the stored keys, which rebuilds for a new activity
                // or reloads when no ad is ready.
                initializeProviderSDK(activity, mAccountID, mPlacementID);
                break;
        }
    }

    @Override
    public String getAdType() {
        return mAdType;
    }

    @Override
    public void setAdType(String type) {
        mAdType = type;
    }


    /**
     * InMobiInterstitial.InterstitialAdListener
     */

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> rewards) {

    }

    /**
     * Display and dismissal are reported with the fixed type "video", regardless of mAdType.
     */
    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        interstitialAdsManager.notifyInterstitialStarted("video", "InMobi");
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        interstitialAdsManager.notifyInterstitialClosed("video", "InMobi");
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> rewards) {
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        // Sets LOADED even after an earlier FAILED, so a late success makes the provider available
        // again.
        initializationState = InitializationState.LOADED;
        interstitialAdsManager.providerLoadedSuccess("InMobi", mAdType);
        AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) AD AVAILABLE");

        // The manager decides whether this is the first load; only then is the first-load
        // notification sent.
        if(interstitialAdsManager.isFirstAdLoad())
            interstitialAdsManager.notifyFirstInterstitialLoad("InMobi");
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // Fails over only on the first failure; a repeated failure just logs.
        if(initializationState != InitializationState.FAILED)
        {
            initializationState = InitializationState.FAILED;
            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =INMOBI=(VideoInterstitial) AD UNAVAILABLE.");
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {

    }
}
