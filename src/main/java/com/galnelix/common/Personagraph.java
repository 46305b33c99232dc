/*
 * Connects the SDK to the PGAgent user-profiling library. parseKey pulls an app key from the
 * server configuration, and start initialises the agent once with that key, then fetches the user
 * profile ten seconds later. A profile that loads successfully is merged with the context's
 * targeting parameters and sent by PUT to the SDK's stat endpoint, authenticated with the SDK key.
 */
package com.galnelix.common;

import android.util.Base64;

import com.galnelix.logger.AdsATALog;
import com.galnelix.requests.AsyncHttpRequest;
import com.galnelix.requests.RequestManager;
import com.personagraph.api.PGAgent;
import com.personagraph.api.PGSensorState;
import com.personagraph.api.PGSettings;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Personagraph {

    AdToAppContext adToAppContext;

    /**
     * Set by the first accepted start call so that later calls return at once; nothing here resets
     * it.
     */
    boolean isStarted = false;

    Personagraph(AdToAppContext adToAppContext) {
        this.adToAppContext = adToAppContext;
    }

    public String parseKey(JSONObject jObject) {
        JSONObject personagraph;
        String pKey;

        if (jObject.has("personagraph")) {
            try {
                personagraph = jObject.getJSONObject("personagraph");
                // optString gives an empty string when APP_KEY is absent, and start then ignores
                // it; a personagraph value that is not an object throws and returns null.
                pKey = personagraph.optString("APP_KEY");
            } catch (JSONException ex) {
                AdsATALog.i("Personagraph is not set");
                return null;
            }

            return pKey;
        }
        return null;
    }

    public void start(String key) {
        if (isStarted == true || key == null || key.length() == 0) return;

        isStarted = true;
        PGSettings myAppPgSettings = PGSettings.getInstance();
        myAppPgSettings.appSensorState = PGSensorState.SENSOR_STATE_ENABLED;
        myAppPgSettings.sensors = 8;

        PGAgent.init(adToAppContext.getContext(), key, myAppPgSettings);

        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

        // Request the user profile after a delay and upload it with the targeting params
        Runnable task = new Runnable() {
            @Override
            public void run() {
                PGAgent.getUserProfile(adToAppContext.getContext(), new PGAgent.PGUserProfileCallback() {
                    public void onUserProfileLoaded(JSONObject userProfile, int status, String statusDescription) {
                        // Only status 0 counts as success; any other status is logged with its
                        // description and nothing is uploaded.
                        if (status != 0) {
                            AdsATALog.i("Personagraph user profile request FAILED " + statusDescription);
                        } else {
                            AdsATALog.v("Personagraph user profile " + userProfile.toString());

                            // The targeting map is copied when the callback runs, so parameters
                            // set during the ten-second delay are included.
                            JSONObject tp = new JSONObject(adToAppContext.getTargetingParams());
                            try {
                                // If the merge fails, the profile is still uploaded, only without
                                // the adtoapp_targeting field.
                                userProfile.put("adtoapp_targeting", tp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            uploadUserProfile(userProfile);
                        }
                    }
                });
            }
        };

        worker.schedule(task, 10, TimeUnit.SECONDS);
        // Shutting down right after scheduling accepts no new tasks, but under the executor's
        // default policy the delayed task still runs.
        worker.shutdown();
    }

    private void uploadUserProfile(JSONObject userProfile) {
        if (userProfile == null) return;

        String adid = "";
        if (adToAppContext.getAdId() != null) {
            // The ad id is appended as an extra query parameter only when one has been set.
            adid = String.format("&adid=%s", adToAppContext.getAdId());
        }

        String url = String.format("%s/sdk/%s/stat/personagraph?platform=android&bundle=%s%s", RequestManager.getBaseUrl(), RequestManager.getVersion(), adToAppContext.getContext().getPackageName(), adid);
        // The bare SDK key, with no user:password pair, is Base64-encoded into a Basic
        // Authorization header, so getSdkKey must not return null here.
        byte[] encodeValue = adToAppContext.getSdkKey().getBytes();
        String auth = Base64.encodeToString(encodeValue, Base64.NO_WRAP);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Basic " + auth);

        AsyncHttpRequest.executeRequest("PUT", url, headers, userProfile.toString(), new AsyncHttpRequest.ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Only a 200 status counts as uploaded; any other code that reaches onSuccess is
                // logged as a failure.
                if (statusCode == 200) {
                    AdsATALog.i("Personagraph: User profile uploaded");
                } else {
                    AdsATALog.i("Personagraph: User profile upload FAILED " + statusCode + " response " + response);
                }
            }

            @Override
            public void onError(int statusCode, String error, String response) {
                AdsATALog.i("Personagraph: User profile upload FAILED " + statusCode + " error " + error);
            }
        });
    }
}
