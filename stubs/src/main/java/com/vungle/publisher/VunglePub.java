// Stand-in for Vungle's SDK: no network; init's ad request is answered on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One shared instance. init asks for an ad, playable when the app id is non-empty; playAd plays
 * it: start, the view (completed), then end. Listeners hear nothing once cleared.
 */
public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, final String appId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                playable = appId != null && !appId.isEmpty();
                for (EventListener listener : new ArrayList<>(listeners)) {
                    if (playable) {
                        listener.onAdPlayableChanged(true);
                    } else {
                        listener.onAdUnavailable("no app id");
                    }
                }
            }
        });
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    /** Replaces the listeners set before. */
    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        if (!playable) {
            return;
        }
        playable = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdStart();
                    // Every play reports a completed 15-second view here; Vungle's SDK reports the
                    // time actually watched and the video's length.
                    listener.onVideoView(true, 15000, 15000);
                    listener.onAdEnd(true);
                }
            }
        });
    }

    /**
     * Empty here; Vungle's SDK expects these from the activity's own onResume and onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}
