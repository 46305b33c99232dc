// Stand-in for AppLovin's SDK: dispatches tracking postbacks.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/** Sends nothing: a postback is answered on the main looper, a success for a non-empty URL. */
public final class AppLovinPostbackService {

    /** The last URL dispatched, kept only so a test can see the postback. */
    public static String lastUrl;

    public void dispatchPostbackAsync(String url, AppLovinPostbackListener listener) {
        lastUrl = url;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (url != null && !url.isEmpty()) {
                listener.onPostbackSuccess(url);
            } else {
                listener.onPostbackFailure(url, -1);
            }
        });
    }
}
