// Stand-in for AppLovin's SDK: hears a click on a full-screen ad (none happens here).
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
