/*
 * Adapts the Vungle publisher SDK to the InterstitialProvider contract and also acts as the SDK's
 * EventListener. initializeProviderSDK posts setup to the UI thread, where the VunglePub singleton
 * is initialized and this object is registered for events; the activity is held weakly so a
 * destroyed one can be collected. SDK callbacks then drive the state: onAdPlayableChanged(true)
 * marks LOADED and reports success, onAdUnavailable marks FAILED and starts the next provider, and
 * ad start and end are forwarded to InterstitialAdsManager. showAd, isAvailable and
 * updateProviderSDK all depend on vunglePub having been set by initialization.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.lang.ref.WeakReference;

public class ProviderVungle implements InterstitialProvider, EventListener {

    /**
     * Returns false when the VunglePub class cannot be loaded, letting the caller skip this
     * provider.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.vungle.publisher.VunglePub");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // 0 = not started, 1 = instantiated, 2 = failed, 3 = ad loaded
    private int initializationState = InitializationState.NOT_STARTED;
    /**
     * Starts empty, so the first initialization always sees null and sets up the SDK.
     */
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    private String mAppId;
    private String mAdType = "image";
    private InterstitialAdsManager interstitialAdsManager;
    private VunglePub vunglePub = null;

    protected ProviderVungle(InterstitialAdsManager interstitialAdsManager) {
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public void showAd() {
        if(vunglePub != null)
            vunglePub.playAd();
    }

    @Override
    public boolean isAvailable() {
        return initializationState == InitializationState.LOADED && vunglePub != null && vunglePub.isAdPlayable();
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String... params) {
        // params[0] is the Vungle app id; an empty params array throws here on the calling thread.
        mAppId = params[0];

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // Setup is repeated when the weakly held activity was collected, a different
                    // activity is passed, or no SDK instance exists yet; calling again with the
                    // same live activity skips it and leaves listeners and state as they are.
                    if (cActivity == null || !cActivity.equals(activity) || vunglePub == null) {
                        mActivity = new WeakReference<Activity>(activity);
                        vunglePub = VunglePub.getInstance();
                        vunglePub.init(activity, mAppId);
                        vunglePub.setEventListeners(ProviderVungle.this);

                        AdsATALog.i("#PROVIDER =VUNGLE=(Interstitial) INSTANTIATED");
                        // Only NOT_STARTED moves to STARTED; a reinit after LOADED or FAILED keeps
                        // that state.
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("Vungle", activity);
                    // Shares its FAILED guard with onAdUnavailable, so the handoff to the next
                    // provider happens once.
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
        // Before initialization there is no SDK to forward lifecycle calls to. DESTROY only
        // detaches the event listeners; vunglePub and the state stay set.
        if (vunglePub == null)
            return;
        switch (providerUpdateAction) {
            case RESUME:
                vunglePub.onResume();
                break;
            case PAUSE:
                vunglePub.onPause();
                break;
            case DESTROY:
                vunglePub.clearEventListeners();
                break;
        }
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
    public int getInitializationState() {
        return initializationState;
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView) {
        // Reported as closed whatever wasSuccessfulView says.
        interstitialAdsManager.notifyInterstitialClosed(mAdType, "Vungle");
    }

    @Override
    public void onAdStart() {
        interstitialAdsManager.notifyInterstitialStarted(mAdType, "Vungle");
    }

    @Override
    public void onAdUnavailable(String reason) {
        // An unavailable ad after a setup crash does not start the next provider a second time,
        // because the state is already FAILED.
        if (initializationState != InitializationState.FAILED) {
            initializationState = InitializationState.FAILED;

            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =VUNGLE=(Interstitial) AD UNAVAILABLE. Reason: " + reason);
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        // A change to false is ignored, so the state stays LOADED and isAvailable relies on
        // isAdPlayable to show that the ad is gone; a change to true moves the state to LOADED
        // even from FAILED.
        if(isAdPlayable) {
            initializationState = InitializationState.LOADED;
            interstitialAdsManager.providerLoadedSuccess("Vungle", mAdType);
            AdsATALog.i("#PROVIDER =VUNGLE=(Interstitial) AD AVAILABLE");

            // notifyFirstInterstitialLoad is sent only while the manager still reports a first
            // load.
            if (interstitialAdsManager.isFirstAdLoad()) {
                interstitialAdsManager.notifyFirstInterstitialLoad("Vungle");
            }
        }
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        // Only logged; watched time and duration are not used.
        AdsATALog.i("#PROVIDER =VUNGLE=(Interstitial) AD onVideoView, isCompletedView" + isCompletedView);
    }
}
