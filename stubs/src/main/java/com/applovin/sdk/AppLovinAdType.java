// Stand-in for AppLovin's SDK: the kinds of full-screen ad.
package com.applovin.sdk;

public enum AppLovinAdType {
    REGULAR,
    INCENTIVIZED
}
