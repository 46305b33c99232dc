// Stand-in for InMobi's SDK: a native ad whose load is answered once on the main looper, loaded
// for a positive placement id (with content made from that id) and failed otherwise.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNative {

    private final long placementId;
    private final NativeAdListener listener;
    private String content;

    public InMobiNative(long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Accepted; the stand-in serves every audience alike. */
    public void setKeywords(String keywords) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId > 0) {
                // Built locally from the id here; InMobi serves the content from its ad server.
                content = content(placementId);
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill(placementId));
            }
        });
    }

    /** The loaded ad's content as JSON text, or null before a load succeeded. */
    public Object getAdContent() {
        return content;
    }

    /** Accepted; nothing is reported anywhere. */
    public void reportAdClick(Map<String, String> params) {
    }

    /** Accepted; the stand-in tracks no views. */
    public static void bind(View view, InMobiNative ad) {
    }

    /** Accepted; the stand-in tracks no views. */
    public static void unbind(View view) {
    }

    private static String content(long placementId) {
        String base = "https://ads.inmobi.example/" + placementId;
        try {
            return new JSONObject()
                    .put("title", "Ad " + placementId)
                    .put("description", "Native ad of placement " + placementId)
                    .put("icon", image(base + "/icon.png", 80, 80))
                    .put("screenshots", image(base + "/screenshot.png", 1200, 627))
                    .put("cta", "Open " + placementId)
                    .put("landingURL", base + "/landing")
                    .put("rating", 1 + placementId % 5)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject image(String url, int width, int height) throws JSONException {
        return new JSONObject().put("url", url).put("width", width).put("height", height);
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }
}
