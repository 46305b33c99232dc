/*
 * Wraps the AppLovin interstitial dialog as one provider for InterstitialAdsManager, with this
 * object serving as its load, display and click listener. initializeProviderSDK runs on the UI
 * thread and starts the SDK for the activity. It copies the manager's targeting values into the
 * SDK and creates the dialog. Each received ad is classed as "video" or "image" and accepted only
 * if it fits the manager's requested type; a mismatch counts as a failure. Any failure moves the
 * state to FAILED and tells the manager to start the next provider. Show, hide and click events
 * are forwarded to the manager under this provider's name.
 */
package com.galnelix.interstitialads;

import android.app.Activity;
import android.location.Location;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.TargetingParam;
import com.galnelix.logger.AdsATALog;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;

public final class ProviderAppLovin implements InterstitialProvider, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

    /**
     * Looks the AppLovin SDK class up by reflection, so the manager can skip this provider when
     * that SDK is absent.
     */
    static boolean isProviderInstalled () {
        try {
            Class.forName("com.applovin.sdk.AppLovinSdk");
        } catch (ClassNotFoundException e) {
            return  false;
        }
        return true;
    }


    private AppLovinInterstitialAdDialog mInterstitialAd;
    /**
     * Weak so a finished activity can be collected; isAvailable also needs it to still be alive.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Starts as "video" but is overwritten by adReceived with the type of each ad that arrives.
     */
    private String mAdType = "video";
    private int initializationState;
    private InterstitialAdsManager interstitialAdsManager;

    protected ProviderAppLovin(InterstitialAdsManager interstitialAdsManager) {
        this.initializationState = InitializationState.NOT_STARTED;
        this.mActivity = new WeakReference<>(null);
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String... args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // The SDK is started and the dialog built only when the held activity was
                    // collected, changed, or no dialog exists yet.
                    if (cActivity == null || !cActivity.equals(activity) || mInterstitialAd == null) {
                        mActivity = new WeakReference<>(activity);
                        AppLovinSdk.initializeSdk(activity);
                        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);

                        AdToAppContext adToAppContext = ProviderAppLovin.this.interstitialAdsManager.getAdToAppContext();

                        String lat = adToAppContext.getTargetingParam("latitude");
                        String lon = adToAppContext.getTargetingParam("longitude");
                        String bd = adToAppContext.getTargetingParam("birthday");
                        String kw = adToAppContext.getTargetingParam("keywords");
                        String interests = adToAppContext.getTargetingParam("interests");
                        String gender = adToAppContext.getTargetingParam("gender");

                        Location location = TargetingParam.getLocation(lat, lon);
                        if (location != null) { sdk.getTargetingData().setLocation(location);}
                        // Keywords and interests are comma-separated lists; "sports,news" becomes
                        // two entries.
                        if (kw != null) sdk.getTargetingData().setKeywords(kw.split(","));
                        if (interests != null) sdk.getTargetingData().setInterests(interests.split(","));
                        if (bd != null) {
                            // The birthday is expected as three dot-separated parts with the year
                            // last: "24.05.1990" splits into three parts and sets birth year 1990.
                            // Any other shape sets no year.
                            String[] el = bd.split("\\.");
                            if (el.length == 3) {
                                try {
                                    sdk.getTargetingData().setBirthYear(Integer.parseInt(el[2]));
                                } catch (NumberFormatException e) {
                                    // malformed birth year is left out of the targeting
                                }
                            }
                        }

                        // Only the exact lowercase "male" or "female" sets a gender, mapped to 'm'
                        // or 'f'.
                        if (gender != null && gender.equals("male")) {
                            sdk.getTargetingData().setGender('m');
                        } else if (gender != null && gender.equals("female")) {
                            sdk.getTargetingData().setGender('f');
                        }

                        mInterstitialAd = AppLovinInterstitialAd.create(sdk, activity);
                        mInterstitialAd.setAdLoadListener(ProviderAppLovin.this);
                        mInterstitialAd.setAdDisplayListener(ProviderAppLovin.this);
                        mInterstitialAd.setAdClickListener(ProviderAppLovin.this);

                        AdsATALog.i("#PROVIDER =APPLOVIN=(Interstitial) INSTANTIATED");

                        // Only the first setup moves NOT_STARTED to STARTED.
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("Applovin", activity);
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
        Activity cActivity = mActivity.get();
        // Readiness is checked against the held activity, so a collected activity makes the ad
        // unavailable even after LOADED.
        return (initializationState == InitializationState.LOADED && mInterstitialAd != null && cActivity != null && AppLovinInterstitialAd.isAdReadyToDisplay(cActivity));
    }

    @Override
    public int getInitializationState() { return initializationState;  }

    @Override
    public void showAd() {
        // Skips the call while the dialog is already on screen, so a second showAd during display
        // does nothing.
        if (mInterstitialAd == null || mInterstitialAd.isShowing()) return;
        mInterstitialAd.show();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, final Activity activity) {
        if (mInterstitialAd == null) return;

        switch (action) {
            case DESTROY:
                break;
            case PAUSE:
                break;
            case RESUME:
                // RESUME reruns setup without arguments, since this provider reads none; DESTROY
                // and PAUSE do nothing.
                initializeProviderSDK(activity);
                break;
        }
    }

    @Override
    public String getAdType() { return mAdType; }

    @Override
    public void setAdType(String adType) {
        mAdType = adType;
    }

    //AppLovinAdLoadListener
    @Override
    public void adReceived(AppLovinAd ad) {
        // Incentivized ads count as "video" and every other type as "image".
        mAdType = (ad.getType().equals(AppLovinAdType.INCENTIVIZED)) ? "video" : "image";

        String iAdType = interstitialAdsManager.getAdType();
        // A manager type of "interstitial" accepts either kind; otherwise the types must match.
        // For example, a manager asking for "video" that receives a non-incentivized ad ("image")
        // goes to the failure branch.
        if (iAdType.equals("interstitial") || iAdType.equals(mAdType)) {
            initializationState = InitializationState.LOADED;
            interstitialAdsManager.providerLoadedSuccess("Applovin", mAdType);

            AdsATALog.i(String.format("#PROVIDER =APPLOVIN=(%sInterstitial) AD AVAILABLE", mAdType));

            if (interstitialAdsManager.isFirstAdLoad()) {
                interstitialAdsManager.notifyFirstInterstitialLoad("Applovin");
            }
        } else {
            // The guard stops the manager from being asked for the next provider again while the
            // state is already FAILED.
            if (initializationState != InitializationState.FAILED) {
                initializationState = InitializationState.FAILED;
                interstitialAdsManager.startInitializationNextProvider();
            }
            AdsATALog.i(String.format("#PROVIDER =APPLOVIN=(%sInterstitial) AD TYPE DOES NOT MATCH.", iAdType));
        }
    }

    @Override
    public void failedToReceiveAd(int code) {
        if (initializationState != InitializationState.FAILED) {
            initializationState = InitializationState.FAILED;
            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i(String.format("#PROVIDER =APPLOVIN=(%sInterstitial) AD UNAVAILABLE (code:%d).", mAdType, code));
    }

    //AppLovinAdDisplayListener
    @Override
    public void adDisplayed(AppLovinAd ad) {
        // mAdType here is the type of the last received ad, so the manager gets the real kind that
        // is being shown.
        interstitialAdsManager.notifyInterstitialStarted(mAdType, "Applovin");
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        interstitialAdsManager.notifyInterstitialClosed(mAdType, "Applovin");
    }

    //AppLovinAdClickListener
    @Override
    public void adClicked(AppLovinAd ad) {
        interstitialAdsManager.notifyInterstitialClicked(mAdType, "Applovin");
    }
}
