// Stand-in for Amazon's SDK: a full-screen ad for the registered app key.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A load is answered once, posted to the main looper: onAdLoaded while the registered app key is
 * non-empty, onAdFailedToLoad otherwise. A show of a ready ad posts onAdExpanded (it takes the
 * screen), then onAdCollapsed and onAdDismissed (it is closed).
 */
public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DefaultAdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String key = AdRegistration.appKey;
        handler.post(() -> {
            ready = key != null && !key.isEmpty();
            if (ready) {
                listener.onAdLoaded(this, new AdProperties());
            } else {
                listener.onAdFailedToLoad(this, new AdError("no app key"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        // Nothing appears on screen and the three callbacks come together, where Amazon's
        // interstitial opens full-screen and reports dismissal when the user closes it.
        handler.post(() -> {
            listener.onAdExpanded(this);
            listener.onAdCollapsed(this);
            listener.onAdDismissed(this);
        });
    }
}
