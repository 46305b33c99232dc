// A stand-in for StartApp's SDK: keeps the ids that StartAppAd loads are answered by.
package com.startapp.android.publish;

import android.content.Context;

/**
 * Holds the developer and application ids; no network.
 */
public final class StartAppSDK {

    static String developerId;
    static String applicationId;

    private StartAppSDK() {
    }

    /**
     * Keeps the ids for later loads; the flag is accepted and unused.
     */
    public static void init(Context context, String developerId, String applicationId, boolean flag) {
        StartAppSDK.developerId = developerId;
        StartAppSDK.applicationId = applicationId;
    }
}
