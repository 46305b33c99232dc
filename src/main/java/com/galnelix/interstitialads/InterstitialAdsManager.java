/*
 * Picks, loads and shows interstitial ads from a set of ad providers. createProviderPriorityLists
 * parses the JSON into descriptors held in a list and a name-keyed map, builds one provider
 * instance per name through the populate adapter, and then starts loading. Providers start loading
 * one at a time: each load success starts another until ACTIVE_PROVIDER_LIMIT have loaded, and
 * later providers start only when an availability check or a show finds that limit reached. A show
 * walks the list recursively from adProviderIndex, and if nothing can show, the listener decides
 * whether the reserved provider is shown anyway.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.galnelix.logger.LogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The Interstitial Ads Manager controls current AdProvider for further
 * interstitial getting and displaying, loads AdProviders by the priority,
 * reserves the last loaded one, and helps to update AdProviders.
 */
public final class InterstitialAdsManager {

	/**
	 * Instances by provider name; list entries whose name has no instance here are skipped by
	 * every loop below.
	 */
	private HashMap<String, InterstitialProvider> adProvidersList = new HashMap<String, InterstitialProvider>();
	/**
	 * Descriptors walked by every search; adProviderIndex indexes into this list.
	 */
	private ArrayList<AdProviderDTO> adProviderPriorityList  = new ArrayList<AdProviderDTO>();
	/**
	 * Null until createProviderPriorityLists parses; initializeProviderCrash reads it to find the
	 * provider id.
	 */
	private HashMap<String, AdProviderDTO> adProviderEntitiesList;
	private AdToAppContext adToAppContext;
	private InterstitialAdProviderPopulateAdapter populateAdapter;

	/**
	 * Where the next show search resumes; set back to 0 after a successful show or when the walk
	 * runs off the end.
	 */
	private int adProviderIndex = 0;
	/**
	 * Fallback shown when the search fails; set to the first populated provider, then to the
	 * latest loaded or shown one.
	 */
	private String reservedProvider;
	private boolean firstAdLoad = true;
	/**
	 * Loads per batch: providerLoadedSuccess chains initialization only while loadedProviderCount
	 * is below this, and the batch-restart checks fire when it equals this.
	 */
	private static final int ACTIVE_PROVIDER_LIMIT = 2;
	/**
	 * Set once the last list entry has been started; from then on startInitializationNextProvider
	 * does nothing.
	 */
	private boolean allInitialized = false; 
	private int loadedProviderCount = 0;
	private static final int REINIT_INTERVAL_SEC = 10;
	
	/**
	 * Replaced by createProviderPriorityLists; the value "interstitial" makes type filters accept
	 * every provider.
	 */
	private String mAdType = "interstitial";
	
	protected String getAdType() {
		return mAdType;
	}
	
	public InterstitialAdsManager(AdToAppContext adToAppContext) {
		if (adToAppContext == null) {
			throw new IllegalArgumentException("AdToAppContext can't be null");
		}
		this.adToAppContext = adToAppContext;
	}

	public AdToAppContext getAdToAppContext() {
		return adToAppContext;
	}
	
	/**
	 * Returns the parsed weight of the first available provider in list order, or 0 if none.
	 * Example: A ("5", unavailable), B ("3", available) gives 3. A non-numeric weight throws
	 * NumberFormatException.
	 */
	public int getHighestAvailableWeight(){
		
		for(int inx=0; inx<adProviderPriorityList.size(); inx++){
			AdProviderDTO providerDTO = adProviderPriorityList.get(inx);
			InterstitialProvider providerInst = adProvidersList.get(providerDTO.getProviderName());
			
			if( providerInst != null && providerInst.isAvailable() ) {
				return Integer.parseInt(providerDTO.getProviderWeight());
			}
		}
		return 0;
	}

	/**
	 * Gets ready status of the loaded AdProviders. Starts initialization of the
	 * next AdProvider if none is ready and the active provider limit is reached.
	 */
	public boolean isAvailable(String adType) {
		
		for(int inx=0; inx<adProviderPriorityList.size(); inx++){
			String providerName = adProviderPriorityList.get(inx).getProviderName();
			InterstitialProvider providerInst = adProvidersList.get(providerName);

			// "interstitial" matches any provider; any other type must equal the provider's own ad
			// type.
			if(  providerInst != null 
					&& (adType.equals("interstitial") || providerInst.getAdType().equals(adType))
					&& providerInst.isAvailable() ) {
				return true;
			}
		}
		// Nothing is ready but a full batch has loaded, so the count is cleared and one more
		// provider is started; the reset keeps this from firing again until two more loads arrive.
		if( !allInitialized && loadedProviderCount == ACTIVE_PROVIDER_LIMIT) {
			loadedProviderCount = 0;
			startInitializationNextProvider();
		}
		return false;
	}

	/**
	 * Check if Interstitial Ad providers were set up.
	 * @return True if the priority list and the provider list are not empty.
	 */
	public boolean isInitialized() {
		// Both must be non-empty, because populate may build instances for only some of the parsed
		// names.
		return adProviderPriorityList.size() > 0 && adProvidersList.size() > 0;
	}

	/**
	 * Displays next available Interstitial content.
	 */
	public void showInterstitial() {
		displayInterstitial("interstitial");
		
	}

	public void showInterstitial(String adType) {
		displayInterstitial(adType);
	}

	private void displayInterstitial(String adType) {

	// Logs the call made before setup, but still runs the search, which logs its own outcome.
	if(!isInitialized()) {
			LogApi.send(adToAppContext.getContext(), adType, false, 0, 1, 72417, null, "2"); 
		}

		// With no listener set, forceShow stays true and the reserved provider is always tried.
		if (!findProviderToShowAd(adToAppContext.getActivity(), adType)) {

			boolean forceShow = true;
			if(adToAppContext.getInterstitialListener() != null) {
				forceShow = adToAppContext.getInterstitialListener().onInterstitialFailedToShow(adType);
			}

			// The reserved provider is shown without an availability check; any exception,
			// including a NullPointerException for a name missing from the map, is printed and
			// swallowed.
			if (forceShow && reservedProvider != null) {
				try {
					adProvidersList.get(reservedProvider).showAd();
					AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL " +
							"NOTIFICATION: %s AdProvider[reserved] =%s= show.", adType, reservedProvider));
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Finds the first ready AdProvider by priority and shows its ad.
	 */
	protected boolean findProviderToShowAd(Activity activity, String adType) {
		return findProviderToShowAd(activity, adType, null, true);
	}
	
	/**
	 * Finds first ready provider to show and shows interstitial video
	 * @param activity
	 * @param logger logger shared between the recursive calls, or null to create a new one
	 * @param withLimit flag to understand whether we need to consider limits like number of shows or should we just show wherever possible
	 * @return boolean whether we were able to show interstitial or not 
	 */
	protected boolean findProviderToShowAd(Activity activity, String adType, LogApi logger, boolean withLimit) {
		// One logger is passed through every recursive call, so all attempts of a search go to the
		// same LogApi.
		LogApi logApi;
		if (logger != null) {
			logApi = logger;
		}
		else {
			logApi = new LogApi(adToAppContext.getContext(), mAdType, adProviderPriorityList);
		}
		// Checks if there are more than 0 available AdProviders.
		if( adProviderPriorityList.size() > 0 ) {

			// The index ran past the end without a show, which happens in the unlimited pass or
			// after skipped entries. The walk wraps to 0, may start a new provider, logs code
			// 72414 and fails.
			if(adProviderPriorityList.size() <= adProviderIndex) {
				adProviderIndex = 0;
				if( !allInitialized && loadedProviderCount == ACTIVE_PROVIDER_LIMIT) {
					loadedProviderCount = 0;
					startInitializationNextProvider();
				}
				AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL " +
						"NOTIFICATION: There is no available %s AdProvider. " +
						"Probably was initialized wrong adType.", adType));

				logApi.send(false, -2, 1, 72414, null);
				return false;
			}

			AdProviderDTO providerDTO = adProviderPriorityList.get(adProviderIndex);
			String adProviderName = providerDTO.getProviderName();
			InterstitialProvider providerInst = adProvidersList.get(adProviderName);
			// Entries without an instance are skipped by advancing the index and recursing, so
			// recursion depth is bounded by the list size.
			if( providerDTO == null || providerInst == null){
				adProviderIndex++;
				return findProviderToShowAd(activity, adType, logApi, withLimit);
			}

			// Skips providers whose type does not match a specific requested type.
			if(!adType.equals("interstitial")
					&& !providerInst.getAdType().equals(adType)){
	
				adProviderIndex++;
				return findProviderToShowAd(activity, adType, logApi, withLimit);
			}

			// An unavailable provider, or one whose descriptor refuses another show while limits
			// apply, is asked to initialize again. The failure is logged with its list position
			// and the walk moves on.
			if(!providerInst.isAvailable() 
					|| (!providerDTO.shouldShow() && withLimit)) {
				providerInst.initializeProviderSDK(activity, 
						providerDTO.getProviderInterstitialAppId(), 
						providerDTO.getProviderInterstitialAppKey());
				logApi.send(false, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), 
						72414, null);
				
				adProviderIndex++;
				// A limited walk that reaches the end clears every ban and walks again from 0
				// without limits, so only availability counts. Example: two available but banned
				// providers are both skipped, then provider 0 shows on the second pass.
				if (withLimit && adProviderIndex >= adProviderPriorityList.size()) {
					adProviderIndex = 0;
					resetBan();
					return findProviderToShowAd(activity, adType, logApi, false);
				}
				
				return findProviderToShowAd(activity, adType, logApi, withLimit);
			}
			// Show next AdProvider and reserve it Ad for next usage.

			providerInst.showAd();
			// Counts the show on the descriptor, which feeds its shouldShow limit.
			providerDTO.incShow();
			AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL " +
					"NOTIFICATION: %s AdProvider[%d] =%s= show.", 
					adType, adProviderIndex, adProviderName));
			logApi.send(true, adProviderIndex, Integer.parseInt(providerDTO.getProviderId()), 0, null);
			// The provider just shown becomes the fallback for the next failed search.
			reservedProvider = adProviderName;
			// The last entry showed with a full batch loaded. The count is set to 1, not 0, so the
			// next load brings it back to the limit without chaining a further start.
			if( !allInitialized && loadedProviderCount == ACTIVE_PROVIDER_LIMIT 
					&& adProviderIndex == adProviderPriorityList.size()-1 ) {
				loadedProviderCount = 1;
				startInitializationNextProvider();
			}
			// The next search starts again from the top of the list.
			adProviderIndex = 0;
			return true;
		} else {
			AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL " +
					"NOTIFICATION: There is no ready %s AdProviders. " +
					"Please check AdToApp.isAvailableAd(AdToApp.%s) " +
					"method or use callbacks." , adType, adType.toUpperCase()));

			// Empty list: logs code 72416 and returns false.
			logApi.send(false, 0, 1, 72416, null);
		}		
		return false;
	}

	/**
	 * Calls resetBan on every descriptor so the next limited walk judges them afresh.
	 */
	private void resetBan() {
		for(int inx=0; inx<adProviderPriorityList.size(); inx++){
			adProviderPriorityList.get(inx).resetBan();
		}
	}
	/**
	 * Notifies manager when any Interstitial Ad provider is loaded and initialized properly.
	 * @param provider AdProvider's name
	 * @param adType
	 */
	protected void providerLoadedSuccess(String provider, String adType ) {
		// Example: the first load gives count 1 (below 2), which starts the next provider; the
		// second load gives 2 and stops the chain. The latest loaded provider also becomes the
		// fallback.
		loadedProviderCount++;
		if( loadedProviderCount < ACTIVE_PROVIDER_LIMIT ) {
			startInitializationNextProvider();
		}
		AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %sProvider %s loaded success.",
				adType, provider));
		reservedProvider = provider;
	}

	/**
	 * Looks for the next not initialized Interstitial AdProvider and initializes it.
	 */
	void startInitializationNextProvider() {

		// Once the last entry has been started, later calls from callbacks, retries or shows do
		// nothing.
		if(allInitialized) {
			return ;
		}
		for(int inx=0; inx<adProviderPriorityList.size(); inx++){
			AdProviderDTO providerDTO = adProviderPriorityList.get(inx);
			String providerName = providerDTO.getProviderName();
			InterstitialProvider providerInst = adProvidersList.get(providerName);

			// Starts only the first NOT_STARTED entry per call (break below); entries already
			// started, loaded or failed are passed over.
			if( providerDTO != null && providerInst != null
					&& providerInst.getInitializationState() == InitializationState.NOT_STARTED) {

				providerInst.initializeProviderSDK(
						adToAppContext.getActivity(),
						providerDTO.getProviderInterstitialAppId(), 
						providerDTO.getProviderInterstitialAppKey());
				
				// Example: with 3 entries, starting index 2 sets allInitialized.
				if( inx == adProviderPriorityList.size()-1 ) {
					allInitialized = true;
				}
				break;
			}
		}
	}

	/**
	 * This method populates Interstitial AdProviders with default settings and cache them. 
	 * @param adType
	 */
	public void createProviderPriorityLists(JSONObject json, Activity activity, String adType) {

		AdsATALog.i("AdToAppSDK: Interstitial module initialization started.");
		// The adapter is built once and reused on later calls, keeping the adType of the first
		// call.
		if(populateAdapter == null) {
			populateAdapter = new InterstitialAdProviderPopulateBase(adToAppContext, adType);
		}

		InterstitialAdProviderParserBase jp = new InterstitialAdProviderParserBase();
		try {
			// Search position and fallback are reset before parsing so a repeated setup starts a
			// fresh search.
			mAdType = adType;
			adProviderIndex = 0;
			reservedProvider = null;

			adProviderEntitiesList = jp.parse(json, adType);
			adProviderPriorityList = new ArrayList<AdProviderDTO>(adProviderEntitiesList.values());
			adProvidersList = new HashMap<String, InterstitialProvider>();
			// The adapter fills the new map from the descriptors; names it cannot build stay in
			// the list without an instance.
			populateAdapter.populate(adProvidersList, adProviderPriorityList);
		
			// Nothing to load: no initialization and no retry timer are started.
			if( adProviderPriorityList.size() == 0 || adProvidersList.size() <= 0) { 

				AdsATALog.i("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no " +
						"available Interstitial AdProvider for further initialization.");
				return ;
			}
			initializeAllProviders(adProviderPriorityList);
			AdsATALog.i("==========\nAdToAppSDK: Instantiating " +
				"InterstitialProvider with the highest eCPM...");

		}catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a specific ad type to each instance and makes the first populated provider the
	 * initial fallback. Then it starts the first load and the retry timer.
	 */
	private void initializeAllProviders(ArrayList<AdProviderDTO> adProviderPriorityList) {
		for(int inx=0; inx<adProviderPriorityList.size(); inx++){
			
			AdProviderDTO providerDTO = adProviderPriorityList.get(inx);
			String providerName = providerDTO.getProviderName();
			InterstitialProvider providerInst = adProvidersList.get(providerName);

			if( providerDTO != null && providerInst != null ) {
				// With "interstitial", each provider keeps its own default type.
				if( ! mAdType.equals("interstitial") ){
					providerInst.setAdType(mAdType);
				}
				
				if(reservedProvider == null){
					reservedProvider = providerName;					
				}
			}
		}
		
		startInitializationNextProvider();
		checkInitialization();
	}

	// Retries initialization of the next provider every REINIT_INTERVAL_SEC seconds
	// until at least one provider has loaded.
	void checkInitialization(){
		// Each retry creates a new executor, shut down once its single check is scheduled; the
		// check itself runs on the UI thread. The retries stop once any provider has loaded.
		ScheduledExecutorService  worker = Executors.newSingleThreadScheduledExecutor();
		worker.schedule(new Runnable() {
		  public void run() {
		  	adToAppContext.getActivity().runOnUiThread(new Runnable() {
		  		public void run() {
		  			if( loadedProviderCount == 0 ) {
						startInitializationNextProvider();
						checkInitialization();
		  			}
		  		}
		  	});
		   }
		}, REINIT_INTERVAL_SEC, TimeUnit.SECONDS);
		// The delayed check still runs after shutdown under the executor's default policy, and the
		// worker thread then ends.
		worker.shutdown();
	}	

	/**
	 * Pause/resume goes only to providers that have left NOT_STARTED, because the others have not
	 * configured their SDK.
	 */
	public void updateProvidersSDK(ProviderUpdateAction action, Activity activity ) {
		AdsATALog.i("AdToAppSDK: " + this.getClass().getName() + ".updateProvidersSDK(" + action + ")");
		for( int inx = 0; inx < adProviderPriorityList.size(); inx++ ){
			String providerName = adProviderPriorityList.get(inx).getProviderName();
			InterstitialProvider providerInst = adProvidersList.get(providerName);

			if (providerInst != null && providerInst.getInitializationState() != InitializationState.NOT_STARTED) {
				providerInst.updateProviderSDK(action, activity);
			}
		}
	}
	
	/**
	 * Sends crash code 72418 with the provider's parsed id; a name unknown to the descriptor map
	 * is only written to the local log.
	 */
	protected void initializeProviderCrash(String provider, Activity activity) {
		AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: Provider %s initialize crash.", provider));
		AdProviderDTO providerDto = adProviderEntitiesList.get(provider);
		if (providerDto != null) {
			LogApi.send(activity, mAdType, false, -3, 
					Integer.parseInt(providerDto.getProviderId()), 72418, 
					null, "I");
		}
	}
	
	protected boolean isFirstAdLoad() {
		return firstAdLoad;
	}
	
	/**
	 * The flag is cleared before the callback is posted, so later loads do not repeat the
	 * first-load notice; the callback runs on the UI thread with the manager's ad type.
	 */
	protected void notifyFirstInterstitialLoad(final String provider) {
		firstAdLoad = false;
		
		Activity activity = adToAppContext.getActivity();
		if (adToAppContext.getInterstitialListener() != null && activity != null) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						adToAppContext.getInterstitialListener().onFirstInterstitialLoad(mAdType, provider);
				}
			});
		}
	}
	
	/**
	 * Like the other notify methods, this posts to the UI thread and drops the event when there is
	 * no listener or no activity.
	 */
	protected void notifyInterstitialStarted(final String adType, final String provider) {
		Activity activity = adToAppContext.getActivity();
		
		if (adToAppContext.getInterstitialListener() != null && activity != null) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adToAppContext.getInterstitialListener().onInterstitialStarted(adType, provider);
				}
			});
		}
	}
	
	protected void notifyInterstitialClicked(final String adType, final String provider) {
		Activity activity = adToAppContext.getActivity();
		if (adToAppContext.getInterstitialListener() != null && activity != null) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adToAppContext.getInterstitialListener().onInterstitialClicked(adType, provider);
				}
			});
		}
	}
	
	protected void notifyInterstitialClosed(final String adType, final String provider) {
		Activity activity = adToAppContext.getActivity();
		if (adToAppContext.getInterstitialListener() != null && activity != null) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adToAppContext.getInterstitialListener().onInterstitialClosed(adType, provider);
				}
			});
		}
	}
	
}
