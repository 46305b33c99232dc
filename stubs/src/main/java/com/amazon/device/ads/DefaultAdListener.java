// Stand-in for Amazon's SDK: a listener whose callbacks all do nothing until overridden.
package com.amazon.device.ads;

import android.graphics.Rect;

public class DefaultAdListener {

    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    public void onAdExpanded(Ad ad) {
    }

    public void onAdCollapsed(Ad ad) {
    }

    public void onAdDismissed(Ad ad) {
    }

    public void onAdResized(Ad ad, Rect positionOnScreen) {
    }

    public void onAdExpired(Ad ad) {
    }
}
