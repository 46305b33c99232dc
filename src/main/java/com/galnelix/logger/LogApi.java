/*
 * Turns one event into a JSON object and hands it to LogUploader, wrapped in a one-element array,
 * for a PUT to /sdk/<version>/log. An instance fixes the context, the ad type and the waterfall's
 * provider ids once, so each send only adds the outcome. The static send carries free-form extra
 * text instead of a waterfall.
 */
package com.galnelix.logger;

import android.content.Context;
import android.net.Uri;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.requests.RequestManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the SDK's event log: each call queues one entry in LogUploader, which uploads the entries
 * in batches.
 */
public final class LogApi {

    private Context context;
    private String adType;
    /**
     * Provider ids in waterfall order, built once in the constructor and attached to every
     * instance send.
     */
    private JSONArray waterfall = new JSONArray();

    public LogApi(Context context, String adType, List<AdProviderDTO> waterfall) {
        this.context = context;
        this.adType = adType;
        for (AdProviderDTO provider : waterfall) {
            this.waterfall.put(provider.getProviderId());
        }
    }

    /**
     * Logs the outcome at the given waterfall index, together with the waterfall's provider ids.
     */
    public void send(boolean success, int index, int providerId, int code, String message) {
        save(context, adType, success, index, providerId, code, message, null, waterfall);
    }

    public static void send(Context context, String adType, boolean success, int index, int providerId,
                            int code, String message, String extra) {
        save(context, adType, success, index, providerId, code, message, extra, null);
    }

    private static void save(Context context, String adType, boolean success, int index, int providerId,
                             int code, String message, String extra, JSONArray waterfall) {
        // putOpt leaves out any key whose value is null, so an instance entry has no extra field
        // and a static entry has no waterfall field.
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", adType);
            entry.put("success", success);
            entry.put("index", index);
            entry.put("provider_id", providerId);
            entry.put("code", code);
            entry.putOpt("message", message);
            entry.putOpt("extra", extra);
            entry.putOpt("waterfall", waterfall);
        } catch (JSONException e) {
            // A JSON failure is logged, and the entry is still queued with whatever fields were
            // already set.
            AdsATALog.e("AdToAppSDK Log: " + e.getMessage(), e);
        }

        // Scheme, host and version come from RequestManager; the path carries no query, so in the
        // tests the uploads show up as "PUT /sdk/v3/log " followed by the body.
        String url = new Uri.Builder().scheme(RequestManager.getScheme()).authority(RequestManager.getHost())
                .appendPath("sdk").appendPath(RequestManager.getVersion()).appendPath("log").build().toString();
        // Each entry goes out wrapped in its own one-element JSON array.
        LogUploader.getInstance(context).save("PUT", url, new JSONArray().put(entry).toString());
    }
}
