/*
 * Builds the live interstitial provider objects for one ad type from the parsed provider queue. It
 * uses reflection, so a provider whose SDK is not in the build is skipped instead of breaking
 * class loading. populate first picks the manager for the ad type. For each queue entry with a
 * known name that is not disabled, it loads the class, calls the class's static
 * isProviderInstalled check, and constructs the provider with that manager. UnityAds and
 * Chartboost also receive the rewarded manager. The result is stored under the provider name.
 * Missing classes are logged as not installed, and other reflection errors print a stack trace and
 * skip that entry.
 */
package com.galnelix.interstitialads;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.interstitialads.rewarded.RewardedAdsManager;
import com.galnelix.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InterstitialAdProviderPopulateBase implements InterstitialAdProviderPopulateAdapter {
    /**
     * Provider name to provider implementation class name.
     */
    private Map<String, String> providerMap;

    private String adType;
    private AdToAppContext adToAppContext;

    protected InterstitialAdProviderPopulateBase(AdToAppContext adToAppContext, String adType) {
        this.adToAppContext = adToAppContext;
        this.adType = adType;
        providerMap = new HashMap<>();
        providerMap.put("Google Admob", "com.galnelix.interstitialads.ProviderAdMob");
        providerMap.put("AdColony", "com.galnelix.interstitialads.ProviderAdColony");
        providerMap.put("Applovin", "com.galnelix.interstitialads.ProviderAppLovin");
        providerMap.put("InMobi", "com.galnelix.interstitialads.ProviderInMobi");
        providerMap.put("MyTarget", "com.galnelix.interstitialads.ProviderMyTarget");
        providerMap.put("StartApp", "com.galnelix.interstitialads.ProviderStartApp");
        providerMap.put("Chartboost", "com.galnelix.interstitialads.ProviderChartBoost");
        providerMap.put("UnityAds", "com.galnelix.interstitialads.ProviderUnityAds");
        providerMap.put("Smaato", "com.galnelix.interstitialads.ProviderSmaato");
        providerMap.put("Yandex", "com.galnelix.interstitialads.ProviderYandex");
        providerMap.put("Amazon Mobile Ads", "com.galnelix.interstitialads.ProviderAmazon");
        providerMap.put("TapSense", "com.galnelix.interstitialads.ProviderTapSense");
        providerMap.put("Vungle", "com.galnelix.interstitialads.ProviderVungle");
        providerMap.put("Supersonic", "com.galnelix.interstitialads.ProviderSupersonic");
        providerMap.put("Instreamatic", "com.galnelix.interstitialads.ProviderInstreamatic");
        providerMap.put("Woobi", "com.galnelix.interstitialads.ProviderWoobi");
    }

    @Override
    public void populate(HashMap<String, InterstitialProvider> adProvidersList,
                         List<AdProviderDTO> providerQueue) {
        InterstitialAdsManager interstitialAdsManager;
        // Any adType other than "image" or "video" uses the general interstitial manager; adType
        // must be non-null.
        if (adType.equals("image")) {
            interstitialAdsManager = adToAppContext.getImageAdsManager();
        } else if (adType.equals("video")) {
            interstitialAdsManager = adToAppContext.getVideoAdsManager();
        } else {
            interstitialAdsManager = adToAppContext.getInterstitialAdsManager();
        }

        for (AdProviderDTO adProviderDTO : providerQueue) {
            String providerName = adProviderDTO.getProviderName();
            // Names missing from providerMap give null and are skipped without a log entry.
            String providerClassPath = providerMap.get(providerName);
            if (providerClassPath != null) {
                boolean isDisabled = adToAppContext.isProviderDisabled(adType, providerName);

                if (!isDisabled) {
                    try {
                        Class<?> providerClass = Class.forName(providerClassPath);

                        // let's call isProviderInstalled method
                        Method isProviderInstalled = providerClass.getDeclaredMethod("isProviderInstalled");
                        // A null target works only for a static no-argument method;
                        // getDeclaredMethod finds only methods declared on the class itself, not
                        // inherited ones.
                        boolean isInstalled = (boolean) isProviderInstalled.invoke(null);

                        if (isInstalled) {
                            AdsATALog.i("==== Interstitial Provider " + adProviderDTO.getProviderName() + " is installed");
                            InterstitialProvider implClass;

                            // These two provider classes must declare an (InterstitialAdsManager,
                            // RewardedAdsManager) constructor; every other provider needs one
                            // taking only InterstitialAdsManager.
                            if (adProviderDTO.getProviderName().equals("UnityAds") || adProviderDTO.getProviderName().equals("Chartboost")) {
                                Constructor<?> providerConstructor = providerClass.getDeclaredConstructor(InterstitialAdsManager.class, RewardedAdsManager.class);
                                implClass = (InterstitialProvider) providerConstructor
                                        .newInstance(interstitialAdsManager, adToAppContext.getRewardedAdsManager());
                            } else {
                                Constructor<?> providerConstructor = providerClass.getDeclaredConstructor(InterstitialAdsManager.class);
                                implClass = (InterstitialProvider) providerConstructor
                                        .newInstance(interstitialAdsManager);
                            }
                            // If the queue names the same provider twice, the later instance
                            // replaces the earlier one in the map.
                            adProvidersList.put(adProviderDTO.getProviderName(), implClass);
                        } else {
                            AdsATALog.i("==== Interstitial Provider " + adProviderDTO.getProviderName() + " is not installed");
                        }
                    } catch (NoClassDefFoundError e) {
                        // Also covers the case where the provider class exists but an SDK class it
                        // references is absent from the build.
                        AdsATALog.i("==== Interstitial Provider " + adProviderDTO.getProviderName() + " is not installed");
                    } catch (ClassNotFoundException e) {
                        AdsATALog.i("==== Interstitial Provider " + adProviderDTO.getProviderName() + " is not installed");
                    } catch (InvocationTargetException e) {
                        // Exceptions thrown inside isProviderInstalled or a provider constructor
                        // arrive wrapped here; the provider is left out of the map.
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
