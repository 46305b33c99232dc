// Stand-in for AppLovin's SDK: its entry point, keyed by the app's applovin.sdk.key meta-data.
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** One instance per application, made with the key its manifest carries (empty when none). */
public final class AppLovinSdk {

    private static AppLovinSdk instance;

    private final Context application;
    private final String sdkKey;
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();

    private AppLovinSdk(Context application) {
        this.application = application;
        String key = null;
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            key = metaData == null ? null : metaData.getString("applovin.sdk.key");
        } catch (PackageManager.NameNotFoundException e) {
            // no key: every load fails
        }
        sdkKey = key == null ? "" : key;
    }

    /** Accepted; the instance is made by getInstance. */
    public static void initializeSdk(Context context) {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    /** The manifest's key, read by the stand-in's ad classes. */
    public String getSdkKey() {
        return sdkKey;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return new AppLovinNativeAdService(this);
    }

    public AppLovinPostbackService getPostbackService() {
        return new AppLovinPostbackService();
    }
}
