/*
 * Callback used to report that native ads are available or that loading failed with an error code.
 */
package com.galnelix.nativeads;

public interface OnNativeAdsAvailabilityListener {
    void onAvailable();
    void onError(String errorCode);
}
