// Stand-in for Yandex's SDK: a full-screen ad for a block id.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A load is answered once, posted to the main looper: onInterstitialLoaded for a non-empty block
 * id, onInterstitialFailedToLoad otherwise. A show of a loaded ad posts onInterstitialShown, then
 * onInterstitialDismissed.
 */
public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String blockId;
    private InterstitialEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, no request is sent to Yandex; only the block id decides the answer.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = blockId != null && !blockId.isEmpty();
            if (loaded) {
                listener.onInterstitialLoaded();
            } else {
                listener.onInterstitialFailedToLoad(new AdRequestError("no block id"));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onInterstitialShown();
            listener.onInterstitialDismissed();
        });
    }
}
