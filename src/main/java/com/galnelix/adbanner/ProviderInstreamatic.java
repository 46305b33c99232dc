/*
 * Drives an Instreamatic DefaultAdmanView as a banner provider. initializeProviderSDK parses the
 * site and player IDs as integers, creates the view once on the UI thread with this object as
 * listener, and calls loadNextAd, which asks it to prepare an ad. Outcomes arrive through
 * stateChange. READY_FOR_PLAYBACK sets LOADED and, if the manager reports this provider active or
 * highest eCPM, shows the banner in the container and starts playback. MISSING_AD and ERROR set
 * FAILED and, for the active provider, hand over to the next one. updateProviderSDK forwards pause
 * and resume to the same view.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.instreamatic.adman.AdmanId;
import com.instreamatic.adman.IAdman;
import com.instreamatic.adman.view.DefaultAdmanView;

public class ProviderInstreamatic implements BannerProvider, IAdman.AdmanListener
{
    private boolean isAutoRefresh = true;

    private String mAppId;
    private String mPlayerId;

    private IAdman mAdman;
    private BannerAdContainer mBac;

    /**
     * NOT_STARTED until initialization succeeds, then STARTED, then LOADED or FAILED depending on
     * the latest state reported to stateChange.
     */
    private int initializationState = InitializationState.NOT_STARTED;

    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName("com.instreamatic.adman.AdmanId");
            return true;
        } catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    @Override
    public void initializeProviderSDK( final Context context, BannerAdContainer bac,
                                       String... params )
    {
        mBac = bac;
        // params[0] is the site ID and params[1] the player ID; both must parse as int inside the
        // runnable.
        mAppId = params[0];
        mPlayerId = params[1];

        ((Activity) context).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdman == null)
                    {
                        // A non-numeric ID throws NumberFormatException into the catch below, and
                        // because mAdman stays null, a later call tries creation again.
                        int nAppId = Integer.parseInt(mAppId);
                        int nPlayerId = Integer.parseInt(mPlayerId);

                        mAdman = new DefaultAdmanView(context, AdmanId.siteAndPlayerId(nAppId, nPlayerId));
                        mAdman.setListener(ProviderInstreamatic.this);
                    }

                    // Runs on every initialization call, unlike the one-time creation above.
                    loadNextAd();

                    if (initializationState == InitializationState.NOT_STARTED)
                        initializationState = InitializationState.STARTED;

                    AdsATALog.i("#PROVIDER =Instreamatic=(Banner) INSTANTIATED");

                } catch (Exception e) {
                    e.printStackTrace();

                    mBac.manager.initializeProviderCrash( "Instreamatic", (Activity) context );

                    // The guard makes the fallback to the next provider happen once, even if
                    // initialization fails repeatedly.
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
        // Actions arriving before the view exists are dropped; only PAUSE and RESUME are
        // forwarded, and anything else is ignored.
        if(mAdman == null)
            return;

        switch ( action ) {
            case PAUSE:
                mAdman.pause();
                break;
            case RESUME:
                mAdman.resume();
                break;
        }
    }

    @Override
    public void loadNextAd()
    {
        // Requires the view created by initializeProviderSDK; the outcome arrives later through
        // stateChange rather than as a return value.
        mAdman.prepare();
    }

    @Override
    public void setAutoRefresh(boolean isOn)
    {
        isAutoRefresh = isOn;
    }

    @Override
    public int getInitializationState()
    {
        return initializationState;
    }


    //
    // Instreamatic AdmanListener callback
    //


    @Override
    public void stateChange( IAdman.AdmanState state )
    {
        // States other than the three handled here leave initializationState and the container
        // unchanged.
        switch ( state )
        {
            case READY_FOR_PLAYBACK:
                initializationState = InitializationState.LOADED;

                if (mBac.manager.isProviderActive( "Instreamatic" ) ||
                        mBac.manager.isProviderHighestECPM( "Instreamatic" ))
                {
                    mBac.manager.providerLoadedSuccess( "Instreamatic" );

                    // The banner is placed in the container before load is reported and before
                    // play() starts it.
                    mAdman.showBannerInPlaceholder( mBac );

                    AdsATALog.i( "#PROVIDER =INSTREAMATIC=(Banner) AD AVAILABLE" );
                    mBac.notifyBannerLoad();

                    mAdman.play();
                }
                break;

            case MISSING_AD:
            case ERROR:
                initializationState = InitializationState.FAILED;

                // The return exits stateChange entirely, so an inactive provider only records
                // FAILED.
                if (!mBac.manager.isProviderActive( "Instreamatic" ))
                    return;

                AdToAppBanner.isBannerAvailable = false;

                AdsATALog.i( "#PROVIDER =INSTREAMATIC=(Banner)" );
                AdsATALog.i("#PROVIDER =INSTREAMATIC=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...");

                mBac.removeAllViews();
                mBac.manager.nextProviderToShowAd();
                break;
        }
    }

    @Override
    public void changeProgress( int position, int duration )
    {
    }

    @Override
    public void bannerTouched()
    {
        // Touches on the banner are reported to the container as clicks.
        mBac.notifyBannerClicked();
    }
}
