package com.galnelix.adlisteners;

/**   
 * Listener for banner ad events.
 * Register your class that implements this interface
 * to listen when a banner ad is loaded, fails to load or is clicked.
 * <p>
 * Example:
 * <pre>
 * {@code
 * new ATABannerListener() {
 *      
 *      @Override
 *      public void onBannerLoad() {
 *          customPlaceHolder.setVisibility(View.INVISIBLE);
 *      }
 *      
 *      @Override
 *      public void onBannerFailedToLoad() {
 *      }
 *      
 *      @Override
 *      public void onBannerClicked() {
 *          // You can track the click event here
 *      }
 * };
 * }
 * </pre>
 */
@Deprecated
public interface ATABannerListener {

	/**
	 * Gets called when a banner ad has been loaded.
	 * <p>
	 * If you want to use your own Placeholder, implement this
	 * method and toggle the visibility of your placeholder on/off when
	 * this method is called.
	 */
	void onBannerLoad();

	/**
	 * Gets called when a banner ad has failed to be loaded.
	 */
	void onBannerFailedToLoad();

	/**
	 * Gets called when a banner ad has been clicked.
	 * <p>
	 * Use this method to track click events.
	 */
    void onBannerClicked();
}
