/*
 * Loads one native ad from the Smaato SDK and reports the result to the OnAdLoadListener it was
 * built with. The constructor reads the publisher and ad-space ids and reports failure at once if
 * either is empty. In that case loadAd does nothing, so the listener is not called a second time.
 * A valid loadAd sets up a fresh SDK NativeAd with the ids and any targeting values from the
 * context, then starts an asynchronous load. onAdResponse or onError then reports the outcome and
 * drops the SDK object.
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.internal.nativead.BannerNativeAd;
import com.smaato.soma.internal.requests.settings.UserSettings;

/**
 * Subclass of {@link NativeAdProvider}. Implement Smaato specific logic.
 * Smaato is RTB provider.
 * {@link com.smaato.soma.nativead.NativeAd.NativeAdListener onAdResponse(BannerNativeAd bannerNativeAd)} is used as complete load adToApp ad event.
 */
public final class SmaatoNativeAdProvider extends NativeAdProvider implements com.smaato.soma.nativead.NativeAd.NativeAdListener {

    private com.smaato.soma.nativead.NativeAd nativeAd;
    private String publisherId;
    private String spaceId;

    /**
     * Static presence check invoked by the selector; true only when the Smaato NativeAd class can
     * be loaded.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.smaato.soma.nativead.NativeAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    protected SmaatoNativeAdProvider(Activity activity, Integer providerId, AdProviderDTO adProviderDTO, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(activity, providerId, adProviderDTO, nativeAdsManager, onAdLoadListener);
        // The publisher id comes from the app id field and the space id from the app key field.
        publisherId = adProviderDTO.getProviderNativeAppId();
        spaceId = adProviderDTO.getProviderNativeAppKey();
        if (publisherId == null || publisherId.length() == 0 || spaceId == null || spaceId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("Smaato native load fail. PUBLISHER_ID or SPACE_ID is empty");
        }
    }

    @Override
    public void loadAd() {
        if (publisherId != null && publisherId.length() > 0 && spaceId != null && spaceId.length() > 0) {
            nativeAd = new com.smaato.soma.nativead.NativeAd(activity);
            // Both ids must be decimal numbers; otherwise Long.parseLong throws
            // NumberFormatException, which loadAd does not catch.
            nativeAd.getAdSettings().setPublisherId(Long.parseLong(publisherId));
            nativeAd.getAdSettings().setAdspaceId(Long.parseLong(spaceId));

            AdToAppContext adToAppContext = nativeAdsManager.getAdToAppContext();
            String ageStr = adToAppContext.getTargetingParam("age");
            String interestsStr = adToAppContext.getTargetingParam("interests");
            String gender = adToAppContext.getTargetingParam("gender");
            String latitude = adToAppContext.getTargetingParam("latitude");
            String longitude = adToAppContext.getTargetingParam("longitude");

            // Each targeting value is applied only when present; age must parse as an int and the
            // coordinates as doubles, or the same kind of exception escapes.
            if (ageStr != null) {
                nativeAd.getUserSettings().setAge(Integer.parseInt(ageStr));
            }
            if (latitude != null) {
                nativeAd.getUserSettings().setLatitude(Double.parseDouble(latitude));
            }
            if (longitude != null) {
                nativeAd.getUserSettings().setLongitude(Double.parseDouble(longitude));
            }
            // Only the exact lowercase strings male and female match; any other value leaves the
            // gender setting untouched.
            if (gender != null && gender.equals("male")) {
                nativeAd.getUserSettings().setUserGender(UserSettings.Gender.MALE);
            } else if (gender != null && gender.equals("female")) {
                nativeAd.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
            }
            if (interestsStr != null) {
                nativeAd.getUserSettings().setSearchQuery(interestsStr);
            }
            // This provider is passed as the listener, so the result arrives at onAdResponse or
            // onError.
            nativeAd.asyncLoadPlainNativeAd(
                    true,
                    true,
                    true,
                    true,
                    this
            );
        }
    }

    @Override
    public void onAdResponse(BannerNativeAd bannerNativeAd) {
        SmaatoNativeAd ad = new SmaatoNativeAd(activity, bannerNativeAd);
        onAdLoadListener.onLoadAdSuccess(ad);
        // Releases the SDK object once its result is delivered; loadAd builds a new one on every
        // call.
        nativeAd = null;
    }

    @Override
    public void onError(ErrorCode errorCode, String message) {
        String error = "Smaato: " + message;
        // An SDK message such as timeout becomes "Smaato: timeout"; only the no-ad code is
        // replaced by the plain text No Fill.
        if (errorCode == ErrorCode.NO_AD_AVAILABLE) {
            error = "No Fill";
        }
        onAdLoadListener.onLoadAdFailed(error);
        nativeAd = null;
    }

    @Override
    public boolean isRTB() {
        return true;
    }
}
