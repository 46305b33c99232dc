// Stand-in for the Personagraph agent: it keeps the key it was started with and answers
// getUserProfile with status 0 and an empty profile.
package com.personagraph.api;

import android.content.Context;

import org.json.JSONObject;

public class PGAgent {

    private static String appKey;

    public static void init(Context context, String key, PGSettings settings) {
        appKey = key;
    }

    public static void getUserProfile(Context context, PGUserProfileCallback callback) {
        if (appKey == null) {
            callback.onUserProfileLoaded(null, 1, "PGAgent is not initialized");
        } else {
            callback.onUserProfileLoaded(new JSONObject(), 0, "OK");
        }
    }

    public interface PGUserProfileCallback {
        void onUserProfileLoaded(JSONObject userProfile, int status, String statusDescription);
    }
}
