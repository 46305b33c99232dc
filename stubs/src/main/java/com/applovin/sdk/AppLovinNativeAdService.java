// Stand-in for AppLovin's SDK: loads native ads.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A load is answered once on the main looper: the asked number of ads made from the SDK key when
 * the key is non-empty, failed (code 401) otherwise.
 */
public final class AppLovinNativeAdService {

    private final AppLovinSdk sdk;

    AppLovinNativeAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
        String key = sdk.getSdkKey();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (key.isEmpty()) {
                listener.onNativeAdsFailedToLoad(401);
                return;
            }
            List<AppLovinNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new AppLovinNativeAd(key, i));
            }
            listener.onNativeAdsLoaded(ads);
        });
    }
}
