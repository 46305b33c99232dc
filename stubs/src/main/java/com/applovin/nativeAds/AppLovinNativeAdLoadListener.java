// Stand-in for AppLovin's SDK: hears a native ads load.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {

    void onNativeAdsLoaded(List nativeAds);

    void onNativeAdsFailedToLoad(int errorCode);
}
