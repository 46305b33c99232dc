/*
 * String constants naming ad networks for rewarded ads; this list holds six networks and has no
 * MoPub entry.
 */
package com.galnelix.interstitialads.rewarded;

public interface RewardedAdProviderList {
    String PROVIDER_ADCOLONY = "AdColony";

    String PROVIDER_APPLOVIN = "Applovin";

    String PROVIDER_INMOBI = "InMobi";

    String PROVIDER_CHARTBOOST = "Chartboost";

    String PROVIDER_UNITYADS = "UnityAds";

    String PROVIDER_STARTAPP = "StartApp";
}
