/*
 * Holds the native-ad state for one context: the context, a provider priority list parsed from
 * JSON, and the selector that builds providers. createProviderPriorityList must run before
 * getProvider, because the selector is created only there. Until it runs, isInitialized reports
 * false. Load requests go to the static AdToAppNative.loadAd with this manager, and outcomes reach
 * the app through the two notify methods.
 */
package com.galnelix.nativeads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;

import java.util.List;

import org.json.JSONObject;

public class NativeAdsManager {

    private AdToAppContext adToAppContext;
    private List<AdProviderDTO> providerQueue;
    private NativeAdProviderSelectorBase providerSelector;

    /**
     * Forwards to the listener held by the context, if one is set; with none set, the event is
     * dropped.
     */
    public void notifyNativeLoad() {
        if (adToAppContext.getOnNativeAdsAvailabilityListener() != null) {
            adToAppContext.getOnNativeAdsAvailabilityListener().onAvailable();
        }
    }

    public void notifyNativeLoadFail(String errorCode) {
        if (adToAppContext.getOnNativeAdsAvailabilityListener() != null) {
            adToAppContext.getOnNativeAdsAvailabilityListener().onError(errorCode);
        }
    }

    public NativeAdsManager(AdToAppContext adToAppContext) {
        // Rejecting null here matters because every other method dereferences the context.
        if (adToAppContext == null) throw new IllegalArgumentException("AdToAppContext can't be null");
        this.adToAppContext = adToAppContext;
    }

    public AdToAppContext getAdToAppContext() {
        return adToAppContext;
    }

    /**
     * Each call builds a fresh parser and selector, so a second call replaces the earlier queue.
     */
    public void createProviderPriorityList(JSONObject jobj) {
        NativeAdProviderParserBase parser = new NativeAdProviderParserBase();
        this.providerQueue = parser.parse(jobj);
        this.providerSelector = new NativeAdProviderSelectorBase();
    }

    public boolean isInitialized() {
        // True once parse has returned a non-null list; an empty list still counts as initialized.
        return getProviderQueue() != null;
    }

    public void loadAd(Activity activity, AdToAppNative.AdLoadListener adLoadListener) {
        AdToAppNative.loadAd(this, activity, adLoadListener);
    }

    protected List<AdProviderDTO> getProviderQueue() {
        return providerQueue;
    }

    protected NativeAdProvider getProvider(Activity activity, int providerId, AdProviderDTO providerDTO, NativeAdProvider.OnAdLoadListener listener) {
        // Passes this manager as the fourth argument so the provider can reach the context; throws
        // NullPointerException if createProviderPriorityList has not run.
        return providerSelector.create(activity, providerId, providerDTO, this, listener);
    }
}
