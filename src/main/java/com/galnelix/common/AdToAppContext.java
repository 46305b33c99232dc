/*
 * Serves as the SDK's shared state: one manager per ad format, the listeners they report to, the
 * targeting parameters, the providers disabled per unit and the settings read from the app
 * manifest. Each manager receives this context when it is built, so it reads the Activity, keys
 * and flags from here later instead of holding copies. setContext must run before the Activity,
 * the plugin type or the applovin.sdk.key value are available, because the manifest meta-data is
 * read only there.
 */
package com.galnelix.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.interstitialads.InterstitialListener;
import com.galnelix.interstitialads.rewarded.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;
import com.galnelix.nativeads.NativeAdsManager;
import com.galnelix.nativeads.OnNativeAdsAvailabilityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdToAppContext {

    private Activity gContext;
    private String applovinSdkKey;
    private String adtoappSdkKey;
    private AdToAppSdkPlugin adtoappSdkPlugin;
    /**
     * This flag and isModerated are boxed Booleans whose getters unbox them, so passing null to
     * either setter makes the matching getter throw NullPointerException.
     */
    private Boolean isWaterFallInitialized = false;
    private Personagraph personagraph;

    private InterstitialAdsManager interstitialAdsManager;
    private InterstitialAdsManager imageAdsManager;
    private InterstitialAdsManager videoAdsManager;
    private RewardedAdsManager rewardedAdsManager;
    private NativeAdsManager nativeAdsManager;
    private String adId;

    private InterstitialListener interstitialListener;
    private OnNativeAdsAvailabilityListener onNativeAdsAvailabilityListener;

    private Map<String, String> targetingParams;

    /**
     * Maps a unit id to the provider names switched off for that unit; each list is created on the
     * first disable and holds each name once.
     */
    private Map<String, List<String>> disabledProviders;

    private Boolean isModerated = false;

    public AdToAppContext(AdToApp adToApp) {
        if (adToApp == null) {
            throw new IllegalArgumentException("AdToApp can't be null");
        }

        // Both classes are looked up by name first. If the optional PGAgent library is absent, the
        // failure is caught here and personagraph stays null instead of failing later.
        try {
            Class.forName("com.galnelix.common.Personagraph");
            Class.forName("com.personagraph.api.PGAgent");
            personagraph = new Personagraph(this);
        } catch (ClassNotFoundException e) {
            AdsATALog.i("Personagraph is not installed");
        } catch (NoClassDefFoundError e) {
            AdsATALog.i("Personagraph is not installed");
        }


        // Interstitial, image and video each get their own InterstitialAdsManager instance.
        interstitialAdsManager = new InterstitialAdsManager(this);
        imageAdsManager = new InterstitialAdsManager(this);
        videoAdsManager = new InterstitialAdsManager(this);
        rewardedAdsManager = new RewardedAdsManager(this);
        nativeAdsManager = new NativeAdsManager(this);
        targetingParams = new HashMap<String, String>();

        disabledProviders = new HashMap<>();
    }

    /**
     * Returns null when the library lookup in the constructor failed, so callers must check before
     * use.
     */
    public Personagraph getPersonagraph() { return personagraph; }

    public InterstitialAdsManager getInterstitialAdsManager() {
        return interstitialAdsManager;
    }

    public InterstitialAdsManager getImageAdsManager() { return imageAdsManager; }

    public InterstitialAdsManager getVideoAdsManager() { return videoAdsManager; }

    public RewardedAdsManager getRewardedAdsManager() {
        return rewardedAdsManager;
    }

    public NativeAdsManager getNativeAdsManager() {
        return nativeAdsManager;
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    public void setOnNativeAdsAvailabilityListener(OnNativeAdsAvailabilityListener listener) {
        this.onNativeAdsAvailabilityListener = listener;
    }

    public OnNativeAdsAvailabilityListener getOnNativeAdsAvailabilityListener() {
        return onNativeAdsAvailabilityListener;
    }

    /**
     * Each call re-reads the manifest meta-data for the new Activity.
     */
    public void setContext(Activity context) {
        gContext = context;
        loadMetadata();
    }

    public Activity getActivity() {
        return gContext;
    }

    public Context getContext() {
        return  gContext;
    }

    /**
     * Stays null until setContext has run, and a NameNotFoundException while loading leaves it
     * unchanged.
     */
    public AdToAppSdkPlugin getSdkPlugin() {
        return adtoappSdkPlugin;
    }

    public String getSdkKey() {
        return adtoappSdkKey;
    }

    public void setSdkKey(String key) {
        this.adtoappSdkKey = key;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return this.adId;
    }

    public String getApplovinSdkKey() {
        return applovinSdkKey;
    }

    /**
     * If the application has no meta-data bundle, the NullPointerException is caught, the AppLovin
     * key stays unset and the plugin falls back to ANDROID, as for a missing plugin entry.
     */
    private void loadMetadata() {
        try {
            // A null gContext also throws NullPointerException here; that lands in the same catch
            // and sets the plugin to ANDROID.
            PackageManager manager = gContext.getPackageManager();

            ApplicationInfo ai = manager.getApplicationInfo(gContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;

            applovinSdkKey = aBundle.getString("applovin.sdk.key");
            if (applovinSdkKey == null) {
                Log.e("AdToAppSDK", "Failed to load meta-data, NameNotFound: applovin.sdk.key");
            }

            String sdkPlugin = aBundle.getString("adtoapp.sdk.plugin");
            if (sdkPlugin == null) {
                Log.e("AdToAppSDK", "Failed to load meta-data, NameNotFound: adtoapp.sdk.plugin");
            }

            // fromName maps a null or unrecognised value to ANDROID, so a missing
            // adtoapp.sdk.plugin entry still produces a plugin.
            adtoappSdkPlugin = AdToAppSdkPlugin.fromName(sdkPlugin);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AdToAppSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("AdToAppSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
            adtoappSdkPlugin = AdToAppSdkPlugin.fromName(null);
        }
    }

    public void setTargetingParam(String paramName, String paramValue) {
        targetingParams.put(paramName, paramValue);
    }

    public String getTargetingParam(String paramName) {
        return targetingParams.get(paramName);
    }

    /**
     * Returns the live map rather than a copy, so changes made through it reach every later
     * reader, such as the profile upload.
     */
    public Map<String, String> getTargetingParams() {
        return targetingParams;
    }

    public void disableProvider(String unitId, String providerName) {
        List<String> providers = disabledProviders.get(unitId);
        if (providers == null) {
            providers = new ArrayList<String>();
            disabledProviders.put(unitId, providers);
        }

        // The contains check keeps each name once per unit: disabling the same pair twice leaves a
        // single entry.
        if (!providers.contains(providerName)) {
            providers.add(providerName);
        }
    }

    /**
     * A unit id never passed to disableProvider has no list, so every provider counts as enabled
     * for it.
     */
    public boolean isProviderDisabled(String unitId, String providerName) {
        List<String> providers = disabledProviders.get(unitId);
        if (providers == null) {
            return false;
        }

        if (providers.contains(providerName)) {
            return true;
        }

        return false;
    }

    public boolean isWaterFallInitialized() { return isWaterFallInitialized; }

    public void setIsWaterFallInitialized(Boolean isWaterFallInitialized){ this.isWaterFallInitialized = isWaterFallInitialized; }

    public boolean isModerated() { return isModerated; }

    public void setIsModerated(Boolean isModerated){ this.isModerated = isModerated; }
}
