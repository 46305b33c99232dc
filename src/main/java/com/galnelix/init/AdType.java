/*
 * The values are lowercase format names; REWARDED is "reward", which is the form the tests see in
 * credentials requests and cache keys.
 */
package com.galnelix.init;

/**
 * Ad type names accepted by AdToApp's show and availability calls, e.g.
 * AdToApp.isAvailableAd(AdToApp.REWARDED).
 */
public interface AdType {

    String IMAGE = "image";
    String VIDEO = "video";
    String INTERSTITIAL = "interstitial";
    String REWARDED = "reward";
    String NATIVE = "native";
    String BANNER = "banner";
}
