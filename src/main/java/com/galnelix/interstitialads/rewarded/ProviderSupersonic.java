package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.lang.ref.WeakReference;

/**
 * Supersonic rewarded video provider in the mediation chain. initializationState is 0 before any
 * init, 1 after init was issued, 2 after a failure that already started the next provider, and 3
 * once an ad became available.
 */
public class ProviderSupersonic implements RewardedProvider {
	//members
	private Supersonic mMediationAgent;
	private RewardedAdsManager rewardedAdsManager;
	/**
	 * Starts empty so that the first initialize call always passes the activity check and runs the
	 * init.
	 */
	private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
	private String mAppKey;
	private String mUserId;
	@SuppressWarnings("unused")
	private String mPlacementName = "DefaultRewardedVideo";
    //config for supersonic
    private int initializationState = InitializationState.NOT_STARTED;
    
    /**
     * checks if the SDK is installed
     */
	static boolean isProviderInstalled(){
		try {
			Class.forName("com.supersonic.mediationsdk.sdk.SupersonicFactory");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
	
	//C'tor
	protected ProviderSupersonic(RewardedAdsManager manager){
		rewardedAdsManager = manager;
		// SupersonicFactory is referenced here, so this must only be constructed when
		// isProviderInstalled returned true, or class loading fails.
		mMediationAgent = SupersonicFactory.getInstance();
	}
	
	/** shows the provider's ad */
	public void showAd(){
		mMediationAgent.showRewardedVideo();
	}
	
	/** @return true if and only if the provider's ad is available to be shown. */
	public boolean isAvailable()
	{
	    // The SDK's own availability is not enough. State 3 is set only by
	    // onVideoAvailabilityChanged(true), and after a failure (state 2) this stays false.
	    return mMediationAgent.isRewardedVideoAvailable() && initializationState == InitializationState.LOADED;
	}
	
	/**
	 * Initializes the ProviderSupersonic. On failure, moves to the next provider.
	 * 
	 * @param activity The activity passed through the initialization function
	 * @param parametersArr the provider parameters, 0 - app key
	 */ 
	public void initializeProviderSDK(final Activity activity, String... parametersArr){
		//get the app key and user id for the provider's SDK
		 mAppKey = parametersArr[0];
		 // The advertising id from the shared context is used as the Supersonic user id.
		 mUserId = rewardedAdsManager.getAdToAppContext().getAdId();
		 // parametersArr[0] is read before posting, so an empty array throws on the caller's
		 // thread, outside the catch below.
		 activity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	try
		            	{
		            		Activity cActivity = mActivity.get();
		            		// A repeated call with the same live activity does nothing. Init runs
		            		// again only for a different activity or after the old one was
		            		// collected.
		            		if(cActivity==null || !cActivity.equals(activity))
		            		{
		            			//save a reference for the application's main activity
		            			mActivity=new WeakReference<Activity>(activity);
		            			
		            			//pass targeting parameters and extra properties
		            			AdToAppContext adToAppContext = rewardedAdsManager.getAdToAppContext();
		            			
		            			String age=adToAppContext.getTargetingParam("age");
		            			String gender=adToAppContext.getTargetingParam("gender");
		
		            			// A non-numeric age makes parseInt throw. It is caught below and
		            			// handled as a provider crash, which moves on to the next
		            			// provider.
		            			if(age!=null)
		            				mMediationAgent.setAge(Integer.parseInt(age));
		            			// Only the exact lower-case "male" or "female" is forwarded; any
		            			// other gender value is ignored.
		            			if(gender!=null && gender.equals("male"))
		            				mMediationAgent.setGender("male");
		            			else if(gender!=null && gender.equals("female"))
		            				mMediationAgent.setGender("female");
		            			
		            			//init and associate this provider
				                mMediationAgent.setRewardedVideoListener(rewardedVideoListener);
				                // The listener is registered before init so that no init or
				                // availability callback is missed.
				                mMediationAgent.initRewardedVideo(activity, mAppKey, mUserId);
		              		    AdsATALog.i("#PROVIDER" + " =SUPERSONIC=(RewardedAd) "+ "INSTANTIATED");
		              		    
		              		    //change state as if we've instantiated it..
				                if(initializationState== InitializationState.NOT_STARTED)
				                	initializationState= InitializationState.STARTED;  
				                
				               //waiting for call back
				                //first available video will call -  @link{#onVideoAvailabilityChanged} with available=true
		            		}
		            	}
		            	catch (Exception e)
		            	{
		            		e.printStackTrace();
		            		//failed instantiate the provider, count the crash
		            		rewardedAdsManager.initializeProviderCrash("Supersonic",activity);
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
	public void updateProviderSDK(ProviderUpdateAction action, Activity activity){
		//updates relevant to all ads
		switch (action) {
		// DESTROY and any other action are ignored for this SDK.
		case RESUME:
			mMediationAgent.onResume(activity);
			break;
		case PAUSE:
			mMediationAgent.onPause(activity);
			break;
		default:
			break;
		}
	}

    /**
     * returns the initialization state of the provider's ad
     * @return the ad state (not initated, initiated , error)
     */
	public int getInitializationState() {
		return initializationState;
	}

	/** listener for the Supersonic rewarded video events */
    private RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        /** Invoked when initialization of RewardedVideo has finished successfully. */ 
        @Override
        public void onRewardedVideoInitSuccess() {
        }
        /** 
         * Invoked when RewardedVideo initialization has failed.
         * @param supersonicError - contains information about the failure.
         */ 
        @Override
        public void onRewardedVideoInitFail(SupersonicError supersonicError) {
        	//move to next provider
            if (initializationState != InitializationState.FAILED)
            {
            	initializationState = InitializationState.FAILED;
                rewardedAdsManager.startInitializationNextProvider();
            }
            AdsATALog.i("#PROVIDER" + " =SUPERSONIC=(RewardedAd) "+ "AD UNAVAILABLE. Error code "+supersonicError.getErrorMessage());
        }

        /**
         * Invoked when an Ad has opened.
         */   
        @Override
        public void onRewardedVideoAdOpened() {
        }

        /**
         * Invoked when an Ad has closed and the user has returned to the application .
         */ 
        @Override
    	public void onRewardedVideoAdClosed() {
        	rewardedAdsManager.notifyRewardedDismissed("Supersonic");
    	}

        /** 
         * Invoked when an Ad availability has changed.
         * In the first time ad is available, the parameter is -> available = true
         * 
         * @param available - true if the Ad is available, else otherwise. 
         */
        @Override
        public void onVideoAvailabilityChanged(boolean available) {
        	// A later false after a success still drops the state to 2 and starts the next
        	// provider.
        	if (available)
        	{
        		//ad available
        		initializationState = InitializationState.LOADED;
        		rewardedAdsManager.providerLoadedSuccess("Supersonic");
        		
        		AdsATALog.i("#PROVIDER" + " =SUPERSONIC=(RewardedAd) "+ "AD AVAILABLE");
        		
        		// firstAdLoad is shared by all providers on the manager. Whichever provider loads
        		// first clears it, so notifyFirstRewardedLoad fires only once.
        		if (rewardedAdsManager.firstAdLoad)
    	        {
    	        	//notify only at the first load time
    	        	rewardedAdsManager.firstAdLoad = false;
    	            rewardedAdsManager.notifyFirstRewardedLoad("Supersonic");
    	        }
        	}
        	else
        	{
        		//ad not available
        		if (initializationState!= InitializationState.FAILED)
        		{
        			initializationState= InitializationState.FAILED;
        			rewardedAdsManager.startInitializationNextProvider();
        		}
        		AdsATALog.i("#PROVIDER" + " =SUPERSONIC=(RewardedAd) "+ "AD UNAVAILABLE");
        	}
        }

        /** 
         * Invoked when the video ad starts playing. 
         */
        @Override
        public void onVideoStart() { 
        	rewardedAdsManager.notifyRewardedStarted("Supersonic");
        }

        /**
         * Invoked when the video has ended. 
         */
        @Override
		public void onVideoEnd() {  	
		}

		/**
		 * Invoked when the user completed the video and should be rewarded. 
		 *@param placement The placement to be rewarded
		 */
		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
			//set as completed
			rewardedAdsManager.notifyRewardedCompleted("Supersonic");
		}

		/** 
		 * Invoked when RewardedVideo as shown but has a problem.
		 * @param supersonicError - contains information about the failure. 
		 */
		@Override
		public void onRewardedVideoShowFail(SupersonicError supersonicError) {
			// Show failures go to the interstitial listener, tagged "reward", not to the rewarded
			// manager.
			rewardedAdsManager.getAdToAppContext().getInterstitialListener().onInterstitialFailedToShow("reward");	
		}
    };
}
