// Stand-in for Unity Ads' SDK: the web data a fetch brings, here only whether zones are known.
package com.unity3d.ads.android.webapp;

public final class UnityAdsWebData {

    private static Object zoneManager;

    private UnityAdsWebData() {
    }

    /** Null until a fetch has answered; then the game id the zones were fetched for. */
    public static Object getZoneManager() {
        return zoneManager;
    }

    /** Called by UnityAds when a fetch for the game id answers. */
    public static void setZoneManager(Object gameId) {
        zoneManager = gameId;
    }
}
