/*
 * Adapts the MyTarget InterstitialAd as an image interstitial provider for InterstitialAdsManager.
 * initializeProviderSDK takes the slot ID. On the UI thread it destroys any previous ad, builds a
 * new one with age and gender targeting from the manager's context, and loads it unless one is
 * available. onLoad marks the provider LOADED, and onNoAd marks it FAILED and starts the next
 * provider. showAd lowers the state to STARTED, so isAvailable stays false until another load
 * completes; a dismissal or a click starts that load, and DESTROY releases the ad object.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;

import java.lang.ref.WeakReference;

import ru.mail.android.mytarget.ads.CustomParams;
import ru.mail.android.mytarget.ads.InterstitialAd;

// Provedoor MyTarget (Image interstitial)
public final class ProviderMyTarget implements InterstitialProvider, InterstitialAd.InterstitialAdListener
{
    private InterstitialAdsManager interstitialAdsManager;
    private String mAdType = "image";
    private InterstitialAd mInterstitialAd;
    private String mSlotId;
    /**
     * The only readiness signal isAvailable uses, so it must be lowered whenever no unshown ad is
     * loaded.
     */
    private int initializationState = InitializationState.NOT_STARTED;
    /**
     * The activity the current ad was built for, held weakly; a cleared reference forces a
     * rebuild.
     */
    private WeakReference<Activity> mActivity =  new WeakReference<Activity>(null);

    /**
     * Reports whether the MyTarget SDK class can be loaded, so this provider can be skipped when
     * the library is absent.
     */
    static boolean isProviderInstalled()
    {
        try {
            Class.forName("ru.mail.android.mytarget.ads.InterstitialAd");
        }
        catch (ClassNotFoundException e){
            return false;
        }

        return true;
    }

    // Créer une instance
    protected ProviderMyTarget(InterstitialAdsManager interstitialAdsManager)
    {
        super();
        this.interstitialAdsManager = interstitialAdsManager;
    }


    /**
     * InterstitialProvider
     */

    @Override
    public void initializeProviderSDK(final Activity activity, final String... keys) {
        // Only keys[0] is used; an empty array throws here, before the UI-thread block and outside
        // its catch.
        this.mSlotId = keys[0];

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
                        // Releases the previous ad through the SDK before the field is replaced.
                        destroy();
                        CustomParams customParams = new CustomParams();
                        AdToAppContext adToAppContext=  interstitialAdsManager.getAdToAppContext();
                        String age = adToAppContext.getTargetingParam("age");
                        String gender = adToAppContext.getTargetingParam("gender");

                        // Age must parse as an integer; e.g. "abc" throws, and the catch marks the
                        // provider FAILED.
                        if(age != null)
                            customParams.setAge(Integer.parseInt(age));

                        // "male" maps to 1 and "female" to 2; any other value, including "Male",
                        // leaves gender unset.
                        if(gender != null && gender.equals("male"))
                            customParams.setGender(1);
                        else if(gender != null && gender.equals("female"))
                            customParams.setGender(2);

                        // A non-numeric slot ID throws here and fails over through the catch.
                        mInterstitialAd = new InterstitialAd(Integer.parseInt(mSlotId), activity, customParams);
                        mInterstitialAd.setListener(ProviderMyTarget.this);
                        AdsATALog.i(String.format("#PROVIDER =MYTARGET=(%sInterstitial) INSTANTIATED", mAdType));

                        // The new instance has no ad yet, so a loaded state goes back to 1.
                        if(initializationState != InitializationState.FAILED)
                            initializationState = InitializationState.STARTED;
                    }
                    // A fresh ad is never LOADED, so it always loads; a LOADED ad on the same
                    // activity makes no new request.
                    if (!isAvailable())
                        mInterstitialAd.load();
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("MyTarget", activity);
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
    public boolean isAvailable() {
        // No SDK readiness check is made; availability rests entirely on the state field.
        return(
                initializationState == InitializationState.LOADED &&
                        mInterstitialAd != null
        );
    }

    @Override
    public void showAd() {
        if(mInterstitialAd == null)
            return;

        mInterstitialAd.show();
        // The shown ad is used up; the provider is available again once the next one loads.
        initializationState = InitializationState.STARTED;
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, final Activity activity) {
        // Before the first build, both RESUME and DESTROY are ignored.
        if(mInterstitialAd == null)
            return;

        switch (action)
        {
            case RESUME:
                // On the same activity this only reloads when nothing is available; a different
                // activity gets a new ad.
                initializeProviderSDK(activity, mSlotId);
                break;

            case DESTROY:
                // After DESTROY the field is null, so showAd and updateProviderSDK return early
                // until initializeProviderSDK builds a new ad.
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
    public String getAdType() {
        return mAdType;
    }

    @Override
    public void setAdType(String type) {
        mAdType = type;
    }


    @Override
    public int getInitializationState() {
        return initializationState;
    }


    /**
     * InterstitialAdListener
     */

    @Override
    public void onClick(InterstitialAd ad) {
        // Reports the click, then starts loading the next ad on the current object.
        interstitialAdsManager.notifyInterstitialClicked("image", "MyTarget");
        mInterstitialAd.load();
    }

    @Override
    public void onDismiss(InterstitialAd ad) {
        // Reloads the dismissed ad object itself; onLoad then restores LOADED.
        interstitialAdsManager.notifyInterstitialClosed("image", "MyTarget");
        ad.load();
    }

    @Override
    public void onLoad(InterstitialAd ad) {
        // Sets LOADED even after an earlier FAILED, so a late load makes the provider available
        // again.
        initializationState = InitializationState.LOADED;
        interstitialAdsManager.providerLoadedSuccess("MyTarget", mAdType);
        AdsATALog.i(String.format("#PROVIDER =MYTARGET=(%sInterstitial) AD AVAILABLE", mAdType));

        if(interstitialAdsManager.isFirstAdLoad())
            interstitialAdsManager.notifyFirstInterstitialLoad("MyTarget");
    }

    @Override
    public void onNoAd(String error, InterstitialAd interstitialAd) {
        // Only the first failure starts the next provider; the SDK's error text goes to the log.
        if(initializationState != InitializationState.FAILED)
        {
            initializationState = InitializationState.FAILED;
            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i(String.format("#PROVIDER =MYTARGET=(%sImageInterstitial) AD UNAVAILABLE. Error: %s", mAdType, error));
    }

    @Override
    public void onVideoCompleted(InterstitialAd interstitialAd) {
    }
}
