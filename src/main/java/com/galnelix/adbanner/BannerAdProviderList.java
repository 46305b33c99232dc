/*
 * String constants naming ad networks for banner code; the banner MoPub provider passes its name
 * to manager calls to identify itself.
 */
package com.galnelix.adbanner;

public interface BannerAdProviderList {

    String PROVIDER_ADMOB = "Google Admob";
    String PROVIDER_STARTAPP = "StartApp";
    String PROVIDER_MYTARGET = "MyTarget";
    String PROVIDER_INMOBI = "InMobi";
    String PROVIDER_MOPUB = "MoPub";
    String PROVIDER_SMAATO = "Smaato";
    String PROVIDER_YANDEX = "Yandex";
    String PROVIDER_AMAZON = "Amazon Mobile Ads";
    String PROVIDER_TAPSENSE = "TapSense";
}
