/*
 * Contract every banner network adapter fulfils: start with container and credentials, follow
 * activity lifecycle, load ads, report initialization state.
 */
package com.galnelix.adbanner;

import android.app.Activity;
import android.content.Context;

import com.galnelix.common.ProviderUpdateAction;

public interface BannerProvider {
    void initializeProviderSDK(Context context, BannerAdContainer bac, String... args);

    void updateProviderSDK(ProviderUpdateAction action, Activity activity);

    void loadNextAd();

    void setAutoRefresh(boolean refresh);

    int getInitializationState();
}
