package com.galnelix.interstitialads;

import android.app.Activity;

import com.galnelix.common.ProviderUpdateAction;

/**
 * The <code>InterstitialProvider</code> interface defines interstitial
 * providers. Each interstitial network should invoke
 * <code>InterstitialAdsManager</code> notification methods, such as
 * <code>providerLoadedSuccess</code> and <code>initializeProviderCrash</code>.
 * 
 * <p>See <code>ProviderAdColony</code> for an example.</p>
 * 
 */
public interface InterstitialProvider {

	/**
	 * Shows the loaded interstitial ad.
	 */
	public abstract void showAd();

	/**
	 * If this ad provider available it may be used for further showing. Returns
	 * true if available, false otherwise.
	 */
	public abstract boolean isAvailable();

	/**
	 * Must initialize provider SDK required data with <code>String</code> arrays
	 * of any properties. In case when provider can not be initialized,
	 * invoke <code>initializeProviderCrash</code> method of
	 * InterstitialAdsManager class.
	 * 
	 * @param props
	 *            which should be retrieved from
	 *            com.galnelix.common.AdProviderDTO properties.
	 */
	public abstract void initializeProviderSDK(Activity activity, String... props);

	/**
	 * The manager calls this only for providers whose initialization state is not 0.
	 */
	public abstract void updateProviderSDK(ProviderUpdateAction action, Activity activity);
	
	/**
	 * Matched against the requested ad type unless that type is "interstitial".
	 */
	public abstract String getAdType();

	public abstract void setAdType(String adType);

	/**
	 * 0 means initialization has not started. The manager initializes only state-0 providers and
	 * treats any other value as already started.
	 */
	public abstract int getInitializationState();
	
}
