/*
 * Builds the map of installed rewarded ad providers from the parsed provider list by reflection.
 * The constructor fills a fixed table from provider names to class names. populate then walks the
 * queue, loads each mapped class, asks its static isProviderInstalled whether the network library
 * is present, and constructs an instance with managers taken from the shared context. Instances go
 * into the caller's map under the provider name.
 */
package com.galnelix.interstitialads.rewarded;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.logger.AdsATALog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RewardedAdProviderPopulateBase implements RewardedAdProviderPopulateAdapter {

    private AdToAppContext adToAppContext;
    /**
     * Keys must match the names the parser reports exactly, spaces and case included; a name
     * missing here is skipped without a log line.
     */
    private Map<String, String> providerMap;

    protected RewardedAdProviderPopulateBase(AdToAppContext adToAppContext) {
        this.adToAppContext = adToAppContext;
        this.providerMap = new HashMap<>();
        providerMap.put("AdColony","com.galnelix.interstitialads.rewarded.ProviderAdColony");
        providerMap.put("Applovin","com.galnelix.interstitialads.rewarded.ProviderAppLovin");
        providerMap.put("InMobi","com.galnelix.interstitialads.rewarded.ProviderInMobi");
        providerMap.put("StartApp","com.galnelix.interstitialads.rewarded.ProviderStartApp");
        providerMap.put("Chartboost","com.galnelix.interstitialads.rewarded.ProviderChartBoost");
        providerMap.put("UnityAds","com.galnelix.interstitialads.rewarded.ProviderUnityAds");
        providerMap.put("Google Admob","com.galnelix.interstitialads.rewarded.ProviderAdMob");
        providerMap.put("MyTarget","com.galnelix.interstitialads.rewarded.ProviderMyTarget");
        providerMap.put("Vungle","com.galnelix.interstitialads.rewarded.ProviderVungle");
        providerMap.put("Supersonic","com.galnelix.interstitialads.rewarded.ProviderSupersonic");
        providerMap.put("Woobi","com.galnelix.interstitialads.rewarded.ProviderWoobi");
    }

    /**
     * Adds to adProvidersList in place and never removes entries. A later queue entry with the
     * same name replaces the earlier instance. A provider whose check or construction throws is
     * left out, so the map can stay empty.
     */
    @Override
    public void populate(HashMap<String, RewardedProvider> adProvidersList, List<AdProviderDTO> queue) {
        for (AdProviderDTO providerDTO : queue) {
            String providerName = providerDTO.getProviderName();
            String className = providerMap.get(providerName);

            // Checked before loading the class, so a provider disabled for "reward" never has its
            // class touched.
            if (className != null && !adToAppContext.isProviderDisabled("reward", providerName)) {
                try {

                    Class clazz;

                    // A missing network library shows up as ClassNotFoundException or
                    // NoClassDefFoundError; both are caught below and logged as not installed,
                    // while other reflection errors are only printed.
                    clazz = Class.forName(className);
                    Method m = clazz.getDeclaredMethod("isProviderInstalled");
                    boolean installed = (Boolean) m.invoke(null); // static method doesn't have an instance

                    if (installed) {
                        AdsATALog.i("==== Rewarded Provider " + providerDTO.getProviderName() + " is installed");

                        RewardedProvider rewardedProvider;

                        // These two names need a constructor that also takes the interstitial
                        // manager. Every other class must declare one taking only
                        // RewardedAdsManager, or NoSuchMethodException skips it.
                        if (providerDTO.getProviderName().equals("UnityAds") || providerDTO.getProviderName().equals("Chartboost"))
                            rewardedProvider = (RewardedProvider) clazz.getDeclaredConstructor(InterstitialAdsManager.class, RewardedAdsManager.class).newInstance(adToAppContext.getInterstitialAdsManager(), adToAppContext.getRewardedAdsManager());
                        else
                            rewardedProvider = (RewardedProvider) clazz.getDeclaredConstructor(RewardedAdsManager.class).newInstance(adToAppContext.getRewardedAdsManager());
                        adProvidersList.put(providerDTO.getProviderName(), rewardedProvider);
                    } else {
                        AdsATALog.i("==== Rewarded Provider " + providerDTO.getProviderName() + " is not installed");
                    }
                } catch (NoClassDefFoundError e) {
                    AdsATALog.i("==== Rewarded Provider " + providerDTO.getProviderName() + " is not installed");
                } catch (ClassNotFoundException e) {
                    AdsATALog.i("==== Rewarded Provider " + providerDTO.getProviderName() + " is not installed");
                } catch (InvocationTargetException e) {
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
