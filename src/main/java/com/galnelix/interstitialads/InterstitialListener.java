package com.galnelix.interstitialads;

/**
 * Interstitial listener
 *
 */
public interface InterstitialListener {

	/**
	 * First interstitial load success.
	 * @param adType
	 * @param provider AdProvider name
	 */
	public void onFirstInterstitialLoad(String adType, String provider);	
	
	/**
	 * Interstitial ad started.
	 * @param adType
	 * @param provider AdProvider name
	 */
	public void onInterstitialStarted(String adType, String provider);	
	
	/**
	 * Interstitial clicked.
	 * @param adType
	 * @param provider AdProvider name
	 */
	public void onInterstitialClicked(String adType, String provider);
	
	/**
	 * Interstitial ad is closed.
	 * @param adType
	 * @param provider AdProvider name
	 */
	public void onInterstitialClosed(String adType, String provider);
	
	/**
	 * No AdProvider was able to show an interstitial.
	 * @param adType
	 * @return boolean whether we force the SDK to show the reserved provider's interstitial
	 */
	public boolean onInterstitialFailedToShow(String adType);
	
	public void onRewardedCompleted(String adProvider, String currencyName, String currencyValue);
	
}
