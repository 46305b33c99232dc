// Stand-in for AdColony's SDK: an ad shown for a zone, posting started, then finished.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public class AdColonyAd {

    final String zoneId;
    AdColonyAdListener listener;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Plays the zone's ready ad: started, then (for V4VC ads) the reward, then finished. */
    public void show() {
        if (!AdColony.take(zoneId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdColonyAdStarted(AdColonyAd.this);
                rewarded();
                listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
            }
        });
    }

    void rewarded() {
    }
}
