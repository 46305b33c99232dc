// Stand-in for Unity Ads' SDK: a static singleton that fetches a video when started with a
// non-empty game id and shows it in the zone set last; every answer is posted to the main looper.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.android.webapp.UnityAdsWebData;

public final class UnityAds {

    private static IUnityAdsListener listener;
    private static String zone;
    private static boolean fetched;
    private static boolean showing;

    private UnityAds() {
    }

    /**
     * May be called again: each call fetches once more and answers its own listener; the latest
     * listener hears the shows.
     */
    public static void init(Activity activity, final String gameId, final IUnityAdsListener listener) {
        UnityAds.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (gameId != null && !gameId.isEmpty()) {
                UnityAdsWebData.setZoneManager(gameId);
                fetched = true;
                listener.onFetchCompleted();
            } else {
                listener.onFetchFailed();
            }
        });
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    /** Accepted; the stand-in draws nothing on the activity. */
    public static void changeActivity(Activity activity) {
    }

    /** True when the SDK is not showing a video. */
    public static boolean canShow() {
        return !showing;
    }

    /** True when a fetched video waits and a non-empty zone is set. */
    public static boolean canShowAds() {
        return fetched && zone != null && !zone.isEmpty();
    }

    /** Plays the fetched video in the current zone: shown, started, completed unskipped, hidden. */
    public static void show() {
        if (!canShow() || !canShowAds()) {
            return;
        }
        fetched = false;
        showing = true;
        final String itemKey = zone;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onShow();
            listener.onVideoStarted();
            listener.onVideoCompleted(itemKey, false);
            showing = false;
            listener.onHide();
        });
    }
}
