/*
 * Wraps a MyTargetView as a banner provider. initializeProviderSDK stores the slot ID and, on the
 * UI thread, builds the view once and fills CustomParams with age and gender from the banner
 * targeting context. It then initializes the view with the numeric slot, registers this object as
 * listener and loads. onLoad attaches the view, reports success and starts it only if the manager
 * reports this provider active or highest eCPM; onNoAd marks FAILED and hands over when the
 * provider is active. updateProviderSDK forwards pause, resume and destroy, and destroy nulls the
 * view so the next initialization rebuilds it.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;

import ru.mail.android.mytarget.ads.CustomParams;
import ru.mail.android.mytarget.ads.MyTargetView;

public final class ProviderMyTarget implements BannerProvider, MyTargetView.MyTargetViewListener
{
    private MyTargetView adView;
    /**
     * Kept as text and parsed to int when the view is initialized; a non-numeric value sends
     * initialization into the catch.
     */
    private String slotId;
    private BannerAdContainer mBac;

    private int initializationState = InitializationState.NOT_STARTED;

    static boolean isProviderInstalled()
    {
        try
        {
            Class.forName( "ru.mail.android.mytarget.ads.MyTargetView" );
            return true;
        } catch ( ClassNotFoundException e )
        {
            return false;
        }
    }

    protected ProviderMyTarget()
    {
    }

    @Override
    public void initializeProviderSDK( final Context context, BannerAdContainer bac, String... params )
    {
        mBac = bac;

        // Only params[0] is read, so a single entry is enough here.
        slotId = params[0];

        ( ( Activity ) context ).runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // View setup and targeting run only when there is no view yet, so the first
                    // call or the first after a destroy.
                    if ( adView == null )
                    {
                        adView = new MyTargetView( context );

                        // These are the demographic info (can be specified):
                        CustomParams customParams = new CustomParams();

                        AdToAppContext atacContext = AdToApp.getAdToAppContextForBanner(
                                mBac.manager.getBannerAdsManager(), (Activity) mBac.getContext() );

                        String age = atacContext.getTargetingParam( "age" );
                        String gender = atacContext.getTargetingParam( "gender" );

                        // Age must parse as an integer, or the whole setup falls into the catch
                        // and the provider is marked FAILED.
                        if ( age != null )
                            customParams.setAge( Integer.parseInt( age ) );

                        // Uses exact, case-sensitive matching: "male" maps to 1 and "female" to 2,
                        // while "Male", any other value or null leaves gender unset.
                        if ( gender != null && gender.equals( "male" ) )
                            customParams.setGender( 1 );
                        else if ( gender != null && gender.equals( "female" ) )
                            customParams.setGender( 2 );

                        // Initialize the ad view:
                        adView.init( Integer.parseInt( slotId ), customParams, false );
                        // The listener is registered before the first load, so onLoad and onNoAd
                        // reach this object.
                        adView.setListener( ProviderMyTarget.this );

                        if ( initializationState == InitializationState.NOT_STARTED )
                            initializationState = InitializationState.STARTED;

                        AdsATALog.i( "#PROVIDER =MYTARGET=(Banner) INSTANTIATED" );
                    }

                    loadNextAd();

                } catch ( Exception e ) {
                    e.printStackTrace();

                    mBac.manager.initializeProviderCrash( "MyTarget", (Activity) context );

                    // The guard makes the fallback to the next provider happen once, however often
                    // initialization crashes.
                    if (initializationState != InitializationState.FAILED)
                    {
                        initializationState = InitializationState.FAILED;
                        mBac.manager.nextProviderToShowAd();
                    }
                }
            }
        } );
    }

    @Override
    public void loadNextAd()
    {
        // Requires adView; after a DESTROY it is null, so initializeProviderSDK has to run again
        // before the next load.
        adView.load();
    }

    @Override
    public void setAutoRefresh( boolean isOn )
    {
    }

    @Override
    public int getInitializationState()
    {
        return initializationState;
    }



    @Override
    public void updateProviderSDK( ProviderUpdateAction action, Activity activity )
    {
        // With no view there is nothing to pause, resume or destroy.
        if(adView == null)
            return;

        switch ( action ) {
            case PAUSE:
                adView.pause();
                break;
            case RESUME:
                adView.resume();
                break;
            case DESTROY:
                destroy();
                break;
        }
    }

    private void destroy()
    {
        if ( adView != null )
        {
            adView.destroy();
            // Nulling the field lets the null check in initializeProviderSDK rebuild and re-target
            // a new view.
            adView = null;
        }
    }


    //
    // MyTargetViewListener Callbacks
    //


    @Override
    public void onClick( MyTargetView view )
    {
        mBac.notifyBannerClicked();
    }

    @Override
    public void onLoad( MyTargetView view )
    {
        initializationState = InitializationState.LOADED;

        // Unlike the other callbacks, this one returns early when the provider is neither active
        // nor highest by eCPM, leaving the loaded view detached.
        if ( !mBac.manager.isProviderActive( "MyTarget" ) &&
                !mBac.manager.isProviderHighestECPM( "MyTarget" ) )
        {
            return;
        }

        // The view fills the container's width but takes only the height its content needs.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        mBac.addView( adView, params );
        mBac.manager.providerLoadedSuccess( "MyTarget" );
        // start() is called only after the view is in the container and success has been reported.
        adView.start();

        AdsATALog.i( "#PROVIDER =MYTARGET=(Banner) AD AVAILABLE" );
        mBac.notifyBannerLoad();
    }

    @Override
    public void onNoAd( String reason, MyTargetView view )
    {
        initializationState = InitializationState.FAILED;

        // Only the active provider logs the reason, clears the banner and hands over.
        if ( !mBac.manager.isProviderActive( "MyTarget" ) )
            return;

        // This static flag is shared by every banner provider, so clearing it marks the whole
        // banner unavailable until another provider loads.
        AdToAppBanner.isBannerAvailable = false;

        AdsATALog.i( "#PROVIDER =MYTARGET=(Banner) Error: " + reason );
        AdsATALog.i( "#PROVIDER =MYTARGET=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER..." );

        mBac.removeAllViews();
        mBac.manager.nextProviderToShowAd();
    }
}
