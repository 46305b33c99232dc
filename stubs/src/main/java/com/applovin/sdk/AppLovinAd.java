// Stand-in for AppLovin's SDK: a loaded full-screen ad.
package com.applovin.sdk;

public final class AppLovinAd {

    private final AppLovinAdType type;

    /** Made by the stand-in's ad classes. */
    public AppLovinAd(AppLovinAdType type) {
        this.type = type;
    }

    public AppLovinAdType getType() {
        return type;
    }
}
