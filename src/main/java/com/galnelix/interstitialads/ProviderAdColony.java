/*
 * Connects the AdColony SDK to the manager as one interstitial provider. initializeProviderSDK
 * stores the app and zone ids and configures AdColony on the UI thread, registering this object
 * for availability changes. Each change either marks the provider LOADED and reports a load to the
 * manager, or marks it FAILED and asks the manager to start the next provider. Showing requires
 * the zone to report "active", and started and finished events go back to the manager as started
 * and closed notices.
 */
package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.logger.AdsATALog;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public final class ProviderAdColony implements InterstitialProvider, AdColonyAdListener, 
												AdColonyAdAvailabilityListener {
	
	/**
	 * Goes from NOT_STARTED to STARTED once configured; availability changes then move it between
	 * LOADED and FAILED, in either direction.
	 */
	private int initializationState = InitializationState.NOT_STARTED;
	private InterstitialAdsManager interstitialAdsManager;
	private String mAppId, mZoneId;
	private String mAdType = "video";
	
	/**
	 * Detects the AdColony library by looking up its class by name.
	 */
	static boolean isProviderInstalled() {
		try {
			Class.forName("com.jirbo.adcolony.AdColony");
			return true;
		} catch(ClassNotFoundException e) {
			return false;
		}
	}
	
    @Override
	public void onAdColonyAdAvailabilityChange(boolean isAvailable, String zone_id) {
		if (isAvailable) {
			initializationState = InitializationState.LOADED;
			interstitialAdsManager.providerLoadedSuccess("AdColony", mAdType);
			AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD AVAILABLE");
			if (interstitialAdsManager.isFirstAdLoad()) {
    			interstitialAdsManager.notifyFirstInterstitialLoad("AdColony");
			}
		} else {
			// The FAILED guard means repeated unavailable reports start only one next provider;
			// after a LOADED report the next unavailable one starts another.
			if (initializationState != InitializationState.FAILED) {
				initializationState = InitializationState.FAILED;
				interstitialAdsManager.startInitializationNextProvider();
			}
			AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD UNAVAILABLE.");
		}
    }
    
    protected ProviderAdColony(InterstitialAdsManager interstitialAdsManager) {
        this.interstitialAdsManager = interstitialAdsManager;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, String... props) {
        // props[0] is the app id and props[1] the zone id (the manager passes the descriptor's app
        // key here). Fewer than two props throw before anything is posted.
        mAppId = props[0];
        mZoneId = props[1];

        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String clientOptions = "version:2.1,store:google";
					AdColony.configure(activity, clientOptions, mAppId, mZoneId);
					AdColony.addAdAvailabilityListener(ProviderAdColony.this);
					AdColony.resume(activity);
					AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) INSTANTIATED");
					// Only NOT_STARTED advances, so a LOADED or FAILED state set by an earlier
					// callback, or kept through re-initialization, is not overwritten.
					if (initializationState == InitializationState.NOT_STARTED) {
						initializationState = InitializationState.STARTED;
					}
					AdColony.forceMobileCache();
				}
				catch (Exception e) {
					// A configure failure is reported to the manager, and the next provider is
					// started once per failure.
					e.printStackTrace();
					interstitialAdsManager.initializeProviderCrash("AdColony", activity);
					if (initializationState != InitializationState.FAILED) {
						initializationState = InitializationState.FAILED;
						// start initialization of next ad provider
						interstitialAdsManager.startInitializationNextProvider();
					}
				}
			}
		});
    }

	@Override
	public boolean isAvailable() {
		// Needs both a reported load and an active zone, since the zone status can change after
		// the load callback.
		return initializationState == InitializationState.LOADED && AdColony.statusForZone(mZoneId).equals("active");
	}

	@Override
	public void showAd() {
		// The zone status is checked again because it may change between isAvailable and showAd;
		// an inactive zone only logs.
		if (!AdColony.statusForZone(mZoneId).equals("active")) {
			AdsATALog.i("#PROVIDER =ADCOLONY=(VideoInterstitial) AD UNAVAILABLE.");
			return;
		}		
		AdColonyVideoAd ad = new AdColonyVideoAd(mZoneId).withListener(this);
		ad.show();
		
	}
	
	@Override
	public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
		
		// Before initialization AdColony is not configured, so pause/resume are skipped.
		if( initializationState == InitializationState.NOT_STARTED ) {
			return;
		}
		switch (action) {
		case PAUSE:
			AdColony.pause();
			break;
		case RESUME:
			AdColony.resume(activity);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		interstitialAdsManager.notifyInterstitialStarted(mAdType, "AdColony");
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// Every finished attempt is reported as closed, whether or not the ad played.
		interstitialAdsManager.notifyInterstitialClosed(mAdType, "AdColony");
	}

	@Override
	public String getAdType() {
		return mAdType;
	}

	@Override
	public void setAdType(String adType) {
		 mAdType = adType;
	}

	@Override
	public int getInitializationState() {
		return initializationState;
	}
}
