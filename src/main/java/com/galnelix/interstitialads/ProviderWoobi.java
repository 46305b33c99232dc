/*
 * Adapts the Woobi SDK's popup ad to the InterstitialProvider contract, listening both for SDK
 * events and for cache readiness. Initialization on the UI thread builds a WoobiPopupAd for the
 * app id, maps mAdType to a Woobi ad type, applies age and gender targeting and then calls
 * Woobi.init. onInitialized sets the app id and calls get on the popup, and onReady marks the
 * provider LOADED and ready. After each popup closes, readiness is cleared and get is called
 * again, so isAvailable tracks whether a fresh ad is cached. Any SDK error or setup exception
 * marks the provider FAILED and starts the next provider once.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.Utilities;
import com.galnelix.logger.AdsATALog;
import com.woobi.Woobi;
import com.woobi.WoobiError;
import com.woobi.WoobiEventListener;
import com.woobi.WoobiPopupAd;
import com.woobi.model.WoobiAdType;
import com.woobi.model.WoobiCacheListener;

import java.lang.ref.WeakReference;

public class ProviderWoobi implements InterstitialProvider, WoobiEventListener, WoobiCacheListener {

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.woobi.Woobi");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // 0 = not started, 1 = instantiated, 2 = failed, 3 = ad loaded
    private int initializationState = InitializationState.NOT_STARTED;
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    private String mAppId;
    private String mAdType = "image";
    private InterstitialAdsManager interstitialAdsManager;
    private WoobiPopupAd wpa;
    /**
     * Set only by onReady and cleared on each new popup and each popup close; showAd and
     * isAvailable both require it.
     */
    private Boolean isWoobiAdReady = false;

    protected ProviderWoobi(InterstitialAdsManager interstitialAdsManager) {
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public void showAd() {
        if(wpa != null && isWoobiAdReady)
            wpa.show();
    }

    @Override
    public boolean isAvailable() {
        return initializationState == InitializationState.LOADED && wpa != null && isWoobiAdReady;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String... params) {
        // params[0] is the Woobi app id, used both for the popup and for Woobi.init.
        mAppId = params[0];

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity cActivity = mActivity.get();
                    // A new popup is built when the weakly held activity was collected, a
                    // different activity is passed, or no popup exists; the same live activity
                    // keeps the current popup.
                    if (cActivity == null || !cActivity.equals(activity) || wpa == null) {
                        mActivity = new WeakReference<Activity>(activity);

                        // A new popup starts unready so a flag left from the previous popup cannot
                        // make it look available.
                        isWoobiAdReady = false;

                        wpa = Woobi.getWoobiPopupAd(activity, mAppId, false);
                        // "video" maps to VIDEO, "image" (the initial value) to APP_INSTALL, and
                        // any other string to AUTO_SELECT; mAdType is read only here, so setAdType
                        // affects the popup only if called before it is built.
                        switch (mAdType) {
                            case "video":
                                wpa.setWoobiAdType(WoobiAdType.VIDEO);
                                break;
                            case "image":
                                wpa.setWoobiAdType(WoobiAdType.APP_INSTALL);
                                break;
                            default:
                                wpa.setWoobiAdType(WoobiAdType.AUTO_SELECT);
                                break;
                        }
                        wpa.setWoobiCacheListener(ProviderWoobi.this);
                        AdToAppContext adToAppContext = interstitialAdsManager.getAdToAppContext();
                        String age = adToAppContext.getTargetingParam("age");
                        String gender = adToAppContext.getTargetingParam("gender");

                        // Age is passed only when Utilities.tryParseInt accepts the string, and is
                        // then converted with Integer.parseInt; gender goes through unchanged.
                        if(age != null && Utilities.tryParseInt(age))
                            wpa.setUserAge(Integer.parseInt(age));
                        if(gender != null)
                            wpa.setUserGender(gender);

                        // Woobi.init comes after the popup is configured because its onInitialized
                        // callback uses wpa to set the app id and call get.
                        Woobi.init(activity, mAppId, ProviderWoobi.this);

                        AdsATALog.i("#PROVIDER =WOOBI=(Interstitial) INSTANTIATED");
                        if (initializationState == InitializationState.NOT_STARTED) {
                            initializationState = InitializationState.STARTED;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    interstitialAdsManager.initializeProviderCrash("Woobi", activity);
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
    public void onInitialized() {
        AdsATALog.i("#PROVIDER =WOOBI=(Interstitial) AD ONINITIALIZED");

        // wpa is null only if setup failed before creating it, in which case nothing is requested.
        if(wpa != null) {
            wpa.setAppId(mAppId);
            wpa.get();
        }
    }

    @Override
    public void onError(WoobiError woobiError) {
        // The FAILED guard, shared with initialization, keeps the handoff to the next provider to
        // a single call.
        if (initializationState != InitializationState.FAILED) {
            initializationState = InitializationState.FAILED;

            interstitialAdsManager.startInitializationNextProvider();
        }
        AdsATALog.i(String.format("#PROVIDER =WOOBI=(Interstitial) AD UNAVAILABLE. Error: %s", woobiError.toString()));
    }

    @Override
    public void onShowOffers() {

    }

    @Override
    public void onCloseOffers() {

    }

    @Override
    public void onShowPopup() {
        interstitialAdsManager.notifyInterstitialStarted(mAdType, "Woobi");
    }

    @Override
    public void onClosePopup() {
        interstitialAdsManager.notifyInterstitialClosed(mAdType, "Woobi");
        // The shown ad is used up: readiness waits for the onReady of a newly requested one.
        isWoobiAdReady = false;
        if (wpa != null) {
            wpa.get();
        }
    }

    @Override
    public void onShowWoobProDialog() {

    }

    @Override
    public void onCloseWoobProDialog() {

    }

    @Override
    public void onReady() {
        // Every ready event moves the state to LOADED, even from FAILED, and sends
        // providerLoadedSuccess again, including after a close-triggered reload.
        isWoobiAdReady = true;

        initializationState = InitializationState.LOADED;
        interstitialAdsManager.providerLoadedSuccess("Woobi", mAdType);
        AdsATALog.i("#PROVIDER =WOOBI=(Interstitial) AD AVAILABLE");

        // notifyFirstInterstitialLoad goes out only while the manager still reports a first load.
        if (interstitialAdsManager.isFirstAdLoad()) {
            interstitialAdsManager.notifyFirstInterstitialLoad("Woobi");
        }
    }
}
