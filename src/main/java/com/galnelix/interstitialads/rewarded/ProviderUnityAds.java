package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.interstitialads.UnityAdsListener;
import com.galnelix.logger.AdsATALog;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.webapp.UnityAdsWebData;

/**
 * Unity Ads rewarded provider. The SDK instance and load flags are shared with the interstitial
 * side through static fields on UnityAdsListener.
 */
public final class ProviderUnityAds implements RewardedProvider {
 
	private InterstitialAdsManager interstitialAdsManager;
	private RewardedAdsManager rewardedAdsManager;
	private String zone;
    //config for Uniyad Ads
	private int initializationState = InitializationState.NOT_STARTED;
	
	/**
	 * checks if the SDK is installed
	 */
	static boolean isProviderInstalled(){
		try {
			Class.forName("com.unity3d.ads.android.UnityAds");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * C'tor
	 */
	protected ProviderUnityAds(InterstitialAdsManager interstitialMngr, RewardedAdsManager rewardedAdsMngr){
		//save a reference to the InterstitialManager
		interstitialAdsManager = interstitialMngr;
		rewardedAdsManager = rewardedAdsMngr;
	}

	/**
	 * Initializes the ProviderUnityAds. On failure, moves to the next provider.
	 * 
	 * @param activity The activity passed through the initialization function
	 * @param parametersArr parameters of the provider, like gameId
	 */ 
	@Override
	public void initializeProviderSDK(final Activity activity, final String... parametersArr) {
		//get the zone id
		zone= parametersArr[1];
		// Both parameters are needed: [1] (zone) is read here on the caller's thread, and [0]
		// (game id) is read inside the runnable.
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try
            	{	
               	 //set the rewarded provider instantiated flag to true in order to target only 1 of them
	                UnityAdsListener.isRewardedInstantiated= true;
	                
	                //create the unityAdsListener here in order to catch the OnInitialized (if not already loaded)
		        	final UnityAdsListener unityAdsListener =new UnityAdsListener(ProviderUnityAds.this,interstitialAdsManager, rewardedAdsManager);
        			// The SDK is initialized only if the shared listener has not loaded yet.
        			// Otherwise the new listener is told about the earlier load just below.
        			if(!UnityAdsListener.isLoaded)
                 		//initialize the sdk with the Unity Aad Listener. Ad will only be shown if initialied
        				UnityAds.init(activity,parametersArr[0], unityAdsListener);
        					
                    //Set provider's zone has a default zone
                    if(UnityAdsWebData.getZoneManager()!= null)
                    	UnityAds.setZone(zone);
                    
                    AdsATALog.i("#PROVIDER" + " =UNITYADS=(RewardedAd) "+ "INSTANTIATED");
                    
                    //if AtA already loaded ad, we call first event
                    if(UnityAdsListener.isLoaded)
                    	unityAdsListener.notifyFirstRewardedLoad();
                    
                    //change state as if we've instantiated it..
	                if(initializationState == InitializationState.NOT_STARTED)
	                	initializationState = InitializationState.STARTED; 
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            		//failed instantiate the provider, count the crash
            		rewardedAdsManager.initializeProviderCrash("UnityAds",activity);
            		//move to next provider
            		if(initializationState!=  InitializationState.FAILED)
            		{
            			initializationState = InitializationState.FAILED;
            			rewardedAdsManager.startInitializationNextProvider();
            		}
            	}
            }
		});
	}
	
	/** @return true if and only if the provider's ad is available to be shown. */
	@Override
	public boolean isAvailable() {
		//Set provider's zone has a default zone
        if(UnityAdsWebData.getZoneManager()!= null)
        	UnityAds.setZone(zone);
		// The zone is applied again before the checks so that they refer to this provider's zone.
		return initializationState == InitializationState.LOADED && UnityAds.canShow() && UnityAds.canShowAds();
	}

	/** 
	 * returns the initialization state of the provider's ad
	 * @return the ad state (not initated , initiated , error)
	 */
    public int getInitializationState() {
		return  initializationState;
	}
	
	/**
	 * This class never assigns state 3 itself; a caller must set it here, or isAvailable stays
	 * false.
	 */
	public void setInitializationState(int state) {
		initializationState = state;
	}

	/** shows the provider's ad */
	@SuppressWarnings("deprecation")
	public void showAd() {
		// If either check fails, this call does nothing and reports no failure.
		if(UnityAds.canShow() && UnityAds.canShowAds())
		{
	    	//set the Unity first free ad to rewarded
	    	UnityAdsListener.isRewardedShowStart =true;
	    	 
	    	//Set provider's zone has a default zone
            if(UnityAdsWebData.getZoneManager()!= null)
            	UnityAds.setZone(zone);
			UnityAds.show();
		}
	}
	
	/**
	 * performs the relevant's behavior of the given action
	 * @param action the action to perform (resume, pause, distory)
	 * @param activity the actuivity to use in the update
	 */
	public void updateProviderSDK(ProviderUpdateAction action,Activity activity) {
		//updates relevant to all ads
		if (initializationState== InitializationState.NOT_STARTED)
			return;
		
		// Only RESUME is handled: it moves the SDK to the resumed activity. Nothing is done while
		// the state is still 0.
		switch (action) {
		case RESUME:
			UnityAds.changeActivity(activity);
			break;
		default:
			break;
		}
	} 

}
