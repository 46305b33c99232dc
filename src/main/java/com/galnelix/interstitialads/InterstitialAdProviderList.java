/*
 * String constants naming ad networks for interstitial code; the interstitial MoPub provider
 * reports itself to its manager under its name, and several names match the banner list.
 */
package com.galnelix.interstitialads;

public interface InterstitialAdProviderList {

    String PROVIDER_ADCOLONY = "AdColony";

    String PROVIDER_ADMOB = "Google Admob";

    String PROVIDER_APPLOVIN = "Applovin";

    String PROVIDER_CHARTBOOST = "Chartboost";

    String PROVIDER_INMOBI = "InMobi";

    String PROVIDER_MYTARGET = "MyTarget";

    String PROVIDER_STARTAPP = "StartApp";

    String PROVIDER_UNITYADS = "UnityAds";

    String PROVIDER_MOPUB = "MoPub";

    String PROVIDER_SMAATO = "Smaato";

    String PROVIDER_YANDEX = "Yandex";

    String PROVIDER_AMAZON = "Amazon Mobile Ads";

    String PROVIDER_TAPSENSE = "TapSense";

}
