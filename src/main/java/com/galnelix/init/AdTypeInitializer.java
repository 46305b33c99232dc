/*
 * Fetches server configuration for one ad format at a time and builds that format's provider
 * priority lists from it. initializeSDK checks the network first. When offline, or when the server
 * answers with an HTTP error, it sets the format's retry flag and schedules a single retry after
 * TIMEOUT_SEC seconds, and on an HTTP error it also builds lists from the last configuration
 * cached for that format. On success the response is cached under "providerParams" plus the format
 * name, the shared waterfall and moderation flags are updated, and a one-time device statistics
 * request is sent. Retry flags are shared: "image", "video" and "interstitial" all use the
 * interstitial flag.
 */
package com.galnelix.init;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.Utilities;
import com.galnelix.logger.AdsATALog;
import com.galnelix.requests.AsyncHttpRequest;
import com.galnelix.requests.RequestManager;
import com.galnelix.requests.ServerRequestCallback;
import com.galnelix.requests.ServerResponseStatus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdTypeInitializer {

    /**
     * Delay before a retry, also quoted in the warning logs.
     */
    private final int TIMEOUT_SEC = 30;

    /**
     * Set when a format must be retried and cleared by a connected attempt; a scheduled retry runs
     * only if its flag is still true. "banner" never sets a flag.
     */
    private boolean shouldTryToInitializeRewarded;
    private boolean shouldTryToInitializeInterstitial;
    private boolean shouldTryToInitializeNative;
    /**
     * Non-null while a retry is pending; together with worker it makes tryInitialize ignore
     * further requests.
     */
    private ScheduledFuture future;
    private ScheduledExecutorService worker;

    private AdToApp adToApp;
    /**
     * True while the statistics request is sent or in flight; reset only when that request fails.
     */
    private boolean isStatSent;

    public AdTypeInitializer(AdToApp adToApp) {
        this.adToApp = adToApp;
    }

    /**
     * Only one retry can be pending at a time. Calls made while worker or future is set are
     * ignored, so a retry runs only for the adType that scheduled it. Both fields are cleared
     * before the retry runs, which allows it to schedule the next retry.
     */
    private void tryInitialize(final Activity activity, final String adType) {
        if (worker == null && future == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
            future = worker.schedule(new Runnable() {
                @Override
                public void run() {
                    future = null;
                    worker = null;
                    // Because image, video and interstitial share one flag, a connected attempt
                    // for any of them clears it for all. E.g. "image" goes offline and schedules a
                    // retry, then "video" initializes while connected; the image retry finds the
                    // flag false and skips. A "banner" retry also checks the interstitial flag.
                    if (adType.equals("reward") ? shouldTryToInitializeRewarded :
                            adType.equals("native") ? shouldTryToInitializeNative :
                            shouldTryToInitializeInterstitial) {
                        initializeSDK(activity, adType);
                    }
                }
            }, TIMEOUT_SEC, TimeUnit.SECONDS);
            // shutdown still lets the already scheduled task run and then ends the thread, so each
            // executor serves exactly one retry.
            worker.shutdown();
        }
    }

    protected void initializeSDK(final Activity activity, final String adType) {
        AdToAppContext adToAppContext = adToApp.getAdToAppContext();
        if (!Utilities.isNetworkConnected(adToAppContext.getContext())) {
            AdsATALog.i("WARNING: There is no internet connection. Timeout " + TIMEOUT_SEC + " seconds");
            // "banner" sets no flag but still calls tryInitialize, so its retry depends on the
            // interstitial flag.
            if (adType.equals("reward")) {
                shouldTryToInitializeRewarded = true;
            } else if(adType.equals("native")) {
                shouldTryToInitializeNative = true;
            } else if (!adType.equals("banner")) {
                shouldTryToInitializeInterstitial = true;
            }
            tryInitialize(activity, adType);
        }
        else {
            if (adType.equals("reward")) {
                shouldTryToInitializeRewarded = false;
            } else if(adType.equals("native")) {
                shouldTryToInitializeNative = false;
            } else if (!adType.equals("banner")) {
                shouldTryToInitializeInterstitial = false;
            }

            // Both shared flags are reset before the request, so test displays see an
            // uninitialized, unmoderated state until this response arrives.
            adToAppContext.setIsWaterFallInitialized(false);
            adToAppContext.setIsModerated(false);
            RequestManager.getCredentials(adToAppContext, adToAppContext.getSdkKey(), adType, new ServerRequestCallback() {
                @Override
                public void onTaskDone(JSONObject result) {
                    // The raw response is cached per format so a later HTTP error can rebuild the
                    // lists from it.
                    Utilities.saveStringLocalData(activity, "providerParams" + adType, result.toString());
                    initAdTypeModules(activity, result, adType);
                    if (adType.equals("native")) {
                        // Native listeners are notified only after the native lists are built.
                        adToApp.getAdToAppContext().getNativeAdsManager().notifyNativeLoad();
                    }
                    adToApp.getAdToAppContext().setIsWaterFallInitialized(true);
                    if (result.has("moderate")) {
                        // Boolean.valueOf gives true only for "true" in any case; any other text
                        // gives false.
                        Boolean isModerated = Boolean.valueOf(result.optString("moderate"));
                        adToApp.getAdToAppContext().setIsModerated(isModerated);
                    }
                    // Runs after every successful response, but sendStat sends only once.
                    sendStat(activity);
                }

                @Override
                public void onTaskError(String error, ServerResponseStatus serverResponseStatus) {
                    AdsATALog.i("WARNING: " + error);
                    if (adType.equals("native")) {
                        adToApp.getAdToAppContext().getNativeAdsManager().notifyNativeLoadFail(error);
                    }
                    // Only HTTP_CODE_ERROR schedules a retry and reads the cache; other statuses
                    // just log. Native listeners are told of the failure in every case.
                    if (serverResponseStatus == ServerResponseStatus.HTTP_CODE_ERROR) {
                        AdsATALog.i("WARNING: No connection to the service. Timeout " + TIMEOUT_SEC + " seconds. Reading params from cache.");
                        if (adType.equals("reward")) {
                            shouldTryToInitializeRewarded = true;
                        } else if(adType.equals("native")) {
                            shouldTryToInitializeNative = true;
                        } else if (!adType.equals("banner")) {
                            shouldTryToInitializeInterstitial = true;
                        }
                        tryInitialize(activity, adType);

                        try {
                            // Cached lists are built while the retry is still pending, so the
                            // format can use the last known configuration meanwhile; text that
                            // fails JSON parsing is logged as no params.
                            String readString = Utilities.readStringLocalData(activity, "providerParams" + adType);
                            JSONObject jsonObject = new JSONObject(readString);
                            initAdTypeModules(activity, jsonObject, adType);
                        } catch (JSONException e) {
                            AdsATALog.i("WARNING: No params in cache");
                        }
                    }
                }
            });
        }
    }

    /**
     * If the context provides the optional key parser and a key is found, it is started first;
     * then only the manager matching adType builds its lists. "banner" builds none here.
     */
    private void initAdTypeModules(Activity activity, JSONObject jsonObject, String adType) {
        AdToAppContext adToAppContext = adToApp.getAdToAppContext();
        if (adToAppContext.getPersonagraph() != null) {
            String personagraphKey = adToAppContext.getPersonagraph().parseKey(jsonObject);
            if (personagraphKey != null) {
                adToAppContext.getPersonagraph().start(personagraphKey);
            }
        }

        if (adType.equals("interstitial")) {
            adToApp.getAdToAppContext().getInterstitialAdsManager().createProviderPriorityLists(jsonObject, activity, adType);
        }
        if (adType.equals("video")) {
            adToApp.getAdToAppContext().getVideoAdsManager().createProviderPriorityLists(jsonObject, activity, adType);
        }
        if (adType.equals("image")) {
            adToApp.getAdToAppContext().getImageAdsManager().createProviderPriorityLists(jsonObject, activity, adType);
        }
        if (adType.equals("reward")) {
            adToApp.getAdToAppContext().getRewardedAdsManager().createProviderPriorityLists(jsonObject, activity);
        }
        if (adType.equals("native")) {
            adToApp.getAdToAppContext().getNativeAdsManager().createProviderPriorityList(jsonObject);
        }
    }

    private void sendStat(Activity activity) {
        // The stat is marked sent before the request, so formats that initialize meanwhile send
        // no second one. After a failed send, the next successful initialization sends it again.
        if (isStatSent) {
            return;
        }
        isStatSent = true;

        String packageName = activity.getApplicationContext().getPackageName();
        TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiNumber = "";
        PackageManager pm = activity.getPackageManager();
        int hasPerm = pm.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName);
        // The device ID is read only when READ_PHONE_STATE is granted; otherwise an empty value is
        // sent.
        if (hasPerm == PackageManager.PERMISSION_GRANTED) {
            imeiNumber = tManager.getDeviceId();
        }
        String androidid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        int density = displaymetrics.densityDpi;

        String manufaturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String fingerprint = Build.FINGERPRINT;

        String advertisingId = adToApp.getAdToAppContext().getAdId();
        // A null advertising ID is sent as an empty parameter value.
        if (advertisingId == null) {
            advertisingId = "";
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(RequestManager.getScheme()).authority(RequestManager.getHost()).appendPath("sdk").appendPath(RequestManager.getVersion()).appendPath("stat");

        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("bundle", packageName);
        builder.appendQueryParameter("s.adid", advertisingId);
        builder.appendQueryParameter("s.imei", imeiNumber);
        builder.appendQueryParameter("s.androidid", androidid);
        builder.appendQueryParameter("s.height", String.valueOf(height));
        builder.appendQueryParameter("s.width", String.valueOf(width));
        builder.appendQueryParameter("s.density", String.valueOf(density));
        builder.appendQueryParameter("s.manufaturer", String.valueOf(manufaturer));
        builder.appendQueryParameter("s.model", String.valueOf(model));
        builder.appendQueryParameter("s.fingerprint", String.valueOf(fingerprint));

        String requestURL = builder.build().toString();

        AsyncHttpRequest.executeRequest("PUT", requestURL, null, new AsyncHttpRequest.ResponseHandler() {
            @Override
            public void onSuccess(int responseCode, String result) {
                AdsATALog.i("Device stat was sent");
            }

            @Override
            public void onError(int responseCode, String errorResult, String result) {
                AdsATALog.i("Device stat was not sent");
                // Clearing the flag lets the next successful initialization send the statistics
                // again.
                isStatSent = false;
            }
        });
    }
}
