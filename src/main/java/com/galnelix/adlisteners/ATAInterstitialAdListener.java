package com.galnelix.adlisteners;

/**   
 * Listener for interstitial ad events.
 * Register your class that implements this interface
 * to listen when an interstitial ad is loaded, started, clicked or closed.
 * <p>
 * Example:
 * <pre>
 * {@code
 * new ATAInterstitialAdListener() {
 *      
 *      @Override
 *      public void onFirstInterstitialLoad(String zoneId, String interstitialPosition) {
 *          showAdButton.setVisibility(View.VISIBLE);
 *      }   
 *      
 *      @Override
 *      public void onInterstitialClosed(String zoneId, String interstitialPosition) {
 *          LoadNextAd();
 *      }
 *      
 *      . . . 
 *      
 * };
 * }
 * </pre>
 */
@Deprecated
public interface ATAInterstitialAdListener {

    /**
     * Gets called when an interstitial ad has been loaded for the first time.
     *
     * @param zoneId the zone id of zone of the placement
     * @param interstitialPosition the position of the Interstitial
     */
    void onFirstInterstitialLoad(String zoneId, String interstitialPosition);

    /**
     * Gets called after an interstitial was closed
     * <p>
     * This is a good place to start load another ad as the previous 
     * ad has been shown 
     *
     * @param zoneId the zone id of zone of the placement
     * @param interstitialPosition the position of the Interstitial
     */
    void onInterstitialClosed(String zoneId, String interstitialPosition);
    
    /**
     * Gets called after an interstitial was clicked
     *
     * @param zoneId the zone id of zone of the placement
     * @param interstitialPosition the position of the Interstitial
     */
    void onInterstitialClicked(String zoneId, String interstitialPosition);
    /**
     * Gets called after an interstitial was shown
     *
     * @param zoneId the zone id of zone of the placement
     * @param interstitialPosition the position of the Interstitial
     */
     void onInterstitialStarted(String zoneId, String interstitialPosition);

}
