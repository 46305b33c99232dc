// Stand-in for TapSense's SDK: a full-screen ad for an ad unit id.
package com.tapsense.android.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A request is answered once, posted to the main looper: onInterstitialLoaded for a non-empty ad
 * unit id, onInterstitialFailedToLoad otherwise. A show of a ready ad posts onInterstitialShown,
 * then onInterstitialDismissed; it plays no video. Nothing is called back after destroy.
 */
public class TapSenseInterstitial {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private TapSenseInterstitialListener listener;
    private boolean ready;
    private boolean destroyed;

    public TapSenseInterstitial(Context context, String adUnitId, TSKeywordMap keywordMap) {
        this.adUnitId = adUnitId;
    }

    public void setListener(TapSenseInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * The video listener is dropped, so onInterstitialCompletedVideo and
     * onInterstitialSkippedVideo are never called here, unlike TapSense's SDK with a video ad.
     */
    public void setVideoListener(TapSenseVideoListener videoListener) {
    }

    public void requestAd() {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            ready = adUnitId != null && !adUnitId.isEmpty();
            if (ready) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailedToLoad(this, TSErrorCode.NO_AD_UNIT_ID);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready || destroyed) {
            return;
        }
        ready = false;
        handler.post(() -> {
            if (!destroyed) {
                listener.onInterstitialShown(this);
                listener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
