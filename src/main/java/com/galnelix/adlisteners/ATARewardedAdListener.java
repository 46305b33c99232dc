package com.galnelix.adlisteners;

/**   
 * Listener for rewarded ad events.
 * Register your class that implements this interface
 * to listen when a rewarded ad is loaded, started, completed or dismissed.
 * <p>
 * Example:
 * <pre>
 * {@code
 * new ATARewardedAdListener() {
 *      
 *      @Override
 *      public void onRewardedStarted(String adNetworkKey) {
 *          rewardedAdShowing = true;
 *      }
 *      
 *      @Override
 *      public void onRewardedCompleted(
 *                                      String zoneId, 
 *                                      String adNetworkKey, 
 *                                      String rewardedValue
 *                                      ) {
 *          Toast.makeText(MainActivity.this, "Reward Received: " + rewardedValue, 
 *                                  Toast.LENGTH_LONG).show();
 *      }
 *      
 *      @Override
 *      public void onRewardedDismissed(String adNetworkKey) {
 *          rewardedAdShowing = false;
 *          showAdButton.setVisibility(View.INVISIBLE);
 *      }
 *      
 *      @Override
 *      public void onFirstRewardedLoad(String adNetworkKey) {
 *          showAdButton.setVisibility(View.VISIBLE);
 *      }
 * };
 * }
 * </pre>
 */
@Deprecated
public interface ATARewardedAdListener {

    /**
     * Gets called when a rewarded ad has been started.
     * <p>
     * Use this method to find out when the ad was started
     *
     * @param adNetworkKey the network key of the placement
     */
	void onRewardedStarted(String adNetworkKey);
 /**
 	* Gets called when a rewarded ad has been dismissed.
 	* <p>
    * Use this method to find out when the ad was dismissed
    *
    * @param adNetworkKey the network key of the placement
 	*/
	void onRewardedDismissed(String adNetworkKey);

    /**
     * Gets called when a rewarded ad has been completed.
     * <p>
     * Use this method to know when to reward the user
     *
     * @param zoneId the zone id of zone of the placement
     * @param adNetworkKey the network key of the placement
     * @param rewardedValue the value of the reward
     */
    void onRewardedCompleted(String zoneId, String adNetworkKey, String rewardedValue);

    /**
     * Gets called when a rewarded ad has been loaded for the first time.
     * <p>
     * If you want to use your own Placeholder, implement this
     * method and toggle the visibility of your placeholder on/off when
     * this method is called.
     *
     * @param adNetworkKey the network key of the placement
     */
	void onFirstRewardedLoad(String adNetworkKey);

}
