// Stand-in for Google Mobile Ads' SDK: the banner view, a real Android view.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A load is answered once, posted to the main looper: loaded for a non-empty ad unit id, failed
 * (code 3) otherwise; nothing is called back after destroy.
 */
public final class AdView extends View {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener = new AdListener() {
    };
    private boolean destroyed;

    /** The last lifecycle call ("pause", "resume", "destroy"), kept only so a test can see it. */
    public String lifecycle;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            if (destroyed) {
                return;
            }
            // A missing ad unit id gives a failed load here, unlike the SDK, which throws
            // IllegalStateException when loadAd comes before the ad unit id and size are set.
            if (adUnitId != null && !adUnitId.isEmpty()) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(3);
            }
        });
    }

    public void pause() {
        lifecycle = "pause";
    }

    public void resume() {
        lifecycle = "resume";
    }

    public void destroy() {
        lifecycle = "destroy";
        destroyed = true;
    }
}
