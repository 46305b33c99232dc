/*
 * Callbacks a banner reports to its host: loaded, failed, clicked.
 */
package com.galnelix.adbanner;

public interface BannerListener {
    void onBannerLoad();

    void onBannerFailedToLoad();

    void onBannerClicked();
}
