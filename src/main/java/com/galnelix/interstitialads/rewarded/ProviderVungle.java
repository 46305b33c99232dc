package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.lang.ref.WeakReference;

/**
 * Vungle rewarded video ad provider, allows inclusion into the mediation chain
 */
public class ProviderVungle implements RewardedProvider, EventListener {

	//members
	private int initializationState = InitializationState.NOT_STARTED;
	private String mAppId;
	/**
	 * Starts empty so that the first initialize call always runs the init.
	 */
	private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
	private VunglePub vunglePub = null;
	private RewardedAdsManager rewardedAdsManager;
	    
	/**
	 * checks if the SDK is installed
	 */
	static boolean isProviderInstalled(){
		try {
			Class.forName("com.vungle.publisher.VunglePub");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
	
	public ProviderVungle(RewardedAdsManager manager){
		rewardedAdsManager = manager;
	}

	/** shows the provider's ad */
	@Override
	public void showAd(){
		if(vunglePub != null){
			vunglePub.playAd();
		}
	}

	/** @return true if and only if the provider's ad is available to be shown. */
	@Override
	public boolean isAvailable() {
		// State 3 comes from onAdPlayableChanged(true). isAdPlayable is still checked because a
		// later false does not lower the state.
		return initializationState== InitializationState.LOADED && vunglePub!=null && vunglePub.isAdPlayable();
	}
	
	/**
	 * Initializes the ProviderVungle. On failure, moves to the next provider.
	 * 
	 * @param activity The activity passed through the initialization function
	 * @param parametersArr Receive the provider parameters like 0 - app ID
	 */ 
	@Override
	public void initializeProviderSDK(final Activity activity, String... parametersArr) {
		//save appID
		mAppId = parametersArr[0];
		
		activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			try
    			{
    				Activity cActivity = mActivity.get();
    				// A null vunglePub also forces init again, e.g. when an earlier attempt threw
    				// before it was assigned.
    				if(cActivity == null || !cActivity.equals(activity) ||vunglePub==null)
    				{
    					//save a reference for the application's main activity
			            mActivity=new WeakReference<Activity>(activity);
	
			            //init provider
			            vunglePub=VunglePub.getInstance();
			            // init must come before getGlobalAdConfig and setting the listeners.
			            vunglePub.init(activity,mAppId);
			            
			            //prepare the ad configuration
			            AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
			            // The global config is marked incentivized so that plays count as rewarded
			            // views.
			            globalAdConfig.setIncentivized(true);
			            
			            //assign event listener
			            vunglePub.setEventListeners(ProviderVungle.this);
			            
			            AdsATALog.i("#PROVIDER" + " =VUNGLE=(RewardedAd) "+ "INSTANTIATED");
			            
			            //change state as if we've instantiated it..
		                if(initializationState== InitializationState.NOT_STARTED)
		                	initializationState= InitializationState.STARTED;  
    				}
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    				//failed instantiate the provider, count the crash
    				rewardedAdsManager.initializeProviderCrash("Vungle",activity);
    				//move to next provider
    				if(initializationState!= InitializationState.FAILED)
    				{
    					initializationState= InitializationState.FAILED;
    					rewardedAdsManager.startInitializationNextProvider();
    				}
    			}
    		}
		});
	}

	
	/**
	 * performs the relevant's behavior of the given action
	 * @param action the action to perform (resume, pause, distory)
	 * @param activity the actuivity to use in the update
	 */
	@Override
	public void updateProviderSDK(ProviderUpdateAction action,Activity activity) {		
		if(vunglePub==null)
			return;
		
		switch (action) {
		case RESUME:
			vunglePub.onResume();
			break;
		case PAUSE:
			vunglePub.onPause();
			break;
		case DESTROY:
			// DESTROY only removes the listeners. They are set again only by a new init with a
			// different activity.
			vunglePub.clearEventListeners();
			break;
		default:
			break;
		}		
	}


	/** 
	 * returns the initialization state of the provider's ad
	 * @return the ad state (not initated , initiated , error)
	 */
	@Override
	public int getInitializationState() {
		return initializationState;
	}

	/**
	 * Dismissal is reported whether or not the view succeeded; the reward is decided in
	 * onVideoView.
	 */
	@Override
	public void onAdEnd(boolean wasSuccessfulView) {	
		//notify inner dismiss method
		rewardedAdsManager.notifyRewardedDismissed("Vungle");	
	}

	@Override
	public void onAdStart() {
		rewardedAdsManager.notifyRewardedStarted("Vungle");
		
	}

	@Override
	public void onAdUnavailable(String reason) {
		// This guard starts the next provider only once, even if init also failed.
		if (initializationState!= InitializationState.FAILED)
		{
			initializationState= InitializationState.FAILED;
			rewardedAdsManager.startInitializationNextProvider();
		}
		
		AdsATALog.i("#PROVIDER" + " =VUNGLE=(RewardedAd) "+ String.format("AD UNAVAILABLE. Error: %s", reason));	
	}

	@Override
	public void onAdPlayableChanged(boolean isAdPlayable) {	
		// A false value is ignored here; isAvailable still rejects the ad through isAdPlayable.
		if(isAdPlayable)
		{
			//ad available
    		initializationState= InitializationState.LOADED;
    		rewardedAdsManager.providerLoadedSuccess("Vungle");
    		
    		AdsATALog.i("#PROVIDER" + " =VUNGLE=(RewardedAd) "+ "AD AVAILABLE");
    		
    		if (rewardedAdsManager.firstAdLoad){
    			//notify only at the first load time
    			rewardedAdsManager.firstAdLoad = false;
    			rewardedAdsManager.notifyFirstRewardedLoad("Vungle");
    		}
		}
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis,
			int videoDurationMillis) {
		// The reward is given only for a completed view; the watched and total durations are not
		// used.
		if(isCompletedView){
			rewardedAdsManager.notifyRewardedCompleted("Vungle");

		}
	}
}
