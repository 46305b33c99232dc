/*
 * Chooses and shows rewarded ads across several ad networks, and staggers the start of their SDKs.
 * createProviderPriorityLists must run first: it resets all state, parses the "reward"
 * configuration and has the populate adapter build the installed instances. It then starts one
 * provider and a 10-second retry timer. Providers report loads through providerLoadedSuccess,
 * which starts more providers up to a limit; isAvailable and the show path start further ones when
 * ads run out. The notify methods pass provider events to the app's listener on the UI thread.
 */
package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.galnelix.logger.LogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class RewardedAdsManager {

    private static final int REINIT_INTERVAL_SEC = 10;
    /**
     * After this many successful loads, providerLoadedSuccess stops starting new providers;
     * isAvailable and the show path reset the count to start more.
     */
    private static final int ACTIVE_PROVIDER_LIMIT = 2;

    private AdToAppContext adToAppContext;
    /**
     * Not private, so code in the same package can swap the adapter; it must be set before
     * createProviderPriorityLists calls it.
     */
    RewardedAdProviderPopulateAdapter populateAdapter;
    private HashMap<String, AdProviderDTO> adProviderEntitiesList; // list of all Providers which has parsed from metadata
    private HashMap<String, RewardedProvider> adProvidersList = new HashMap<>(); //list of installed Providers
    /**
     * Built from the values of adProviderEntitiesList, so its order is that map's iteration order.
     * It also holds entries with no installed instance, which every loop skips by looking them up
     * in adProvidersList.
     */
    private ArrayList<AdProviderDTO> adProviderPriorityList = new ArrayList<>();
    private int adProviderIndex = 0;
    /**
     * Fallback for showRewarded: first installed entry at setup, then the last provider to load or
     * show.
     */
    private String reservedProvider;
    private RewardedAdValues currencySettings = new RewardedAdValues("","0");

    //============== Flags
    public boolean firstAdLoad = true;
    /**
     * Set only when the entry at the last index is started; after that
     * startInitializationNextProvider returns at once until the next configuration.
     */
    private boolean allInitialized = false;
    private int loadedProviderCount = 0;

    public RewardedAdsManager(AdToAppContext adToAppContext) {
        if (adToAppContext == null)
            throw new IllegalArgumentException("AdToAppContext can't be null");
        this.adToAppContext = adToAppContext;
        this.populateAdapter = new RewardedAdProviderPopulateBase(adToAppContext);
    }

    public AdToAppContext getAdToAppContext() {
        return adToAppContext;
    }

    // ========== Available =========

    // check whether any Provider is available now
    public boolean isAvailable() {

        for (int inx = 0; inx < adProviderPriorityList.size(); inx++) {

            String providerName = adProviderPriorityList.get(inx).getProviderName();
            RewardedProvider providerInst = adProvidersList.get(providerName);

            if (providerInst != null && providerInst.isAvailable()) {
                return true;
            }
        }

        // Example: count is 2 but no provider has an ad, so the count drops to 0 and the next
        // unstarted provider begins initializing.
        if (!allInitialized && loadedProviderCount >= ACTIVE_PROVIDER_LIMIT) {
            loadedProviderCount = 0;
            startInitializationNextProvider();
        }

        return false;
    }

    public boolean isInitialized() {
        // The list alone is not enough, since it can hold parsed entries whose networks are not
        // installed.
        return adProviderPriorityList.size() > 0 && adProvidersList.size() > 0;
    }

    public RewardedAdValues getRewardedAdValues(){
        return currencySettings;
    }

    public void showRewarded() {

        // Only logs; the show attempt below still runs.
        if (!isInitialized()) {
            LogApi.send(adToAppContext.getContext(), "reward", false, 0, 1, 72417, null, "2");
        }

        // When the walk shows nothing, the listener decides whether to force the fallback; without
        // a listener it is forced.
        if (!findProviderToShowAd(adToAppContext.getActivity())) {
            boolean forceShow = true;

            if (adToAppContext.getInterstitialListener() != null) {
                forceShow = adToAppContext.getInterstitialListener().onInterstitialFailedToShow("reward");
            }

            // The fallback is shown without an isAvailable check; any exception, including from a
            // missing map entry, is caught and printed.
            if (forceShow && reservedProvider != null) {
                try {
                    adProvidersList.get(reservedProvider).showAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // walks the priority list until an ad is shown or no provider is left
    private boolean findProviderToShowAd(Activity activity) {
        return findProviderToShowAd(activity, null, true);
    }

    /**
     * withLimit true honours each entry's shouldShow. Running past the end on that pass resets all
     * bans and restarts at 0 without the limit, so a total failure visits every entry twice.
     * Example with three providers, none available: 0, 1, 2 are re-initialized, bans reset, 0, 1,
     * 2 re-initialized again, then index 3 returns false. One logApi is passed down through the
     * whole walk.
     */
    private boolean findProviderToShowAd(Activity activity, LogApi logger, boolean withLimit) {

        LogApi logApi;
        if (logger != null) {
            logApi = logger;
        } else
            logApi = new LogApi(adToAppContext.getContext(), "reward", adProviderPriorityList);

        // if we have installed ad Providers
        if (adProviderPriorityList.size() > 0) {
            // index past the end: no available Provider was found
            if (adProviderPriorityList.size() <= adProviderIndex) {
                // Rewinds the cursor for the next show and, if enough providers loaded but none
                // could show, starts another.
                adProviderIndex = 0;

                if (!allInitialized && loadedProviderCount >= ACTIVE_PROVIDER_LIMIT) {
                    loadedProviderCount = 0;
                    startInitializationNextProvider();
                }

                AdsATALog.i("#ADSMANAGER-REWARDED NOTIFICATION: There is no available Rewarded AdProvider. Probably was initialized wrong adType.");
                logApi.send(false, -2, 1, 72414, null);
                return false;
            } else {
                // pick ad Provider at the current index
                AdProviderDTO providerDTO = adProviderPriorityList.get(adProviderIndex);
                String adProviderName = providerDTO.getProviderName();
                RewardedProvider providerInst = adProvidersList.get(adProviderName);

                // Entries without an installed instance go to the else branch and are stepped
                // over.
                if (providerDTO != null && providerInst != null) {

                    // show if ad Provider is available and allowed to show, otherwise re-init it
                    if (providerInst.isAvailable() && (providerDTO.shouldShow() || !withLimit)) {

                        providerInst.showAd();
                        providerDTO.incShow();

                        AdsATALog.i(String.format("#ADSMANAGER-REWARDED NOTIFICATION: Rewarded AdProvider[%d] =%s= show.", adProviderIndex, adProviderName));
                        // The provider id must be numeric, or Integer.parseInt throws out of the
                        // walk.
                        logApi.send(true, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), 0, null);

                        reservedProvider = adProviderName;

                        // If the last entry was the one shown, count becomes 1 and one more
                        // provider starts; a single further load then brings it back to the limit
                        // of 2.
                        if (!allInitialized && loadedProviderCount >= ACTIVE_PROVIDER_LIMIT) {
                            if (adProviderIndex == adProviderPriorityList.size() - 1) {
                                loadedProviderCount = 1;
                                startInitializationNextProvider();
                            }
                        }

                        adProviderIndex = 0;
                        return true;
                    } else { // init ad Provider if isn't available
                        // An unavailable or capped provider is initialized again with its rewarded
                        // app id and key, so it may have an ad on a later walk.
                        providerInst.initializeProviderSDK(activity, providerDTO.getProviderRewardedAppId(), providerDTO.getProviderRewardedAppKey());
                        logApi.send(false, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), 72414, null);
                        adProviderIndex++;

                        if (withLimit && adProviderIndex >= adProviderPriorityList.size()) {
                            adProviderIndex = 0;
                            resetBan();
                            return findProviderToShowAd(activity, logApi, false);
                        } else
                            return findProviderToShowAd(activity, logApi, withLimit);
                    }
                } else {
                    adProviderIndex++;

                    if (withLimit && adProviderIndex >= adProviderPriorityList.size()) {
                        adProviderIndex = 0;
                        resetBan();
                        return findProviderToShowAd(activity, logApi, false);
                    } else
                        return findProviderToShowAd(activity, logApi, withLimit);
                }
            }

        } else {
            AdsATALog.i("#ADSMANAGER-REWARDED NOTIFICATION: There is no ready Rewarded AdProviders. Please check AdToApp.isAvailableAd(AdToApp.REWARDED) method or use callbacks.");
            logApi.send(false, 0, 1, 72416, null);
            return false;
        }
    }

    private void resetBan() {
        for (int inx = 0; inx < adProviderPriorityList.size(); inx++) {
            adProviderPriorityList.get(inx).resetBan();
        }
    }

    // callback for ad Provider
    public void providerLoadedSuccess(String provider) {
        // Example: the first load makes the count 1, below 2, so the next provider starts; the
        // second load makes it 2 and starts nothing.
        loadedProviderCount++;

        if (loadedProviderCount < ACTIVE_PROVIDER_LIMIT) {
            startInitializationNextProvider();
        }

        AdsATALog.i(String.format("#ADSMANAGER-REWARDED NOTIFICATION: Provider %s loaded success.", provider));

        reservedProvider = provider;
    }

    /**
     * Starts at most one provider: the first entry in list order whose instance is still
     * NOT_STARTED.
     */
    public void startInitializationNextProvider() {

        if (allInitialized) {
            return;
        }

        for (int inx = 0; inx < adProviderPriorityList.size(); inx++) {
            AdProviderDTO providerDTO = adProviderPriorityList.get(inx);
            String providerName = providerDTO.getProviderName();
            RewardedProvider providerInst = adProvidersList.get(providerName);

            if (providerDTO != null && providerInst != null) {
                if (providerInst.getInitializationState() == InitializationState.NOT_STARTED) {

                    providerInst.initializeProviderSDK(adToAppContext.getActivity(), providerDTO.getProviderRewardedAppId(), providerDTO.getProviderRewardedAppKey());

                    // If the last entry has no instance, the flag stays false and later calls
                    // simply find nothing to start.
                    if (inx == adProviderPriorityList.size() - 1) {
                        allInitialized = true;
                    }
                    return;
                }
            }
        }
    }

    public void createProviderPriorityLists(JSONObject json, final Activity activity) {

        // Resets cursor, fallback, flag and load count, then rebuilds all three collections. A
        // fresh map goes to the adapter, so instances from an earlier configuration are dropped.
        AdsATALog.i("AdToAppSDK: Rewarded module initialization started.");

        RewardedAdProviderParser jp = new RewardedAdProviderParser();

        try {
            adProviderIndex = 0;
            reservedProvider = null;
            allInitialized = false;
            loadedProviderCount = 0;
            currencySettings = jp.parseCurrencySettings(json, "reward");
            adProviderEntitiesList = jp.parse(json, "reward");
            adProviderPriorityList = new ArrayList<AdProviderDTO>(adProviderEntitiesList.values());
            adProvidersList = new HashMap<>();

            populateAdapter.populate(adProvidersList,adProviderPriorityList);

            // is there exist installed and available Providers
            if (adProviderPriorityList.size() == 0 || adProvidersList.size() <= 0) {
                // With nothing installed, neither the first start nor the retry timer is set up.
                AdsATALog.i("#ADSMANAGER-REWARDED NOTIFICATION: There is no available Rewarded AdProvider for further initialization.");
                return;
            } else {
                initializeAllProviders(adProviderPriorityList);
            }

            AdsATALog.i("==========\nAdToAppSDK: Instantiating RewardedProviders with the highest eCPM...");

        } catch (NullPointerException e) {
            // A NullPointerException, such as from a null parse result, ends setup with a printed
            // stack trace; the resets above stay in effect.
            e.printStackTrace();
        }
    }

    // all providers has been saved to list, now we initialize it
    private void initializeAllProviders(ArrayList<AdProviderDTO> adProviderPriorityList) {

        // The null check keeps the first installed entry in list order as the initial fallback.
        for (int inx = 0; inx < adProviderPriorityList.size(); inx++) {
            AdProviderDTO providerDTO = adProviderPriorityList.get(inx);
            String providerName = providerDTO.getProviderName();
            RewardedProvider providerInst = adProvidersList.get(providerName);

            if (providerDTO != null && providerInst != null) {
                if (reservedProvider == null)
                    reservedProvider = providerName;
            }
        }

        // Only one provider starts now; checkInitialization adds more until a load is reported.
        startInitializationNextProvider();
        checkInitialization();
    }

    /**
     * Every REINIT_INTERVAL_SEC (10 s) while no load has succeeded, starts another provider and
     * schedules itself again. Each wait runs on a new background thread, and the check itself on
     * the UI thread.
     */
    void checkInitialization() {
        // A new single-thread scheduler per call; shutdown right after scheduling still lets the
        // delayed task run by default, then the thread ends.
        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker.schedule(new Runnable() {

            @Override
            public void run() {
                adToAppContext.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Any successful load stops the chain. Once allInitialized is set, the
                        // starts do nothing but the timer keeps rescheduling while no load
                        // arrives.
                        if (loadedProviderCount == 0) {
                            startInitializationNextProvider();
                            checkInitialization();
                        }
                    }
                });
            }
        }, REINIT_INTERVAL_SEC, TimeUnit.SECONDS);
        worker.shutdown();
    }

    public void updateProvidersSDK(ProviderUpdateAction action, final Activity activity) {
        AdsATALog.i("AdToAppSDK: " + getClass().getName() + ".updateProvidersSDK(" + action + ")");
        for (int inx = 0; inx < adProviderPriorityList.size(); inx++) {
            String providerName = adProviderPriorityList.get(inx).getProviderName();
            RewardedProvider providerInst = adProvidersList.get(providerName);

            // Providers never started are skipped, so an update is not their first SDK call.
            if (providerInst != null && providerInst.getInitializationState() != InitializationState.NOT_STARTED) {
                providerInst.updateProviderSDK(action, activity);
            }
        }
    }

    // callback when a Provider fails to initialize
    public void initializeProviderCrash(String provider, Activity activity) {

        AdsATALog.i(String.format("#ADSMANAGER-REWARDED NOTIFICATION: Provider %s initialize crash.", provider));
        // Looks up the parsed map, which only createProviderPriorityLists sets; unknown names are
        // not logged.
        final AdProviderDTO providerDto = adProviderEntitiesList.get(provider);

        if (providerDto != null) {
            LogApi.send(activity, "reward", false, -3, Integer.parseInt(providerDto.getProviderId()), 72418, null, "I");
        }
    }

    public void notifyRewardedDismissed(final String adProvider) {

        // Each notify method posts the listener call to the UI thread and drops the event when
        // there is no listener or activity.
        final Activity activity = adToAppContext.getActivity();

        if (adToAppContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adToAppContext.getInterstitialListener().onInterstitialClosed("reward", adProvider);
                }
            });
        }

    }

    public void notifyRewardedStarted(final String adProvider) {

        final Activity activity = adToAppContext.getActivity();

        if (adToAppContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adToAppContext.getInterstitialListener().onInterstitialStarted("reward", adProvider);
                }
            });
        }
    }

    public void notifyRewardedCompleted(final String adProvider) {

        final Activity activity = adToAppContext.getActivity();

        if (adToAppContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Read when the posted task runs, so a reconfiguration in between changes the
                    // reported name and value.
                    RewardedAdValues currency = currencySettings;
                    adToAppContext.getInterstitialListener().onRewardedCompleted(adProvider, currency.getName(), currency.getValue());
                }
            });
        }
    }

    public void notifyFirstRewardedLoad(final String adProvider) {

        final Activity activity = adToAppContext.getActivity();

        if (adToAppContext.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adToAppContext.getInterstitialListener().onFirstInterstitialLoad("reward", adProvider);
                }
            });
        }
    }

}
