/*
 * Wraps a MoPub interstitial and reports load, failure, click and dismissal to the owning
 * InterstitialAdsManager. initializeProviderSDK stores the ad unit id and, on the UI thread,
 * rebuilds the interstitial when the remembered activity is gone, is a different activity, or no
 * interstitial exists, then loads unless an ad is ready. The listener callbacks set
 * initializationState, which isAvailable combines with the SDK's own readiness. showAd shows the
 * ad and immediately starts the next load, and a RESUME update re-runs initialization for the
 * given activity with the stored ad unit id.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.ref.WeakReference;

@SuppressWarnings("ALL")
public final class ProviderMoPub implements InterstitialProvider, MoPubInterstitial.InterstitialAdListener {

    private InterstitialAdsManager interstitialAdsManager;
    private MoPubInterstitial mInterstitialAd;
    private String mAdUnitId;
    /**
     * Defaults to "image" and is passed with every load, click and close notification; setAdType
     * changes it.
     */
    private String mAdType = "image";
    /**
     * Starts empty so the first initialization always builds an interstitial; being weak, it does
     * not keep the activity alive.
     */
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    private int initializationState = InitializationState.NOT_STARTED;


    static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.mobileads.MoPubInterstitial");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    protected ProviderMoPub(InterstitialAdsManager parent) {
        interstitialAdsManager = parent;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, String... args) {
        // At least one argument is required; it is also kept for reuse on RESUME.
        mAdUnitId = args[0];

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // For example, after a RESUME with a new activity the stored one differs, so
                    // the old interstitial is destroyed and a new one is bound to the new
                    // activity.
                    if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null) {
                        mActivity = new WeakReference<Activity>(activity);
                        // Releases any previous interstitial before the field is replaced.
                        destroy();
                        mInterstitialAd = new MoPubInterstitial(activity, mAdUnitId);
                        mInterstitialAd.setInterstitialAdListener(ProviderMoPub.this);
                        AdsATALog.i("#PROVIDER =MOPUB=(Interstitial) INSTANTIATED");
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }
                    }


                    // Skips the request when an ad is already loaded and ready, so re-initializing
                    // does not discard it.
                    if (!isAvailable()) mInterstitialAd.load();
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash(PROVIDER_MOPUB, activity);
                    // The chain advances only on the first move into FAILED, which avoids starting
                    // several next providers for one failure.
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // All three checks are needed: the state can stay LOADED after a show while the SDK no
        // longer reports an ad ready.
        return initializationState == InitializationState.LOADED && mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    public void showAd() {
        if (mInterstitialAd == null) return;
        mInterstitialAd.show();
        // Starts loading the next ad right after showing, so the state stays LOADED and
        // availability depends on isReady.
        mInterstitialAd.load();
    }

    public void updateProviderSDK(ProviderUpdateAction action, Activity toggleActivity) {
        // After DESTROY the interstitial is null, so a later RESUME is ignored too and does not
        // re-initialize.
        if (mInterstitialAd == null) return;
        switch (action) {
            case DESTROY:
                destroy();
                break;
            case RESUME:
                initializeProviderSDK(toggleActivity, mAdUnitId);
                break;
        }
    }

    private void destroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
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

    public int getInitializationState() {
        return initializationState;
    }

    // MOPUB LISTENER
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        initializationState = InitializationState.LOADED;

        interstitialAdsManager.providerLoadedSuccess(PROVIDER_MOPUB, mAdType);
        AdsATALog.i("#PROVIDER =MOPUB=(ImageInterstitial) AD AVAILABLE");

        // The manager's first-load notification is sent only when the manager reports that this is
        // the first ad loaded.
        if (interstitialAdsManager.isFirstAdLoad()) {
            interstitialAdsManager.notifyFirstInterstitialLoad(PROVIDER_MOPUB);
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // Repeated failures after the first only log; the manager is told to move on once.
        if (initializationState != InitializationState.FAILED) {
            initializationState = InitializationState.FAILED;
            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =MOPUB=(ImageInterstitial) AD UNAVAILABLE.");
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }


    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        interstitialAdsManager.notifyInterstitialClicked(mAdType, ProviderMoPub.PROVIDER_MOPUB);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        interstitialAdsManager.notifyInterstitialClosed(mAdType, ProviderMoPub.PROVIDER_MOPUB);
    }
}
