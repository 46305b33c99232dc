package com.galnelix.interstitialads.rewarded;

import android.app.Activity;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.common.Utilities;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.logger.AdsATALog;
import com.woobi.STAGE_TEXT;
import com.woobi.Woobi;
import com.woobi.WoobiError;
import com.woobi.WoobiEventListener;
import com.woobi.WoobiGetPointsListener;
import com.woobi.WoobiProAd;
import com.woobi.WoobiSposnoredByListener;
import com.woobi.model.WoobiSponsoredBy;

import java.lang.ref.WeakReference;

/**
 * Woobi rewarded video (Woobi Pro) ad provider, allows inclusion into the mediation chain.
 */
public class ProviderWoobi implements RewardedProvider, WoobiEventListener, WoobiSposnoredByListener, WoobiGetPointsListener 
{

	//members
	private int initializationState = InitializationState.NOT_STARTED;
	private String mAppId;
	private String mySecretKey;
	private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
	private RewardedAdsManager rewardedAdsManager;
	private WoobiProAd wpa;
	/**
	 * Set true only by onReady, and reset on every re-init, so a new ad object is never reported
	 * ready before its own onReady.
	 */
	private Boolean isWoobiProAdReady = false;
	    
	/**
	 * checks if the SDK is installed
	 */
	static boolean isProviderInstalled(){
		try {
			Class.forName("com.woobi.Woobi");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	public ProviderWoobi(RewardedAdsManager manager){
		rewardedAdsManager = manager;
	}

	/** shows the provider's ad */
	@Override
	public void showAd(){
		// If the ad is not ready, this call does nothing and reports nothing.
		if(wpa != null && isWoobiProAdReady){
			wpa.show();	
		}
	}

	/** @return true if and only if the provider's ad is available to be shown. */
	@Override
	public boolean isAvailable() {
		return initializationState== InitializationState.LOADED && wpa!=null && isWoobiProAdReady ;
	}
	
	/**
	 * Initializes the ProviderWoobi. On failure, moves to the next provider.
	 * 
	 * @param activity The activity passed through the initialization function
	 * @param parametersArr Receive the provider parameters like 0 - app ID, 1 - secret key
	 */ 
	@Override
	public void initializeProviderSDK(final Activity activity, String... parametersArr) {
		//save appID
		mAppId = parametersArr[0];
		//save the secret key
		mySecretKey=parametersArr[1];
		activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			try
    			{
			        Activity cActivity = mActivity.get();
			        // A null ad object also forces init again, e.g. when an earlier attempt threw
			        // before getWoobiPro returned.
			        if(cActivity == null || !cActivity.equals(activity) ||wpa==null)
			        {
			        	//save a reference for the application's main activity
			            mActivity=new WeakReference<Activity>(activity);
			            //reset loadSuccess
			            isWoobiProAdReady = false;
			            wpa= Woobi.getWoobiPro(activity, mAppId);
			            // The client id is explicitly cleared on every new ad object.
			            wpa.setClientId(null);
			            wpa.setSponsoredByListener(ProviderWoobi.this);
			            // The secret key goes to the points listener, whose onPointsRetrieved
			            // marks the reward as completed.
			            wpa.setGetPointsListener(ProviderWoobi.this, mySecretKey);

			            wpa.setStageText(STAGE_TEXT.STAGE_1);  

			            //pass targeting parameters 
		                AdToAppContext adToAppContext = rewardedAdsManager.getAdToAppContext();
		                String age=adToAppContext.getTargetingParam("age");
		                String gender=adToAppContext.getTargetingParam("gender");
		                
		                // tryParseInt guards the age, so a non-numeric value is skipped instead of
		                // aborting init.
		                if(age!=null && Utilities.tryParseInt(age))
		                	wpa.setUserAge(Integer.parseInt(age));
		                // Gender is passed through verbatim, with no check against fixed values.
		                if(gender!=null)
		                	wpa.setUserGender(gender);
		                
		                //init and associate this provider
		                Woobi.init(activity,mAppId, ProviderWoobi.this);
		                AdsATALog.i("#PROVIDER" + " =WOOBI=(RewardedAd) "+ "INSTANTIATED");
		                
		                //change state as if we've instantiated it..
		                if(initializationState== InitializationState.NOT_STARTED)
		                	initializationState= InitializationState.STARTED;  
		                
		                //waiting for call back - @link{#onReady}
        			}
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    				//failed instantiate the provider, count the crash
    				rewardedAdsManager.initializeProviderCrash("Woobi",activity);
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
	}


	/** 
	 * returns the initialization state of the provider's ad
	 * @return the ad state (not initated , initiated , error)
	 */
	@Override
	public int getInitializationState() {
		return initializationState;
	}

	/* on inititalize success listener
	 */
	@Override
	public void onInitialized() {
		AdsATALog.i("#PROVIDER" + " =WOOBI=(RewardedAd) "+ "AD ONINITIALIZED");
		// The app id is set again and an ad is requested. The outcome arrives in onReady or
		// onError.
		if (wpa!=null)
		{
			wpa.setAppId(mAppId);
			wpa.get();							
		}
	}

	/* called when rewarded point are received
	 */
	@Override
	public void onPointsRetrieved(double points) {
		//set as completed
		rewardedAdsManager.notifyRewardedCompleted("Woobi");
	}

	/* Woobi sponsor listener - on initializing completed and graphic loading is completed
	 */
	@Override
	public void onReady(WoobiSponsoredBy sponsoredBy) 
	{
		//report ad availability
		isWoobiProAdReady = true;	
		//pass the sponsor data to the ad
		wpa.setSponsoredByDataObj (sponsoredBy);

		//set provider as loaded
		initializationState= InitializationState.LOADED;  
		// onReady has no guard, so every call sets state 3 and reports success again.
		rewardedAdsManager.providerLoadedSuccess("Woobi");
		AdsATALog.i("#PROVIDER" + " =WOOBI=(RewardedAd) "+ "AD AVAILABLE");
		
		//first ad was loaded
		if (rewardedAdsManager.firstAdLoad)
		{
			rewardedAdsManager.firstAdLoad = false;
			rewardedAdsManager.notifyFirstRewardedLoad("Woobi");
		}
	}

	/* Woobi listeners - on provider graphic loading error 
	 */
	@Override
	public void onError(WoobiError error) 
	{
		//failed on this ad
		if (initializationState!= InitializationState.FAILED)
		{
			// This guard starts the next provider only once, even if init also failed.
			initializationState= InitializationState.FAILED;
			rewardedAdsManager.startInitializationNextProvider();
		}
		AdsATALog.i("#PROVIDER" + " =WOOBI=(RewardedAd) "+ String.format("AD UNAVAILABLE. Error: %s",error.toString() ));	
	}

	/* sdk event listener - on user close ad dialog    
	 */
	@Override
	public void onCloseOffers() {}

	/* sdk event listener - on user close loading graphics
	 */
	@Override
	public void onCloseWoobProDialog() {
		// Dismissal is tied to closing the Woobi Pro dialog; closing offers or the popup reports
		// nothing.
		rewardedAdsManager.notifyRewardedDismissed("Woobi");
	}

	/**
	 * sdk event listener - on user show offers
	 */
	@Override
	public void onShowOffers() {}
	
	/**
	 * sdk event listener - on user close loading popup graphics
	 */
	@Override
	public void onClosePopup() {}
	
	/** sdk event listener - on user show loading popup graphics
	 */
	@Override
	public void onShowPopup() {}
	
	/** sdk event listener - on user show Woobi pro dialog
	 */
	@Override
	public void onShowWoobProDialog() {
		// Start is tied to showing the Woobi Pro dialog.
		rewardedAdsManager.notifyRewardedStarted("Woobi");
	}


}
