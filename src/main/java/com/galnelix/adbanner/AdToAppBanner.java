package com.galnelix.adbanner;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.Utilities;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.galnelix.logger.LogApi;
import com.galnelix.requests.RequestManager;
import com.galnelix.requests.ServerRequestCallback;
import com.galnelix.requests.ServerResponseStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdToAppBanner {

	/** Status banner available, set when a provider has loaded a banner */
	static Boolean isBannerAvailable = false;
	
	private static final int ATTEMPT_COUNT = 10;
	private static final int TIMEOUT_SEC = 30;
	private ScheduledExecutorService worker;
	  private ScheduledFuture future;
	  private int attemptNextCount = 0;

	/** The full queue of available ad adapters */
	private HashMap<String, BannerProvider> adProvidersList;
	private List<AdProviderDTO> adProviderPriorityList;
	private int adProviderIndex;
	private String providerNameToDisplayAd = "";
	private String lastLoadedProvider;
	private BannerAdContainer bac;
	private LogApi logApi;
	private BannerAdsManager bannerAdsManager;

	private ScheduledExecutorService bannerReInitWorker;
	private ScheduledFuture bannerReInitFuture;
	
	public static boolean isBannerAvailable(){
		return isBannerAvailable;
	}

	protected BannerAdsManager getBannerAdsManager(){
		return bannerAdsManager;
	}

	private boolean shouldTryToInitializeBanner;
	protected void initializeBanner(final Activity activity, final String appKey){

		// Init banner if has got connection
		if (Utilities.isNetworkConnected(activity) == false) {
			AdsATALog.i("WARNING: There is no internet connection. Timeout 30 seconds");

			// Setting this flag in order to check as soon as the connection
			// appears
			// to start the initialization process
			this.shouldTryToInitializeBanner = true;
			tryInitializeBanner(activity, appKey);
		} else {
			shouldTryToInitializeBanner = false;
			// An already initialized manager reuses its queue without a new credentials request.
			if(bannerAdsManager.isInitialized()){
				createProviderPriorityLists(activity);
			} else {
				final AdToAppContext adToAppContext = AdToApp.getAdToAppContextForBanner(bannerAdsManager ,activity);
				// These flags stay false until the response arrives.
				adToAppContext.setIsWaterFallInitialized(false);
				adToAppContext.setIsModerated(false);
				RequestManager.getCredentials(adToAppContext, adToAppContext.getSdkKey(), "banner", new ServerRequestCallback() {
					@Override
					public void onTaskDone(JSONObject resultParams) {

						// The raw response is cached for the HTTP-error fallback in onTaskError.
						Utilities.saveStringLocalData(activity, "providerParamsBanner", resultParams.toString());
						AdsATALog.i("");

						if (adToAppContext.getPersonagraph() != null) {
							String personagraphKey = adToAppContext.getPersonagraph().parseKey(resultParams);
							if (personagraphKey != null) {
								adToAppContext.getPersonagraph().start(personagraphKey);
							}
						}

						adToAppContext.setIsWaterFallInitialized(true);

						// In test mode a test banner is shown instead of building the provider
						// waterfall.
						if (AdToApp.isTestModeEnabled()) {
							if (resultParams.has("moderate")) {

								// Boolean.valueOf gives true only for "true" in any letter case,
								// and false for any other text.
								Boolean moderate = Boolean.valueOf(resultParams.optString("moderate"));
								adToAppContext.setIsModerated(moderate);

							}
							BannerAdTest testBanner = new BannerAdTest(bac.getContext());
							testBanner.createBanner(bac, adToAppContext.isWaterFallInitialized(), adToAppContext.isModerated());
						} else {
							bannerAdsManager.createProviderPriorityList(resultParams);
							createProviderPriorityLists(activity);
						}
					}

					@Override
					public void onTaskError(String error, ServerResponseStatus responseStatus) {
						AdsATALog.i("WARNING: " + error);
						// Probably the internet connection isn't valid yet (or wi-fi without connection)
						// or the server didn't respond
						// Waiting for timeout and retrying
						if(responseStatus == ServerResponseStatus.HTTP_CODE_ERROR){
							AdsATALog.i("WARNING: No connection to the service. Timeout 30 seconds. Reading params from cache.");
							// On an HTTP error a retry is scheduled, and meanwhile the lists are
							// built from the params cached by the last successful response.
							shouldTryToInitializeBanner = true;
							tryInitializeBanner(activity, appKey);
							// read cached params and build the provider lists from them
							try {
								String serverResultStrFromCache = Utilities.readStringLocalData(activity, "providerParamsBanner");
								JSONObject resultParamsFromCache = new JSONObject(serverResultStrFromCache);
								bannerAdsManager.createProviderPriorityList(resultParamsFromCache);
								createProviderPriorityLists(activity);

							} catch (JSONException e1) {
								AdsATALog.i("WARNING: No params in cache");
							}
						}
					};

				});
			}
		}
	}

	private void tryInitializeBanner(final Activity activity,final String appKey){
		// Schedule a single retry; skipped while one is already pending
		if(worker==null && future == null){
			worker = Executors.newSingleThreadScheduledExecutor();
		    future = worker.schedule(new Runnable() {
			      @Override
			      public void run() {
			        // Cleared first, so a retry that is still offline can schedule the next one.
			        future = null;
			        worker = null;
			    	  // The flag is checked when the retry fires, so a successful initialization
			    	  // in the meantime turns the retry into a no-op.
			    	  if(shouldTryToInitializeBanner)
			    	  {
			    		  initializeBanner(activity, appKey);
			    	  }
			      }
			    }, TIMEOUT_SEC, TimeUnit.SECONDS);
		    // The single delayed task still runs, and the thread ends after it.
		    worker.shutdown();
		}
	}

	protected AdToAppBanner(BannerAdContainer adContainer) {
		adProvidersList = new HashMap<String, BannerProvider>();
		adProviderPriorityList = new ArrayList<AdProviderDTO>();
		adProviderIndex = 0;
		bannerAdsManager = new BannerAdsManager();
		this.bac = adContainer;
	}

	/**
	 * Returns true if the provider passed to this method is the current provider
	 * @param provider The provider name to check for activeness
	 * @return True if the provider is active
	 */
	protected boolean isProviderActive(String provider)
	{
		return (providerNameToDisplayAd.equals(provider));
	}

	/**
	 * Returns true if the provider passed to this method has the highest eCpm
	 * @param provider The provider name to check
	 * @return True if the provider is first in the priority list
	 */
	protected boolean isProviderHighestECPM(String provider)
	{
		boolean blnResult = false;
		// An empty list yields false.
		if (adProviderPriorityList.size() > 0) {
			AdProviderDTO prvdObj = adProviderPriorityList.get(0);
			String providerName = prvdObj.getProviderName();
			blnResult = providerName.equals(provider);
		}
		return (blnResult);
	}
	protected String getProviderNameToDisplayAd()
	{
		return providerNameToDisplayAd;
	}

	/**
	 * A missing DTO or adapter moves straight on to the next provider. This can recurse through
	 * switchProvider.run, and the 30 s pause after each full round breaks the chain.
	 */
	protected void initializeProvider() {
		AdProviderDTO adProviderEntity = bannerAdsManager.getProviderEntity(providerNameToDisplayAd);
		BannerProvider bannerAdProvider = adProvidersList.get(providerNameToDisplayAd);
		//Init the banner with the new provider
		if(adProviderEntity!=null && bannerAdProvider!=null){
			bannerAdProvider.initializeProviderSDK(bac.getContext(), bac, adProviderEntity.getProviderBannerAppId(),
					adProviderEntity.getProviderBannerAppKey());
		} else {
			// In case of null reference of adProvider or bannerAdProvider object go to next provider
			nextProviderToShowAd();
		}

	}

	protected void nextProviderToShowAd() {
		// A delayed switch to the next provider is already scheduled
		if(bannerReInitWorker != null && bannerReInitFuture != null){
			return;
		}

		lastLoadedProvider = null;
		if(adProviderPriorityList.size()>0){
			// logApi stays null until the lists are built. The bounds check covers the -1 that
			// loadNextAd sets.
			if(logApi != null && adProviderIndex<adProviderPriorityList.size() && adProviderIndex>=0){
				AdProviderDTO prvObj = adProviderPriorityList.get(adProviderIndex);
				// Provider ids must be decimal integer strings, or parseInt throws
				// NumberFormatException.
				logApi.send(false, adProviderIndex, Integer.parseInt(prvObj.getProviderId()),
						72414, null);
			}
			adProviderIndex += 1;
			// Wrapping back to 0 means a full pass failed, so the listener hears of a failure once
			// per pass.
			if(adProviderPriorityList.size() <= adProviderIndex){
				adProviderIndex = 0;
				bac.notifyBannerFailedToLoad();
			}

			Runnable switchProvider = new Runnable() {
				@Override
				public void run() {
					// The switch is skipped if a provider has already reported a load and the
					// container holds a view.
					if((isBannerAvailable && bac.getChildCount()>0)){
						return;
					}

					attemptNextCount += 1;
					// The index is read when the task runs, so a delayed switch uses whatever
					// index is current at that moment.
					providerNameToDisplayAd = adProviderPriorityList.get(adProviderIndex).getProviderName();
					AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: SWITCHED TO THE PROVIDER: " + providerNameToDisplayAd + " attempt " + attemptNextCount);
					// Clearing these markers before initializeProvider lets the guard at the top of
					// nextProviderToShowAd accept the next failure, even one reported at once.
					if (bannerReInitFuture != null){
						bannerReInitFuture.cancel(true);
						bannerReInitFuture = null;
					}
					if(bannerReInitWorker != null){
						bannerReInitWorker = null;
					}
					initializeProvider();
				}
			};

			// Give up after too many rounds; wait before each new round; otherwise switch at once
			if((attemptNextCount / adProviderPriorityList.size()) > ATTEMPT_COUNT) {
				attemptNextCount = 0;
				adProviderIndex = 0;
				AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
			} else if(attemptNextCount>0 && attemptNextCount % adProviderPriorityList.size() == 0){
				bannerReInitWorker = Executors.newSingleThreadScheduledExecutor();
				bannerReInitFuture = bannerReInitWorker.schedule(switchProvider, TIMEOUT_SEC, TimeUnit.SECONDS);
				// The single delayed switch still runs, and the thread ends after it.
				bannerReInitWorker.shutdown();
			} else {
				switchProvider.run();
			}
			
		} else {
			AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
		}
	};

	protected void initializeProviderCrash(final String provider, final Activity activity) {
		AdsATALog.i(String.format("#ADSMANAGER-BANNER NOTIFICATION: Provider %s initialize crash.", provider));

		// Get the specific AdProviderDTO from the adProviderPriorityList object
		for(int inx=0; inx<adProviderPriorityList.size(); inx++){
			AdProviderDTO prvObj = adProviderPriorityList.get(inx);
			if(prvObj.getProviderName().equals(provider)) {
				LogApi.send(activity, "banner", false, -3,
						Integer.parseInt(prvObj.getProviderId()), 72418, null, "I");
				break;
			};
		}
	}

	protected void providerLoadedSuccess(String provider) {
		isBannerAvailable = true;
		if(logApi != null && adProviderIndex<adProviderPriorityList.size() && adProviderIndex>=0){
			AdProviderDTO prvObj = adProviderPriorityList.get(adProviderIndex);
			logApi.send(true, adProviderIndex, Integer.parseInt(prvObj.getProviderId()), 0, null);
		}
		lastLoadedProvider = provider;
		// A success restarts the round counting used in nextProviderToShowAd.
		attemptNextCount = 0;
	}

	protected void createProviderPriorityLists(Activity activity)
	{
		AdsATALog.i("AdToAppSDK: Banner module initialization started.");

		// Instantiate the custom BannerAdProviderPopulateAdapter to create and populate the AdProvider list
		final AdToAppContext adToAppContext = AdToApp.getAdToAppContextForBanner(bannerAdsManager ,activity);
		BannerAdProviderPopulateAdapter bannerAdProviderPopulate = new BannerAdProviderPopulateBase(adToAppContext);

		try { // try catch for crash handling cases
			adProviderPriorityList = bannerAdsManager.getProviderQueue();
			adProvidersList = new HashMap<String, BannerProvider>();
			bannerAdProviderPopulate.populate(adProvidersList, adProviderPriorityList);
			adProviderIndex = 0;
			// Both the queue and the adapter map must be non-empty. Queue entries without an
			// adapter are passed over later by initializeProvider.
			if (adProviderPriorityList.size() == 0 || adProvidersList.size() <= 0) {
				AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
			}
			else {
				logApi = new LogApi(bac.getContext(), "banner", adProviderPriorityList);
				providerNameToDisplayAd = adProviderPriorityList.get(adProviderIndex).getProviderName();

				initializeProvider();

				AdsATALog.i("==========\nAdToAppSDK: Instantiating BannerProvider with the highest eCPM...");
			}
		} catch(NullPointerException e) { // provider queue is a null reference
			e.printStackTrace();
		}
	}

	/**
	 * Update SDK method use provided Activity 
	 * @param update
	 * @param activity
	 */
	protected void updateProvidersSDK(ProviderUpdateAction update, Activity activity) {

		// Show the current method name in the log when this method was called
		AdsATALog.i("AdToAppSDK: "+ getClass().getName()+".updateProvidersSDK("+update+")");

		for(int inx=0; inx< adProviderPriorityList.size(); inx++){
			String providerName = adProviderPriorityList.get(inx).getProviderName();
			BannerProvider prov = adProvidersList.get(providerName);
			if(prov != null){
				// Providers reporting initialization state 0 are skipped.
				if(prov.getInitializationState()!= InitializationState.NOT_STARTED){
					prov.updateProviderSDK(update, activity);
				}
			}
		}
	}
	
	protected void setAutoRefreshProvidersSDK(boolean autoRefresh) {

		// Show the current method name in the log when this method was called
		AdsATALog.i("AdToAppSDK: "+ getClass().getName()+".setAutoRefresh("+autoRefresh+")");

		for(int inx=0; inx< adProviderPriorityList.size(); inx++){
			String providerName = adProviderPriorityList.get(inx).getProviderName();
			BannerProvider prov = adProvidersList.get(providerName);
			if(prov != null){
				prov.setAutoRefresh(autoRefresh);
			}
		}
	}

	protected void loadNextAd() {
		// Nothing to load until the provider lists are built
		if(adProviderPriorityList.size() == 0) {
			return;
		}
		try {
			// Each call restarts from the first, highest-eCPM provider.
			adProviderIndex = 0;
			providerNameToDisplayAd = adProviderPriorityList.get(adProviderIndex).getProviderName();
			adProvidersList.get(providerNameToDisplayAd).loadNextAd();
		} catch(NullPointerException e) { // provider is a null reference
			AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider. Probably you didn't initialize this adType.");
			isBannerAvailable = false;
			// -1 skips the failure log for an index that was never tried and makes the next
			// increment land on 0.
			adProviderIndex = -1;
			nextProviderToShowAd();
		};
	}
}
