package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;

/**
 * Implementations are built reflectively and must also declare a static isProviderInstalled().
 */
public interface RewardedProvider {


    /**
     * Returns true if the {@link RewardedProvider} can show an ad now.
     */
    boolean isAvailable();

    /**
     * <p>
     * Show ad to the user
     * </p>
     */
    void showAd();

    /**
     * <p>
     * Initialize the provider SDK with the provider's ids
     * </p>
     *
     * @param ids Provider's ids
     */
    void initializeProviderSDK(final Activity activity, String... ids);

    /**
     * 0 means the SDK was never started.
     */
    int getInitializationState();

    void updateProviderSDK(ProviderUpdateAction actions, Activity activity);

}
