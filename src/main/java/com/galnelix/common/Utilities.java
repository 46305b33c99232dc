/*
 * Static helpers for connectivity, one private SharedPreferences file, a lifecycle check, and
 * small parsing and screen-size tests. All saved strings go to the single preferences file. The
 * onResume flag is a static field that onResume sets and checkActivityLifeCycleSync reads, so the
 * check warns only if it runs before any onResume has been recorded.
 */
package com.galnelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnelix.logger.AdsATALog;

/**
 * Helpers shared by the SDK's modules.
 */
public final class Utilities {

    /**
     * Tests read this same file directly to see what the SDK has cached.
     */
    private static final String PREFERENCES_NAME = "AdToAppSDK";

    /**
     * Set once the app forwards its Activity.onResume to AdToApp.onResume.
     */
    private static boolean isOnResumeCalled = false;

    private Utilities() {
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; tests clear it to force the offline
        // path.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void saveStringLocalData(Context context, String key, String value) {
        // apply() writes to disk asynchronously, but reads in the same process see the new value
        // at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key never saved, which is no JSON text.
     */
    public static String readStringLocalData(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void onResume() {
        // The flag is never cleared here, so one forwarded onResume silences the warning for the
        // rest of the process.
        isOnResumeCalled = true;
    }

    /**
     * Warns when the app does not forward its activity's onResume to AdToApp.onResume.
     */
    public static void checkActivityLifeCycleSync() {
        if (!isOnResumeCalled) {
            AdsATALog.w("WARNING: AdToApp.onResume(Activity) is not called from your Activity.onResume().");
        }
    }

    public static boolean isTablet(Context context) {
        // Large and xlarge screens count as tablets; undefined (0), small and normal sizes do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns false for null, for empty text, for a sign alone and for values outside int range
     * such as 3000000000; "-12" gives true.
     */
    public static boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
