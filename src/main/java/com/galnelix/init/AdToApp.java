/*
 * Serves as the static entry point for the ads library, with one lazily created instance that
 * holds a shared context and an ad-type initializer. Callers first pass an activity, SDK key and
 * bit mask to initializeSDK, which stores the key and context and starts initialization for each
 * format whose bit is set. Later calls show interstitial or rewarded ads, check availability or
 * load native ads by handing off to the managers the shared context returns, and the show and
 * check work runs on the activity's UI thread. The lifecycle methods forward pause, resume and
 * destroy to each initialized interstitial-style manager, and a static test flag swaps real ads
 * for test displays.
 */
package com.galnelix.init;

import android.app.Activity;
import android.content.Context;

import com.galnelix.adbanner.AdToAppBanner;
import com.galnelix.adbanner.BannerAdsManager;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.Utilities;
import com.galnelix.interstitialads.InterstitialAdTest;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.interstitialads.InterstitialListener;
import com.galnelix.interstitialads.rewarded.RewardedAdValues;
import com.galnelix.logger.AdsATALog;
import com.galnelix.nativeads.AdToAppNative;
import com.galnelix.nativeads.OnNativeAdsAvailabilityListener;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class AdToApp implements AdType {

    public static final String VERSION = "4.3.0";

    /**
     * Bit flags combined with OR into the mask for initializeSDK and disableAdNetwork; each flag
     * maps to one format name, e.g. MASK_IMAGE | MASK_BANNER (0x21) selects "image" and "banner".
     */
    public static final int MASK_IMAGE = 0x00000001;
    public static final int MASK_VIDEO = 0x00000002;
    public static final int MASK_INTERSTITIAL = 0x00000004;
    public static final int MASK_REWARDED = 0x00000008;
    public static final int MASK_NATIVE = 0x00000010;
    public static final int MASK_BANNER = 0x00000020;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AdToApp adToAppInstance;
    private AdToAppContext adToAppContext;
    private AdTypeInitializer adTypeInitializer;

    /**
     * Static and process-wide, and read at show time rather than at initialization, so it can be
     * switched at any point.
     */
    private static Boolean isTestModeEnabled = false;

    /**
     * Get AdToAppContext for Add manager.
     *
     * @param  bannerAdsManager the BannerAdsManager.
     * @param  activity an Activity.
     * @return AdToAppContext.
     */
    public static AdToAppContext getAdToAppContextForBanner(BannerAdsManager bannerAdsManager, Activity activity) {
        // Only the manager is checked; the activity then becomes the shared context's current
        // context for every later caller, not just this banner.
        if (bannerAdsManager == null) {
            throw new IllegalArgumentException("BannerAdsManager can't be null");
        }
        AdToAppContext adToAppContext = AdToApp.getInstance().getAdToAppContext();
        adToAppContext.setContext(activity);
        return adToAppContext;
    }

    /**
     * Double-checked locking: the unsynchronized read covers the common case, and the second read
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    private static AdToApp getInstance() {
        AdToApp result = adToAppInstance;
        if (result == null) {
            synchronized (AdToApp.class) {
                result = adToAppInstance;
                if (result == null) {
                    adToAppInstance = result = new AdToApp();
                }
            }
        }
        return result;
    }

    /**
     * Both collaborators receive this instance, so they reach the same shared context.
     */
    private AdToApp() {
        adToAppContext = new AdToAppContext(this);
        adTypeInitializer = new AdTypeInitializer(this);
    }

    public AdToAppContext getAdToAppContext() {
        return adToAppContext;
    }

    /**
     * Each set bit starts a separate initialization for its format name, in the fixed order image,
     * video, interstitial, reward, native, banner; a mask of 0 only stores the key and activity.
     * Key and context are stored first because the initializer reads both from the shared context.
     */
    public static void initializeSDK(Activity activity, String sdkKey, int adTypeMask) {
        AdToApp.getInstance().getAdToAppContext().setSdkKey(sdkKey);
        AdToApp.getInstance().getAdToAppContext().setContext(activity);
        if ((adTypeMask & MASK_IMAGE) == MASK_IMAGE) {
            AdToApp.getInstance().adTypeInitializer.initializeSDK(activity, "image");
        }
        if ((adTypeMask & MASK_VIDEO) == MASK_VIDEO) {
            AdToApp.getInstance().adTypeInitializer.initializeSDK(activity, "video");
        }
        if ((adTypeMask & MASK_INTERSTITIAL) == MASK_INTERSTITIAL) {
            AdToApp.getInstance().adTypeInitializer.initializeSDK(activity, "interstitial");
        }
        if ((adTypeMask & MASK_REWARDED) == MASK_REWARDED) {
            AdToApp.getInstance().adTypeInitializer.initializeSDK(activity, "reward");
        }
        if ((adTypeMask & MASK_NATIVE) == MASK_NATIVE) {
            AdToApp.getInstance().adTypeInitializer.initializeSDK(activity, "native");
        }
        if ((adTypeMask & MASK_BANNER) == MASK_BANNER) {
            AdToApp.getInstance().adTypeInitializer.initializeSDK(activity, "banner");
        }
    }

    public static void setTargetingParam(String key, String value) {
        AdToApp.getInstance().getAdToAppContext().setTargetingParam(key, value);
    }

    public static void setLogging(boolean value)
    {
        AdsATALog.logEnabled = value;
    }

    /**
     * True once any static call has created the instance, not once a server configuration has
     * arrived; e.g. setTargetingParam alone already makes this true.
     */
    public static boolean isSDKInitialized() {
        return adToAppInstance != null;
    }

    public static boolean isLoggingEnabled() {
        return AdsATALog.logEnabled;
    }

    /**
     * Disables every given provider for every format whose bit is set; an empty provider list does
     * nothing. E.g. MASK_IMAGE | MASK_VIDEO with two names makes four disableProvider calls.
     */
    public static void disableAdNetwork(int adType, String... provider) {
        for (String name : provider) {
            if ((adType & MASK_IMAGE) == MASK_IMAGE) {
                AdToApp.getInstance().getAdToAppContext().disableProvider("image", name);
            }
            if ((adType & MASK_VIDEO) == MASK_VIDEO) {
                AdToApp.getInstance().getAdToAppContext().disableProvider("video", name);
            }
            if ((adType & MASK_INTERSTITIAL) == MASK_INTERSTITIAL) {
                AdToApp.getInstance().getAdToAppContext().disableProvider("interstitial", name);
            }
            if ((adType & MASK_REWARDED) == MASK_REWARDED) {
                AdToApp.getInstance().getAdToAppContext().disableProvider("reward", name);
            }
            if ((adType & MASK_NATIVE) == MASK_NATIVE) {
                AdToApp.getInstance().getAdToAppContext().disableProvider("native", name);
            }
            if ((adType & MASK_BANNER) == MASK_BANNER) {
                AdToApp.getInstance().getAdToAppContext().disableProvider("banner", name);
            }
        }
    }

    /**
     * Does nothing when the network check fails. Otherwise the choice runs on the activity's UI
     * thread: test mode shows a test ad, "reward" goes to the rewarded manager, "image" and
     * "video" go to their own managers only when those are initialized, and every other case,
     * including an uninitialized image or video manager, falls back to the interstitial manager
     * with the same type string.
     */
    public static void showInterstitialAd(final String adType) {
        Context context = AdToApp.getInstance().getAdToAppContext().getContext();
        boolean isConnected = Utilities.isNetworkConnected(context);
        if (isConnected) {
            final AdToAppContext adToAppContext = AdToApp.getInstance().getAdToAppContext();
            adToAppContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AdToApp.isTestModeEnabled()) {
                        AdToApp.displayTestAd(AdToApp.getInstance().getAdToAppContext().getActivity(), adType);
                        return;
                    }

                    if (adType.equals("reward")) {
                        adToAppContext.getRewardedAdsManager().showRewarded();
                    } else if (adType.equals("image") && adToAppContext.getImageAdsManager().isInitialized()) {
                        adToAppContext.getImageAdsManager().showInterstitial(adType);
                    } else if (adType.equals("video") && adToAppContext.getVideoAdsManager().isInitialized()) {
                        adToAppContext.getVideoAdsManager().showInterstitial(adType);
                    } else {
                        adToAppContext.getInterstitialAdsManager().showInterstitial(adType);
                    }
                }
            });
        }
    }

    /**
     * Untyped variant: after the lifecycle sync check, an initialized interstitial manager takes
     * precedence; otherwise the image and video managers are weighed against each other.
     */
    public static void showInterstitialAd() {
        Utilities.checkActivityLifeCycleSync();
        Context context = AdToApp.getInstance().getAdToAppContext().getContext();
        boolean isConnected = Utilities.isNetworkConnected(context);
        if (isConnected) {
            final AdToAppContext adToAppContext = AdToApp.getInstance().getAdToAppContext();
            adToAppContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AdToApp.isTestModeEnabled()) {
                        // In test mode this variant always shows the image test ad.
                        AdToApp.displayTestAd(AdToApp.getInstance().getAdToAppContext().getActivity(), "image");
                        return;
                    }
                    if (adToAppContext.getInterstitialAdsManager().isInitialized()) {
                        adToAppContext.getInterstitialAdsManager().showInterstitial();
                    } else {
                        InterstitialAdsManager imageAdsManager = adToAppContext.getImageAdsManager();
                        InterstitialAdsManager videoAdsManager = adToAppContext.getVideoAdsManager();
                        int imageWeight = imageAdsManager.getHighestAvailableWeight();
                        int videoWeight = videoAdsManager.getHighestAvailableWeight();
                        boolean isConfigImageAvailable = imageAdsManager.isInitialized();
                        boolean isConfigVideoAvailable = videoAdsManager.isInitialized();
                        boolean isBothTypesAvailable = isConfigImageAvailable && isConfigVideoAvailable;
                        // && binds tighter than ||, so image wins when both are initialized and
                        // image has the strictly higher weight, or when only image is initialized.
                        // E.g. image 7 and video 3 picks image; equal weights of 5 pick video.
                        if (isBothTypesAvailable && imageWeight > videoWeight || isConfigImageAvailable && !isConfigVideoAvailable) {
                            imageAdsManager.showInterstitial("image");
                        } else if (isConfigVideoAvailable) {
                            videoAdsManager.showInterstitial("video");
                        } else {
                            // Reached only when neither the image nor the video manager is
                            // initialized.
                            adToAppContext.getInterstitialAdsManager().showInterstitial();
                        }
                    }
                }
            });
        }
    }
	public static void loadNativeAd(Activity activity, AdToAppNative.AdLoadListener adLoadListener) {
        AdToApp.getInstance().getAdToAppContext().getNativeAdsManager().loadAd(activity, adLoadListener);
    }

    /**
     * Queues the check on the UI thread and blocks the caller in get() until it has run, so the
     * answer comes from the same thread the show methods use. Type names other than those tested
     * below return false.
     */
    public static boolean isAvailableAd(final String adType) {
        final AdToAppContext adToAppContext = AdToApp.getInstance().getAdToAppContext();
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // "reward" is answered by the rewarded manager alone, whatever the other managers'
                // state.
                if (adType.equals("reward")) {
                    return adToAppContext.getRewardedAdsManager().isAvailable();
                } else {
                    // "interstitial" falls back to the video/image managers when the interstitial manager isn't initialized
                    if ((adType.equals("video") ||
                            adType.equals("interstitial") && !adToAppContext.getInterstitialAdsManager().isInitialized())
                            && adToAppContext.getVideoAdsManager().isInitialized()) {
                        return adToAppContext.getVideoAdsManager().isAvailable(adType);
                    } else if ((adType.equals("image") ||
                            adType.equals("interstitial") && !adToAppContext.getInterstitialAdsManager().isInitialized())
                            && adToAppContext.getImageAdsManager().isInitialized()) {
                        return adToAppContext.getImageAdsManager().isAvailable(adType);
                    }
                    else if (adType.equals("interstitial") || adType.equals("video") || adType.equals("image")) {
                        return adToAppContext.getInterstitialAdsManager().isAvailable(adType);
                    } else if (adType.equals("banner")) {
                        return AdToAppBanner.isBannerAvailable();
                    } else if (adType.equals("native")) {
                        // Native availability means only that the native manager is initialized,
                        // not that an ad is loaded.
                        return adToAppContext.getNativeAdsManager().isInitialized();
                    } else {
                        return false;
                    }
                }
            }
        });

        adToAppContext.getActivity().runOnUiThread(futureResult);

        // Stays false when the wait is interrupted or the check throws, so failures read as no ad
        // available.
        boolean result = false;
        try {
            result = futureResult.get();
        } catch(InterruptedException e) {
            e.printStackTrace();
        } catch(ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        AdToApp.getInstance().getAdToAppContext().setInterstitialListener(listener);
    }

    public static void setNativeAdsAvailabilityListener(OnNativeAdsAvailabilityListener listener) {
        AdToApp.getInstance().getAdToAppContext().setOnNativeAdsAvailabilityListener(listener);
    }

    /**
     * Set test ad mode.
     *
     * @param testMode boolean.
     *
     */
    public static void setTestMode(Boolean testMode) {
        AdToApp.isTestModeEnabled = testMode;
    }

    public static boolean isTestModeEnabled() {
        return AdToApp.isTestModeEnabled;
    }

    /**
     * Only "image", "video" and "reward" show anything; any other type does nothing. The test
     * display receives the shared waterfall and moderation flags, which reflect the latest
     * configuration request.
     */
    private static void displayTestAd(Activity activity, String type) {
        boolean isWaterFallInitialized = AdToApp.getInstance().getAdToAppContext().isWaterFallInitialized();
        boolean isModerated = AdToApp.getInstance().getAdToAppContext().isModerated();

        if (type.equals("image")) {
            InterstitialAdTest.displayTestImage(activity, isWaterFallInitialized, isModerated);
        }
        if (type.equals("video")) {
            InterstitialAdTest.displayTestVideo(activity, isWaterFallInitialized, isModerated);
        }
        if (type.equals("reward")) {
            InterstitialAdTest.displayTestRewarded(activity, isWaterFallInitialized, isModerated);
        }
    }

    /**
     * Forwarded only to the interstitial, image, video and rewarded managers; native and banner
     * managers are not notified here.
     */
    public static void onPause(Activity activity) {
        AdToApp.getInstance().updateProvidersSDK(ProviderUpdateAction.PAUSE, activity);
    }

    /**
     * Resume first makes this activity the shared context, so later show calls and availability
     * checks use the resumed activity.
     */
    public static void onResume(Activity activity) {
        Utilities.onResume();
        AdToApp.getInstance().getAdToAppContext().setContext(activity);
        AdToApp.getInstance().updateProvidersSDK(ProviderUpdateAction.RESUME, activity);
    }

    public static void onDestroy(Activity activity) {
        AdToApp.getInstance().updateProvidersSDK(ProviderUpdateAction.DESTROY, activity);
    }

    public static RewardedAdValues getRewardedAdValues() {
        return AdToApp.getInstance().getAdToAppContext().getRewardedAdsManager().getRewardedAdValues();
    }

    /**
     * Each manager is updated only if initialized, in the order interstitial, image, video,
     * rewarded.
     */
    private void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        AdsATALog.i("AdToAppSDK: Activity.updateProvidersSDK(" + action + ")");

        if (getAdToAppContext().getInterstitialAdsManager().isInitialized()) {
            getAdToAppContext().getInterstitialAdsManager().updateProvidersSDK(action, activity);
        }

        if (getAdToAppContext().getImageAdsManager().isInitialized()) {
            getAdToAppContext().getImageAdsManager().updateProvidersSDK(action, activity);
        }

        if (getAdToAppContext().getVideoAdsManager().isInitialized()) {
            getAdToAppContext().getVideoAdsManager().updateProvidersSDK(action, activity);
        }

        if (getAdToAppContext().getRewardedAdsManager().isInitialized()) {
            getAdToAppContext().getRewardedAdsManager().updateProvidersSDK(action, activity);
        }
    }
}
