// Stand-in for Amazon's SDK: a banner view for the registered app key.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * A load is answered once, posted to the main looper: while the registered app key is non-empty
 * the view shows it and onAdLoaded follows, onAdFailedToLoad otherwise. Nothing is called back
 * after destroy.
 */
public class AdLayout extends TextView implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DefaultAdListener listener;
    private boolean destroyed;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String key = AdRegistration.appKey;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (key != null && !key.isEmpty()) {
                // Only this text is shown, where Amazon's AdLayout renders an ad creative fetched
                // from its ad server.
                setText("Amazon ad for " + key);
                listener.onAdLoaded(this, new AdProperties());
            } else {
                listener.onAdFailedToLoad(this, new AdError("no app key"));
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
