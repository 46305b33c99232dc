package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;

/**
 * Base class for all native ad providers.
 */
public abstract class NativeAdProvider {

    /**
     * Load an ad handle
     */
    public interface OnAdLoadListener {
        void onLoadAdSuccess(NativeAd ad);
        void onLoadAdFailed(String error);
    }

    protected Activity activity;
    protected int providerId;
    protected AdProviderDTO provider;
    protected NativeAdsManager nativeAdsManager;
    protected OnAdLoadListener onAdLoadListener;

    /**
     * Creates a new NativeAdProvider instance
     * @param activity
     * @param providerId
     * @param provider
     * @param nativeAdsManager
     * @param onAdLoadListener
     */
    public NativeAdProvider(Activity activity, Integer providerId, AdProviderDTO provider, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {

        this.activity = activity;
        // providerId is unboxed here, so a null value throws NullPointerException.
        this.providerId = providerId;
        this.provider = provider;
        this.nativeAdsManager = nativeAdsManager;
        // Subclasses report results through this listener, in some cases already from their own
        // constructor before loadAd runs.
        this.onAdLoadListener = onAdLoadListener;
    }

    /**
     * Gets the provider ID number
     * @return the int ID number
     */
    public int getProviderId() { return providerId; }

    /**
     * Loads ad to be displayed later.
     */
    public abstract void loadAd();

    /**
     * Whether the provider is RTB or not
     * @return true if provider is RTB and false if not
     */
    public boolean isRTB() { return false; }
}
