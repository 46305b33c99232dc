// Stand-in for InMobi's SDK: an interstitial whose load is answered once on the main looper,
// loaded for a positive placement id and failed otherwise.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {

    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Accepted; the stand-in serves every audience alike. */
    public void setKeywords(String keywords) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = placementId > 0;
            if (ready) {
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill(placementId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows a loaded ad: reports displayed, the reward action, then dismissed. Without a loaded ad
     * nothing happens.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdDisplayed(this);
            // Every show reports a reward here; InMobi reports it only for rewarded placements
            // once the user completes the action.
            listener.onAdRewardActionCompleted(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }

    public interface InterstitialAdListener {
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onUserLeftApplication(InMobiInterstitial ad);
    }
}
