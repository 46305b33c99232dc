/*
 * Runs one native-ad request by walking an ordered queue of provider descriptors, one provider at
 * a time. Each step creates or reuses the provider at currentProviderIndex and asks it to load.
 * The result comes back through the OnAdLoadListener callbacks, is reported through LogApi and is
 * relayed to the caller's AdLoadListener on the main looper. On a failure, the Action the caller
 * returns decides whether to retry the same provider, advance to the next or stop. A static list
 * keeps each running request referenced until it completes.
 */
package com.galnelix.nativeads;

import android.app.Activity;
import android.os.Handler;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.logger.AdsATALog;
import com.galnelix.logger.LogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdToAppNative implements NativeAdProvider.OnAdLoadListener {

    /**
     * Provider IDs
     * */
    
    /* SMAATO */
    public static final int PROVIDER_SMAATO_ID = 3;

    /* INMOBI */
    public static final int PROVIDER_INMOBI_ID = 6;

    /* APPLOVIN */
    public static final int PROVIDER_APPLOVIN_ID = 8;

    /* MYTARGET */
    public static final int PROVIDER_MYTARGET_ID = 21;

    /* YANDEX */
    public static final int PROVIDER_YANDEX_ID = 26;


    /**
     * NONE ends the request. RETRY_SAME_PROVIDER loads again at the current index.
     * TRY_NEXT_PROVIDER advances the index by one first.
     */
    public static enum Action { NONE, RETRY_SAME_PROVIDER, TRY_NEXT_PROVIDER };

    public interface AdLoadListener {

        /**
         * Informs the delegate that a native ad is loaded from the specified native ad provider.
         * @param nativeAd Loaded native ad.
         * @param provider Provider ID of {@link NativeAdProvider}.
         */
        void onLoadAd(NativeAd nativeAd, int provider);

        /**
         * Informs the delegate that a native ad isn't loaded from specified native ad provider
         * (error, no fill...).
         * @param error Error message.
         * @param provider Provider ID of {@link NativeAdProvider}.
         * @return {@link Action}
         */
        Action onFailLoadAd(String error, int provider);

        /**
         * Informs the delegate that a native ad isn't loaded from all available native ad providers
         * (error, no fill...).
         */
        void onFailLoadAdAllProviders();

        /**
         * Asks the delegate if `AdToApp` SDK should skip RTB ad providers.
         * @return Boolean skip.
         */
        boolean onShouldSkipRTBProviders();
    }

    /**
     * Holds each running adapter from the start of loadAd until onCompletion removes it. Access is
     * synchronized on the list itself.
     */
    private static List<AdToAppNative> adRequests = new ArrayList<AdToAppNative>();

    /**
     * Provider instances keyed by provider id, so a retry reuses the same object instead of
     * creating a new one.
     */
    private Map<Integer, NativeAdProvider> providerInstanceList = new HashMap<Integer, NativeAdProvider>();
    private NativeAdsManager nativeAdsManager;
    private List<AdProviderDTO> queue;
    private Activity activity;
    private AdLoadListener adLoadListener;
    /**
     * Position in queue for the current attempt. It starts at 0 and is reset to 0 once the queue
     * is exhausted.
     */
    private int currentProviderIndex;
    private LogApi logApi;

    /**
     * Deprecated. Always throws; use AdToApp.loadNativeAd(Activity, AdToAppNative.AdLoadListener) instead.
     */
    @Deprecated
    public static void loadAd(Activity activity, AdLoadListener adLoadListener) throws IllegalStateException {
        throw new IllegalStateException("#ADTOAPP RELEASE NOTES: Method " +
                "AdToAppNative.loadAd(Activity, AdLoadListener) is deprecated! Please use " +
                "AdToApp.loadNativeAd(Activity, AdToAppNative.AdLoadListener)!");
    }


    /**
     * Provides available native advertising request on loaded providers.</br>
     *
     * @param activity Parent activity context.
     * @param adLoadListener Load ad data model.
     * @throws IllegalStateException
     */
    protected static void loadAd(NativeAdsManager nativeAdsManager, Activity activity,
                                 AdLoadListener adLoadListener) throws IllegalStateException {

        // In this case and when the queue is empty, it only logs; no listener callback fires.
        if (!nativeAdsManager.isInitialized()) {
            AdsATALog.i("#AdToAppNative NOTIFICATION: There is no available Native AdProvider." +
                    " Probably you didn't initialize this adType.");
            return;
        }

        final List<AdProviderDTO> queue = nativeAdsManager.getProviderQueue();
        if (queue.size() == 0) {
            AdsATALog.i("#AdToAppNative NOTIFICATION: There is no available Native AdProvider." +
                    " Probably you didn't initialize this adType.");
            return;
        }
        final AdToAppNative adapter = new AdToAppNative(nativeAdsManager, activity, queue, adLoadListener);
        synchronized (adRequests) {
            adRequests.add(adapter);
        }
        AdsATALog.i(String.format("#AdToAppNative: Start loading %s providers", queue.size()));
        // RETRY_SAME_PROVIDER is used to start at index 0 without advancing past the first
        // provider.
        adapter.makeStep(Action.RETRY_SAME_PROVIDER);

    }

    // CONSTRUCTOR

    private AdToAppNative(NativeAdsManager nativeAdsManager, Activity activity, List<AdProviderDTO> queue, AdLoadListener adLoadListener) {
        this.nativeAdsManager = nativeAdsManager;
        this.activity = activity;
        this.queue = queue;
        this.adLoadListener = adLoadListener;
        this.logApi = new LogApi(activity, "native", queue);
    }

    private static void onCompletion(AdToAppNative adapter) {
        synchronized (adRequests) {
            adRequests.remove(adapter);
        }
    }

    private void loadAd() {
        // For example, with 3 providers the index reaches 3 after the third advance, and this
        // branch reports that all providers failed.
        if (queue.size() <= currentProviderIndex) {
            currentProviderIndex = 0;
            notifyFailLoadAdAllProviders();
            onCompletion(this);

        } else {
            // The descriptor holds the id as a string, and a non-numeric value makes
            // Integer.parseInt throw.
            final int providerId = Integer.parseInt(queue.get(currentProviderIndex).getProviderId());
            AdsATALog.i(String.format("#AdToAppNative: Selected provider %s", providerId));
            // A null result (no provider could be built) and an RTB provider the listener asked to
            // skip both advance straight to the next entry.
            final NativeAdProvider provider = sharedProvider(providerId);
            boolean skipRTB = false;
            if (adLoadListener != null) {
                skipRTB = adLoadListener.onShouldSkipRTBProviders();
            }

            if (provider == null) {
                AdsATALog.i(String.format("#AdToAppNative: Unreachable provider %s", providerId));
                AdsATALog.i("#AdToAppNative: Trying NEXT one");
                makeStep(Action.TRY_NEXT_PROVIDER);
            } else if (provider.isRTB() && skipRTB) {
                AdsATALog.i(String.format("#AdToAppNative: RTB Provider Skiped by DELEGATE >> id = %s", providerId));
                AdsATALog.i("#AdToAppNative: Trying NEXT one");
                makeStep(Action.TRY_NEXT_PROVIDER);
            } else {
                AdsATALog.i(String.format("#AdToAppNative: REQUEST ADS on provider %s", providerId));
                // The outcome arrives later through onLoadAdSuccess or onLoadAdFailed.
                provider.loadAd();
            }
        }
    }

    private void makeStep(Action action) {
        switch (action) {
            case RETRY_SAME_PROVIDER:
                loadAd();
                break;
            case TRY_NEXT_PROVIDER:
                // Advancing past the end is allowed; loadAd then takes its all-failed branch.
                currentProviderIndex += 1;
                loadAd();
                break;
            // NONE, and any other value, ends the request.
            default:
                onCompletion(this);
        }
    }

    @Override
    public void onLoadAdSuccess(final NativeAd nativeAd) {
        // A null ad is handled as a failure with a fixed message, so the caller's failure handling
        // decides what happens next.
        if (nativeAd != null) {
            // Reporting and the listener call run on the main looper. onCompletion below runs
            // immediately on the calling thread, so the adapter leaves adRequests before the
            // listener is called.
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final AdProviderDTO provider = queue.get(currentProviderIndex);
                    // Reports success with the queue position, the provider id and code 0.
                    logApi.send(true, currentProviderIndex, Integer.parseInt(provider.getProviderId()), 0, null);
                    notifyLoadAd(nativeAd);
                }
            });
            onCompletion(this);
        } else {
            onLoadAdFailed("ERROR parsing received Ad");
        }
    }

    @Override
    public void onLoadAdFailed(final String error) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AdProviderDTO provider = queue.get(currentProviderIndex);
                // Reports the failure with the queue position, the provider id and a fixed numeric
                // code.
                logApi.send(false, currentProviderIndex, Integer.parseInt(provider.getProviderId()), 72414, null);
                // makeStep applies the caller's Action on the main looper, so retries and advances
                // start from there.
                Action action = notifyFailLoadAd(error);
                makeStep(action);
            }
        });
    }

    private NativeAdProvider sharedProvider(final int providerId) {
        NativeAdProvider provider = providerInstanceList.get(providerId);

        if (provider == null) {
            // Reads the descriptor at the current index; loadAd took providerId from that same
            // entry, so they match.
            final AdProviderDTO providerModel = queue.get(currentProviderIndex);
            AdsATALog.i(String.format("#AdToAppNative: init provider %s: %s", providerModel.getProviderName(), providerModel.getProviderECPM()));
            provider = nativeAdsManager.getProvider(activity, providerId, providerModel, this);

            // A null provider is not cached, so the next attempt for this id calls getProvider
            // again.
            if (provider != null) providerInstanceList.put(providerId, provider);
        }

        return provider;
    }

    private void notifyLoadAd(NativeAd nativeAd) {
        int provider = -1;
        // Guards against an index past the end; the caller then receives provider id -1.
        if (currentProviderIndex < queue.size()) {
            provider = Integer.parseInt(queue.get(currentProviderIndex).getProviderId());
        } else {
            AdsATALog.i(String.format("#AdToAppNative: Current Provider Index = %s is not in Providers " +
                    "Queue range = {0,%s}", currentProviderIndex, queue.size()));
        }

        AdsATALog.i(String.format("#AdToAppNative: Did load ad >> provider id %s", provider));

        if (adLoadListener != null) {
            adLoadListener.onLoadAd(nativeAd, provider);
        }
    }

    private Action notifyFailLoadAd(String error) {
        int provider = -1;
        if (currentProviderIndex < queue.size()) {
            provider = Integer.parseInt(queue.get(currentProviderIndex).getProviderId());
        } else {
            AdsATALog.i(String.format("#AdToAppNative: Current Provider Index = %s is not in Providers Queue " +
                    "range = {0,%s}", currentProviderIndex, queue.size()));
        }

        AdsATALog.i(String.format("#AdToAppNative: Did FAIL load ad >> provider id %s", provider));
        Action action = Action.NONE;

        if (adLoadListener != null) {
            action = adLoadListener.onFailLoadAd(error, provider);
            // A null Action from the listener, or no listener at all, counts as NONE and stops
            // loading.
            if (action == null) action = Action.NONE;
        }

        switch (action) {
            case RETRY_SAME_PROVIDER:
                AdsATALog.i("#AdToAppNative: Trying SAME one");
                break;
            case TRY_NEXT_PROVIDER:
                AdsATALog.i("#AdToAppNative: Trying NEXT one");
                break;
            default:
                AdsATALog.i(String.format("#AdToAppNative: STOPED loading by Delegate >> %s", adLoadListener));
        }

        // Only NONE removes the adapter here. makeStep's default branch removes it again, which
        // leaves the list unchanged.
        if (action == Action.NONE) {
            onCompletion(this);
        }

        return action;
    }

    private void notifyFailLoadAdAllProviders() {
        AdsATALog.i("#AdToAppNative: All Providers did FAIL load ad");
        if (adLoadListener != null) {
            // loadAd has already reset the index to 0 by the time this callback runs.
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adLoadListener.onFailLoadAdAllProviders();
                }
            });
        }
    }

}
