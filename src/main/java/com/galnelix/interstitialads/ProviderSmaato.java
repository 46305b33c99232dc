/*
 * Adapts the Smaato Interstitial as an image interstitial provider for InterstitialAdsManager.
 * initializeProviderSDK takes the publisher and ad space IDs. On the UI thread it replaces the ad
 * object with a new Interstitial configured with those IDs and with age, location, gender and
 * interests targeting from the manager's context, then calls asyncLoadNewBanner unless an ad is
 * ready. onReadyToShow marks the provider LOADED, and onFailedToLoadAd marks it FAILED and starts
 * the next provider. showAd displays the ad and then re-runs initialization for the stored
 * activity to request the next one.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.lang.ref.WeakReference;

// Provedoor Smaato (Image Interstitial)
public final class ProviderSmaato implements InterstitialProvider, InterstitialAdListener
{
    private InterstitialAdsManager interstitialAdsManager;
    private String  mAdType = "image";
    /**
     * Kept as strings and parsed on every build, so a non-numeric value fails each attempt through
     * the catch.
     */
    private String publisherId;
    private String adSpaceId;
    private Interstitial mInterstitialAd;
    private int initializationState = InitializationState.NOT_STARTED;
    /**
     * The activity the current ad was built for, held weakly; showAd reuses it to start the next
     * load.
     */
    private WeakReference<Activity> mActivity =  new WeakReference<Activity>(null);

    /**
     * Reports whether the Smaato SDK class can be loaded, so this provider can be skipped when the
     * library is absent.
     */
    static boolean isProviderInstalled()
    {
        try {
            Class.forName("com.smaato.soma.interstitial.Interstitial");
        }
        catch (ClassNotFoundException e){
            return false;
        }

        return true;
    }

    // Créer une instance
    protected ProviderSmaato(InterstitialAdsManager interstitialAdsManager) {
        super();
        this.interstitialAdsManager = interstitialAdsManager;
    }


    /**
     * InterstitialProvider
     */

    @Override
    public void initializeProviderSDK(final Activity activity, final String... keys) {
        // keys needs two entries, publisher ID then ad space ID; a shorter array throws before the
        // UI-thread block and outside its catch.
        this.publisherId = keys[0];
        this.adSpaceId = keys[1];

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // Rebuild only for a different or collected activity or a missing ad;
                    // otherwise go straight to the load check.
                    if(cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null)
                    {
                        mActivity = new WeakReference<>(activity);
                        // The old ad is released through the SDK before a new one is built for
                        // this activity.
                        destroy();
                        mInterstitialAd = new Interstitial(activity);
                        mInterstitialAd.setInterstitialAdListener(ProviderSmaato.this);
                        mInterstitialAd.getAdSettings().setPublisherId(Integer.parseInt(publisherId));
                        mInterstitialAd.getAdSettings().setAdspaceId(Integer.parseInt(adSpaceId));

                        AdToAppContext adToAppContext = interstitialAdsManager.getAdToAppContext();
                        String age = adToAppContext.getTargetingParam("age");
                        String interests = adToAppContext.getTargetingParam("interests");
                        String gender = adToAppContext.getTargetingParam("gender");
                        String latitude = adToAppContext.getTargetingParam("latitude");
                        String longitude = adToAppContext.getTargetingParam("longitude");

                        // Each targeting value is applied only when present; age, latitude and
                        // longitude must parse as numbers, e.g. latitude "48.85" gives 48.85,
                        // while "north" throws and fails over.
                        if (age != null)
                            mInterstitialAd.getUserSettings().setAge(Integer.parseInt(age));

                        if (latitude != null)
                            mInterstitialAd.getUserSettings().setLatitude(Double.parseDouble(latitude));

                        if (longitude != null)
                            mInterstitialAd.getUserSettings().setLongitude(Double.parseDouble(longitude));

                        // Matching is case-sensitive: only "male" and "female" set a gender, and
                        // any other value leaves it unset.
                        if (gender != null && gender.equals("male"))
                            mInterstitialAd.getUserSettings().setUserGender(UserSettings.Gender.MALE);
                        else if (gender != null && gender.equals("female"))
                            mInterstitialAd.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);

                        // The interests string is passed as the search query.
                        if (interests != null)
                            mInterstitialAd.getUserSettings().setSearchQuery(interests);

                        AdsATALog.i("#PROVIDER =SMAATO=(Interstitial) INSTANTIATED");

                        // Only the first build moves NOT_STARTED to STARTED; a rebuild keeps
                        // LOADED, and isAvailable then depends on isInterstitialReady.
                        if (initializationState == InitializationState.NOT_STARTED)
                            initializationState = InitializationState.STARTED;
                    }
                    // Requests a new ad only when none is ready, e.g. after a show or on the first
                    // build.
                    if (!isAvailable())
                        mInterstitialAd.asyncLoadNewBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("Smaato", activity);
                    if (initializationState != InitializationState.FAILED){
                        initializationState = InitializationState.FAILED;
                        interstitialAdsManager.startInitializationNextProvider();
                    }
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // LOADED is not reset after a show, so isInterstitialReady is what reports that the shown
        // ad is used up.
        return(
                initializationState == InitializationState.LOADED &&
                        mInterstitialAd != null &&
                        mInterstitialAd.isInterstitialReady()
        );
    }

    @Override
    public void showAd() {
        if(mInterstitialAd == null)
            return;
        mInterstitialAd.show();
        // With the same activity and ad object, this re-run only calls asyncLoadNewBanner if
        // isAvailable is false when the posted work runs; if the activity was collected, no reload
        // is requested.
        Activity activity = mActivity.get();
        if(activity != null)
            initializeProviderSDK(activity, publisherId, adSpaceId);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, final Activity activity) {
        // Before the first build, both RESUME and DESTROY are ignored.
        if(mInterstitialAd == null)
            return;

        switch (action) {
            case RESUME:
                initializeProviderSDK(activity, publisherId, adSpaceId);
                break;
            // After DESTROY the field is null, so showAd and updateProviderSDK return early until
            // initialization builds a new ad.
            case DESTROY:
                destroy();
                break;
         }
    }

    /**
     * Can be called repeatedly; after the first call the field is null and nothing happens.
     */
    private void destroy()
    {
        if(mInterstitialAd != null)
        {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public int getInitializationState() {
        return initializationState;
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
     * InterstitialAdListener
     */

    @Override
    public void onFailedToLoadAd() {
        // Only the first failure starts the next provider; a repeated failure just logs.
        if(initializationState != InitializationState.FAILED)
        {
            initializationState = InitializationState.FAILED;
            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i("#PROVIDER =SMAATO=(ImageInterstitial) AD UNAVAILABLE.");
    }

    @Override
    public void onReadyToShow() {
        // Sets LOADED even after an earlier FAILED, so a late load makes the provider available
        // again.
        initializationState = InitializationState.LOADED;
        interstitialAdsManager.providerLoadedSuccess("Smaato", mAdType);
        AdsATALog.i("#PROVIDER =SMAATO=(ImageInterstitial) AD AVAILABLE");
        if(interstitialAdsManager.isFirstAdLoad())
            interstitialAdsManager.notifyFirstInterstitialLoad("Smaato");
    }

    @Override
    public void onWillOpenLandingPage() {
        // Opening the landing page is reported as a click.
        interstitialAdsManager.notifyInterstitialClicked(mAdType, "Smaato");
    }

    /**
     * Empty, so this provider sends no started notification.
     */
    @Override
    public void onWillShow() {
    }

    @Override
    public void onWillClose() {
        interstitialAdsManager.notifyInterstitialClosed(mAdType, "Smaato");
    }
}
