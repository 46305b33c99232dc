package com.galnelix.interstitialads;

/**
 * Subclasses must implement the four interstitial callbacks. onRewardedCompleted has an empty
 * default, so interstitial-only listeners need not override it.
 */
@SuppressWarnings("unused")
public abstract class DefaultInterstitialListener implements InterstitialListener {
    /**
     * Ad was loaded for the first time. The name of the provider is
     * provided in the callback. It is useful for collecting metrics or analytics to track the
     * fill on specific providers.
     *
     * @param adType     image or video
     * @param adProvider the name of the provider who served the ad
     */
    @Override
    public abstract void onFirstInterstitialLoad(String adType, String adProvider);

    /**
     * Ad was started to show to the user.
     *
     * @param adType     image or video
     * @param adProvider Provider name
     */
    @Override
    public abstract void onInterstitialStarted(String adType, String adProvider);

    /**
     * Ad was clicked.
     *
     * @param adType     image or video
     * @param adProvider Provider name
     */
    @Override
    public abstract void onInterstitialClicked(String adType, String adProvider);

    /**
     * The interstitial was closed.
     *
     * @param adType     image or video
     * @param adProvider Provider name
     */
    @Override
    public abstract void onInterstitialClosed(String adType, String adProvider);

    /**
     * No-op default for interstitial-only listeners.
     */
    @Override
    public void onRewardedCompleted(String adProvider, String currencyName, String currencyValue) {
    }
}
