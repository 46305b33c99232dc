package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;

import ru.mail.android.mytarget.ads.CustomParams;
import ru.mail.android.mytarget.nativeads.NativePromoAd;

/**
 * NativeAdProvider implementation of native ads using MyTarget SDK
 */
public final class MyTargetNativeAdProvider extends NativeAdProvider implements NativePromoAd.NativePromoAdListener {
    private NativePromoAd nativeAd;
    private String slotId;

    /**
     * Class lookup by name lets callers skip MyTarget when its SDK is not bundled.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("ru.mail.android.mytarget.nativeads.NativePromoAd");
            return true;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates a new NativeAdProvider instance
     * @param activity
     * @param providerId
     * @param provider
     * @param nativeAdsManager
     * @param onAdLoadListener
     */
    protected MyTargetNativeAdProvider(Activity activity, Integer providerId, AdProviderDTO provider, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(activity, providerId, provider, nativeAdsManager, onAdLoadListener);

        // Provider parameters initialization
        slotId = provider.getProviderNativeAppId();
        // Do we have a slot ID?
        if (slotId == null || slotId.length() == 0) {
            // The slot ID comes from the SLOT_ID credential. When it is empty, failure is reported
            // at once from the constructor.
            this.onAdLoadListener.onLoadAdFailed("MyTarget native load fail. SLOT_ID is empty");
        }
    }

    /**
     * Loads ad to be displayed later.
     */
    @Override
    public void loadAd() {

        // A non-null nativeAd marks a request in flight, so a second call while loading does
        // nothing.
        if (nativeAd == null && slotId != null && slotId.length() > 0) {
            CustomParams params = new CustomParams();
            AdToAppContext adToAppContext = nativeAdsManager.getAdToAppContext();

            String age = adToAppContext.getTargetingParam("age");
            // Only the exact strings "male" and "female" set a gender. Any other value, including
            // a different case, leaves it unset.
            String gender = adToAppContext.getTargetingParam("gender");

            if (age != null) {
                // A non-numeric age throws NumberFormatException here.
                params.setAge(Integer.parseInt(age));
            }
            // Gender codes: 1 - male, 2 - female
            if (gender != null && gender.equals("male"))
                params.setGender(1);
            else if (gender != null && gender.equals("female"))
                params.setGender(2);

            // The slot ID must parse as an int.
            nativeAd = new NativePromoAd(Integer.parseInt(slotId), activity, params);
            nativeAd.setListener(this);
            nativeAd.load();
        }
    }

    /**
     * Set MyTargetNativeAd ad and calls load success on the NativeAdProvider instance
     * @param ad
     */
    @Override
    public void onLoad(NativePromoAd ad) {
        // Creating our native ad
        MyTargetNativeAd adToAppAd = new MyTargetNativeAd(activity, ad);
        // The listener runs while nativeAd is still set, so a loadAd call made from inside it is
        // ignored.
        onAdLoadListener.onLoadAdSuccess(adToAppAd);
        // The listener is detached before the field is cleared. Swapping these two lines would
        // dereference null.
        nativeAd.setListener(null);
        nativeAd = null;
    }

    /**
     * Handle ad load failure and calls load failure on the NativeAdProvider instance
     * @param reason
     * @param ad
     */
    @Override
    public void onNoAd(String reason, NativePromoAd ad) {
        String message = "MyTarget: " + reason;
        onAdLoadListener.onLoadAdFailed(message);

        // Here the listener stays attached, unlike in onLoad.
        nativeAd = null;
    }

    /**
     * MyTarget's native ad click handler
     * @param ad
     */
    @Override
    public void onClick(NativePromoAd ad) {
    }

}
