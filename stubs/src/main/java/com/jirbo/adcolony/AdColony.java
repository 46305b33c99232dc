// Stand-in for AdColony's SDK: no network; a zone's cache request is answered on the main looper.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the configured zones; forceMobileCache answers each zone once, available when the app id
 * and zone id are non-empty, and statusForZone says "active" for a zone whose ad is ready.
 */
public class AdColony {

    private static final Map<String, String> zoneApps = new HashMap<>();
    private static final Map<String, Boolean> ready = new HashMap<>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<>();

    public static void configure(Activity activity, String clientOptions, String appId, String zoneId) {
        // Takes a single zone here; AdColony's configure takes any number of zone ids as varargs.
        zoneApps.put(zoneId, appId);
    }

    /** A listener added again is kept once. */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        if (!availabilityListeners.contains(listener)) {
            availabilityListeners.add(listener);
        }
    }

    /** A listener added again is kept once. */
    public static void addV4VCListener(AdColonyV4VCListener listener) {
        if (!v4vcListeners.contains(listener)) {
            v4vcListeners.add(listener);
        }
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    /** Caches an ad for every zone configured since the last request. */
    public static void forceMobileCache() {
        final Map<String, String> zones = new HashMap<>(zoneApps);
        zoneApps.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> zone : zones.entrySet()) {
                    boolean available = !isEmpty(zone.getKey()) && !isEmpty(zone.getValue());
                    ready.put(zone.getKey(), available);
                    for (AdColonyAdAvailabilityListener listener : new ArrayList<>(availabilityListeners)) {
                        listener.onAdColonyAdAvailabilityChange(available, zone.getKey());
                    }
                }
            }
        });
    }

    public static String statusForZone(String zoneId) {
        // Only active or loading here; AdColony also answers other statuses, such as invalid or
        // off, for unknown or disabled zones.
        return Boolean.TRUE.equals(ready.get(zoneId)) ? "active" : "loading";
    }

    /** Takes the zone's ad for a show: false when none was ready. */
    static boolean take(String zoneId) {
        return Boolean.TRUE.equals(ready.put(zoneId, false));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
