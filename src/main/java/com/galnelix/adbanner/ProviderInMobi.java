/*
 * Adapts the InMobi banner SDK to the BannerProvider contract. initializeProviderSDK keeps the
 * account and placement IDs and, on the UI thread, initializes the SDK once and builds one
 * fixed-size InMobiBanner with keyword targeting and this object as listener. It then calls
 * loadNextAd, which places the banner in the container and requests an ad. The load callbacks set
 * initializationState to LOADED or FAILED. Depending on whether the manager reports this provider
 * active or highest eCPM, they either attach the banner or clear the container and move to the
 * next provider.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.Utilities;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public final class ProviderInMobi implements BannerProvider, InMobiBanner.BannerAdListener
{
    private BannerAdContainer mBac;
    /**
     * Defaults to true. It is copied into the banner when the banner is created and pushed to it
     * on each setAutoRefresh once it exists, so a setting made earlier still takes effect.
     */
    private boolean autoRefresh = true;
    private InMobiBanner adView;
    private String mAccountID;
    private String mPlacementID;

    private int initializationState = InitializationState.NOT_STARTED;

    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName( "com.inmobi.ads.InMobiBanner" );
            return true;
        } catch ( ClassNotFoundException e )
        {
            return false;
        }
    }

    /**
     * Protected on a final class, which limits construction to this package.
     */
    protected ProviderInMobi()
    {
    }

    @Override
    public void initializeProviderSDK( final Context context, BannerAdContainer bac, String... params )
    {
        mBac = bac;
        // params[0] is the account ID and params[1] the placement ID; fewer than two entries
        // throws before the UI-thread work is queued.
        mAccountID = params[0];
        mPlacementID = params[1];

        ((Activity) context).runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The null check limits SDK init and view setup to the first call; later calls
                    // go straight to loadNextAd.
                    if ( adView == null )
                    {
                        // Initialize InMobi
                        InMobiSdk.init( context, mAccountID );

                        // A non-numeric placement ID makes parseLong throw, which lands in the
                        // catch below and marks the provider FAILED.
                        adView = new InMobiBanner( context, Long.parseLong( mPlacementID ) );

                        // Keywords come from the targeting parameters of the context built for the
                        // banner manager and the container's activity.
                        AdToAppContext atacContext = AdToApp.getAdToAppContextForBanner(
                                mBac.manager.getBannerAdsManager(), (Activity) mBac.getContext() );

                        adView.setKeywords( atacContext.getTargetingParam( "keywords" ) );

                        adView.setLayoutParams( newLayoutParams() );
                        adView.setListener( ProviderInMobi.this );
                        adView.setEnableAutoRefresh( autoRefresh );

                        if ( initializationState == InitializationState.NOT_STARTED )
                            initializationState = InitializationState.STARTED;

                        AdsATALog.i( "#PROVIDER =INMOBI=(Banner) INSTANTIATED" );
                    }

                    loadNextAd();

                } catch ( Exception e ) {
                    e.printStackTrace();

                    mBac.manager.initializeProviderCrash( "InMobi", (Activity) context );

                    if (initializationState != InitializationState.FAILED)
                    {
                        initializationState = InitializationState.FAILED;
                        mBac.manager.nextProviderToShowAd();
                    }
                }
            }
        } );
    }

    /**
     * Picks a standard banner size in dp, 468x60 on tablets and 320x50 otherwise, and converts it
     * to pixels with the display density.
     */
    private RelativeLayout.LayoutParams newLayoutParams()
    {
        boolean isTablet = Utilities.isTablet( mBac.getContext() );

        int w = isTablet ? 468 : 320;
        int h = isTablet ? 60 : 50;

        DisplayMetrics displayMetrics = mBac.getContext().getResources().getDisplayMetrics();

        // Adding 0.5 before the int cast rounds to nearest. For example, at density 2.0 a phone
        // gets 320*2.0+0.5 = 640.5, truncated to 640, and a height of 50*2.0+0.5 = 100.5,
        // truncated to 100.
        w = ( int ) ( w * displayMetrics.density + 0.5f );
        h = ( int ) ( h * displayMetrics.density + 0.5f );

        return new RelativeLayout.LayoutParams( w, h );
    }

    @Override
    public void loadNextAd()
    {
        // adView must already exist, which initializeProviderSDK ensures before its first call
        // here.
        mBac.addView( adView, adView.getLayoutParams() );
        adView.load();
    }

    @Override
    public void setAutoRefresh( boolean isOn )
    {
        autoRefresh = isOn;

        if ( adView != null )
            adView.setEnableAutoRefresh( autoRefresh );
    }

    @Override
    public int getInitializationState()
    {
        return initializationState;
    }

    @Override
    public void updateProviderSDK( ProviderUpdateAction action, Activity activity )
    {
        //No pause/resume functionality
    }


    //
    // InMobi BannerAdListener Callbacks
    //

    @Override
    public void onAdLoadSucceeded( InMobiBanner inMobiBanner )
    {
        initializationState = InitializationState.LOADED;

        // The banner is attached and success reported only when this provider is active or ranked
        // highest by eCPM; otherwise only the state changes.
        if (mBac.manager.isProviderActive( "InMobi" ) ||
                mBac.manager.isProviderHighestECPM( "InMobi" ))
        {
            mBac.manager.providerLoadedSuccess( "InMobi" );

            mBac.addView( adView, adView.getLayoutParams() );

            AdsATALog.i( "#PROVIDER =INMOBI=(Banner) AD AVAILABLE" );
            mBac.notifyBannerLoad();
        }
    }

    @Override
    public void onAdLoadFailed( InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus )
    {
        initializationState = InitializationState.FAILED;

        // An inactive provider records FAILED but leaves the shared availability flag and the
        // container as they are.
        if (!mBac.manager.isProviderActive( "InMobi" ))
            return;

        AdToAppBanner.isBannerAvailable = false;

        AdsATALog.i( String.format( "#PROVIDER =INMOBI=(Banner) Error: [%s] %s",
                inMobiAdRequestStatus.getStatusCode(), inMobiAdRequestStatus.getMessage() ) );

        AdsATALog.i( "#PROVIDER =INMOBI=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER..." );

        // Views are cleared before the handover so the next provider starts with an empty
        // container.
        mBac.removeAllViews();
        mBac.manager.nextProviderToShowAd();
    }

    @Override
    public void onAdDisplayed( InMobiBanner inMobiBanner )
    {
    }

    @Override
    public void onAdDismissed( InMobiBanner inMobiBanner )
    {
    }

    @Override
    public void onAdInteraction( InMobiBanner inMobiBanner, Map<Object, Object> map )
    {
        // Every interaction the SDK reports is passed to the container as a banner click.
        mBac.notifyBannerClicked();
    }

    @Override
    public void onUserLeftApplication( InMobiBanner inMobiBanner )
    {
    }

    @Override
    public void onAdRewardActionCompleted( InMobiBanner inMobiBanner, Map<Object, Object> map )
    {
    }
}
