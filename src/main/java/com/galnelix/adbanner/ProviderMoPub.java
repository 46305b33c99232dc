/*
 * Wraps a MoPub banner view and reports what happens to it to the banner container's manager.
 * initializeProviderSDK stores the container and the ad unit id, then on the UI thread creates the
 * view once, registers this object as its listener and requests an ad through loadNextAd. The
 * listener callbacks move initializationState. A load adds the view to the container when the
 * manager rates MoPub active or highest eCPM. A failure of the active provider clears the
 * container and asks the manager for the next provider. The view is shared by these calls, so
 * loadNextAd needs initialization first, and DESTROY drops the view.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

@SuppressWarnings("ALL")
public final class ProviderMoPub implements BannerProvider, MoPubView.BannerAdListener {

    private MoPubView adView;
    private BannerAdContainer mBac;
    /**
     * Kept here so that a setAutoRefresh call made before the view exists still applies when the
     * view is created.
     */
    private boolean autoRefresh = true;
    private String AdUnitId;
    /**
     * Starts as NOT_STARTED; set to STARTED on first creation, LOADED or FAILED by the listener
     * callbacks, and FAILED when creation throws.
     */
    private int initializationState = InitializationState.NOT_STARTED;


    /**
     * Reports whether the MoPub banner class can be loaded by name, so the SDK's absence yields
     * false instead of an error.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.mobileads.MoPubView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    protected ProviderMoPub() {
    }

    @Override
    public void initializeProviderSDK(final Context context, BannerAdContainer bac, String... args) {
        mBac = bac;
        // Requires at least one argument, since args[0] is read outside the try block, and the
        // context must be an Activity because it is cast to post work to the UI thread.
        AdUnitId = args[0];

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The view is built only on the first call; later calls reuse it and just
                    // request another ad.
                    if (adView == null) {
                        adView = new MoPubView(context);
                        adView.setAdUnitId(AdUnitId);
                        adView.setBannerAdListener(ProviderMoPub.this);
                        adView.setAutorefreshEnabled(autoRefresh);
                        // Only a fresh provider moves to STARTED, so re-initializing after LOADED
                        // or FAILED keeps that state.
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }

                        AdsATALog.i("#PROVIDER =ADMOB=(Banner) INSTANTIATED");
                    }
                    loadNextAd();
                } catch (Exception e) {
                    // The crash is reported on every failure, but the switch to the next provider
                    // below happens only on the first move into FAILED, so repeated crashes do not
                    // skip providers.
                    mBac.manager.initializeProviderCrash(PROVIDER_MOPUB, (Activity) context);
                    if (initializationState != InitializationState.FAILED) {
                        initializationState = InitializationState.FAILED;
                        mBac.manager.nextProviderToShowAd();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Assumes initializeProviderSDK has already created the view.
     */
    public void loadNextAd() {
        adView.loadAd();
    }

    public void updateProviderSDK(ProviderUpdateAction action, Activity toggleActivity) {
        // With no view there is nothing to release, so any action is ignored.
        if (adView == null) return;
        switch (action) {
            case DESTROY:
                destroy();
                break;
        }
    }

    private void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        // Applied at once to an existing view; otherwise the stored flag is used when the view is
        // built.
        if (adView != null) adView.setAutorefreshEnabled(autoRefresh);
    }

    public int getInitializationState() {
        return initializationState;
    }

    // MOPUB LISTENER
    @Override
    public void onBannerLoaded(MoPubView banner) {
        initializationState = InitializationState.LOADED;

        // The view is attached when MoPub is either the active provider or the highest eCPM one;
        // otherwise the state still becomes LOADED but nothing is shown.
        if (!mBac.manager.isProviderActive(PROVIDER_MOPUB) &&
                !mBac.manager.isProviderHighestECPM(PROVIDER_MOPUB))
            return;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mBac.addView(adView, params);


        mBac.manager.providerLoadedSuccess(PROVIDER_MOPUB);
        AdsATALog.i("#PROVIDER =MOPUB=(Banner) AD AVAILABLE");


        mBac.notifyBannerLoad();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        initializationState = InitializationState.FAILED;

        // A failure while another provider is active only records FAILED; only the active provider
        // clears the banner and advances the chain.
        if (!mBac.manager.isProviderActive(PROVIDER_MOPUB)) {
            return;
        }
        // Clears the shared banner flag before the views are removed and the next provider is
        // tried.
        AdToAppBanner.isBannerAvailable = false;
        AdsATALog.i("#PROVIDER =MOPUB=(Banner) Error: " + errorCode.toString());
        AdsATALog.i("#PROVIDER =MOPUB=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");
        mBac.removeAllViews();
        mBac.manager.nextProviderToShowAd();
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        mBac.notifyBannerClicked();
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

}
