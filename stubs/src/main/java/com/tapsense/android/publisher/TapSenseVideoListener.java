// Stand-in for TapSense's SDK: what a video interstitial reports about its video.
package com.tapsense.android.publisher;

public interface TapSenseVideoListener {
    void onInterstitialCompletedVideo(TapSenseInterstitial interstitial);

    void onInterstitialSkippedVideo(TapSenseInterstitial interstitial);
}
