/*
 * Wraps the Amazon mobile ads banner SDK as one banner provider that a manager cycles through.
 * initializeProviderSDK stores the container and app key, then on the UI thread registers the key
 * and calls loadNextAd, which lazily builds a single AdLayout with this object as its listener and
 * requests an ad. Results come back through the DefaultAdListener callbacks. A load sets the state
 * to LOADED and attaches the layout only if the manager reports this provider active or highest
 * eCPM. A failure sets FAILED and, for the active provider, clears the container and asks the
 * manager for the next provider.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;

public class ProviderAmazon extends DefaultAdListener implements BannerProvider
{
    /**
     * Cast from the context passed to initializeProviderSDK; it supplies runOnUiThread and is the
     * context the AdLayout is built with.
     */
    private Activity mActivity;
    private AdLayout mAdLayout;
    /**
     * Receives the ad view, and its manager is consulted in every callback, so
     * initializeProviderSDK must set it before any ad callback runs.
     */
    private BannerAdContainer mBac;
    private String mApiKey;

    /**
     * Moves from NOT_STARTED to STARTED on initialization, then to LOADED or FAILED as each ad
     * result arrives; the manager reads it through getInitializationState.
     */
    private int initializationState = InitializationState.NOT_STARTED;

    /**
     * Probes for the SDK by loading one of its classes by name, returning false instead of
     * throwing when the library is absent.
     */
    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName("com.amazon.device.ads.AdLayout");
            return true;
        } catch ( ClassNotFoundException e )
        {
            return false;
        }
    }

    @Override
    public void initializeProviderSDK( Context context, BannerAdContainer bac, String... params )
    {
        mBac = bac;
        // Only params[1] is read, so params needs at least two entries or this throws before any
        // UI-thread work is queued.
        mApiKey = params[1];
        mActivity = ( Activity ) context;

        // Registration and loading run on the UI thread; when called from another thread, this
        // method returns before they happen and the state is still NOT_STARTED.
        mActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    AdRegistration.setAppKey( mApiKey );
                    loadNextAd();

                    // Only NOT_STARTED is promoted, so a repeated initialization does not
                    // overwrite a LOADED or FAILED state.
                    if ( initializationState == InitializationState.NOT_STARTED )
                        initializationState = InitializationState.STARTED;

                    AdsATALog.i( "#PROVIDER =Amazon=(Banner) INSTANTIATED" );

                } catch ( Exception e ) {
                    e.printStackTrace();

                    mBac.manager.initializeProviderCrash( "Amazon Mobile Ads", mActivity );

                    // The guard makes the switch to the next provider happen once, even if
                    // initialization crashes on several calls.
                    if (initializationState != InitializationState.FAILED)
                    {
                        initializationState = InitializationState.FAILED;
                        mBac.manager.nextProviderToShowAd();
                    }
                }
            }
        });
    }

    @Override
    public void updateProviderSDK( ProviderUpdateAction action, Activity activity )
    {
        // Before the first loadNextAd, or after a destroy, there is no layout to act on.
        if(mAdLayout == null)
            return;

        // Only DESTROY has a case; any other action has no effect.
        switch ( action ) {
            case DESTROY:
                destroy();
                break;
        }
    }

    private void destroy()
    {
        if ( mAdLayout != null ) {
            mAdLayout.destroy();
            // Nulling the field makes the next loadNextAd build a new AdLayout rather than reuse
            // the destroyed one.
            mAdLayout = null;
        }
    }

    @Override
    public void loadNextAd()
    {
        // The layout is created once and reused; its MATCH_PARENT height is replaced by
        // WRAP_CONTENT when it is added to the container on load.
        if ( mAdLayout == null )
        {
            mAdLayout = new AdLayout( mActivity );
            mAdLayout.setListener( this );

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
            mAdLayout.setLayoutParams( params );
        }

        mAdLayout.loadAd();
    }

    @Override
    public void setAutoRefresh( boolean isOn ) {
    }

    @Override
    public int getInitializationState()
    {
        return initializationState;
    }


    //
    // Amazon DefaultAdListener Callback
    //


    @Override
    public void onAdLoaded( Ad ad, AdProperties adProperties )
    {
        super.onAdLoaded( ad, adProperties );

        // Set before the visibility check, so a loaded ad that is not shown still reports LOADED.
        initializationState = InitializationState.LOADED;

        if (mBac.manager.isProviderActive( "Amazon Mobile Ads" ) ||
                mBac.manager.isProviderHighestECPM( "Amazon Mobile Ads" ))
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            mBac.addView( mAdLayout, params );
            mBac.manager.providerLoadedSuccess( "Amazon Mobile Ads" );
            AdsATALog.i( "#PROVIDER =AMAZON=(Banner) AD LOADED" );
            mBac.notifyBannerLoad();
        }
    }

    @Override
    public void onAdFailedToLoad( Ad ad, AdError error )
    {
        super.onAdFailedToLoad( ad, error );

        initializationState = InitializationState.FAILED;

        // An inactive provider only records FAILED; it leaves the shared availability flag and the
        // container alone.
        if (!mBac.manager.isProviderActive( "Amazon Mobile Ads" ))
            return;

        AdToAppBanner.isBannerAvailable = false;
        AdsATALog.i( "#PROVIDER =AMAZON=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER..." );

        // Views are cleared before the handover, so the next provider starts with an empty
        // container.
        mBac.removeAllViews();
        mBac.manager.nextProviderToShowAd();
    }

    @Override
    public void onAdExpanded( Ad ad )
    {
        super.onAdExpanded( ad );
        AdsATALog.i( "#PROVIDER =AMAZON=(Banner) AD EXPANDED" );
    }

    @Override
    public void onAdCollapsed( Ad ad )
    {
        super.onAdCollapsed( ad );
        AdsATALog.i( "#PROVIDER =AMAZON=(Banner) AD COLLAPSED" );
    }

    @Override
    public void onAdDismissed( Ad ad )
    {
        super.onAdDismissed( ad );
        AdsATALog.i( "#PROVIDER =AMAZON=(Banner) AD DISMISSED" );
    }

    @Override
    public void onAdResized( Ad ad, Rect rect )
    {
        super.onAdResized( ad, rect );
        AdsATALog.i( "#PROVIDER =AMAZON=(Banner) AD RESIZED" );
    }

    @Override
    public void onAdExpired( Ad ad )
    {
        super.onAdExpired( ad );
        AdsATALog.i( "#PROVIDER =AMAZON=(Banner) AD EXPIRED" );
    }
}
