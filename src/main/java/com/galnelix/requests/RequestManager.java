/*
 * Builds ad-server URLs and starts the credentials request for one ad format. The STAGING_MODE
 * constant picks the scheme and host everywhere, so getBaseUrl, getScheme, getHost and
 * formActualCredentialsUrl all agree. getCredentials resolves the SDK key from its argument or the
 * app manifest and splits it into a user ID and password. It builds the URL with
 * formActualCredentialsUrl and hands everything to a JsonLoader, whose result later reaches the
 * caller's ServerRequestCallback.
 */
package com.galnelix.requests;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.galnelix.common.AdToAppContext;
import com.galnelix.common.Utilities;
import com.galnelix.logger.AdsATALog;

import java.util.Scanner;

import org.json.JSONObject;

public class RequestManager {

    /**
     * Setting this to true moves every URL built here to the plain-http staging scheme and host.
     */
    final static boolean STAGING_MODE = false;

    final static String PROD_SCHEME = "https";
    final static String PROD_HOST = "rtb.adserver.example";

    final static String STAGING_SCHEME = "http";
    final static String STAGING_HOST = "rtb.staging.adserver.example";

    final static String API_VER = "v3";

    public static String getBaseUrl() {

        String scheme;
        String host;

        if(STAGING_MODE) {
            scheme = STAGING_SCHEME;
            host = STAGING_HOST;

        } else {
            scheme = PROD_SCHEME;
            host = PROD_HOST;
        }

        Uri.Builder builder = new Uri.Builder();

        builder
                .scheme(scheme)
                .authority(host);

        return builder.build().toString();
    }

    public static String getScheme() {
        if(RequestManager.STAGING_MODE) {
            return RequestManager.STAGING_SCHEME;
        } else {
            return RequestManager.PROD_SCHEME;
        }
    }

    public static String getHost() {
        if(RequestManager.STAGING_MODE) {
            return RequestManager.STAGING_HOST;
        } else {
            return RequestManager.PROD_HOST;
        }
    }

    public static String getVersion() {
        return API_VER;
    }

    /**
     * Builds the path sdk, API_VER, credentials with query parameters platform, bundle, version,
     * plugin and format, in that order. plugin comes from the adtoapp.sdk.plugin manifest
     * meta-data. adType must be one of the six listed formats; the checks are exact and
     * case-sensitive, and any other value returns the string noUrl.
     */
    public static String formActualCredentialsUrl(Context context, String adType) {
    	String requestURL = "noUrl";
    	try {

            String scheme;
            String host;

            if(STAGING_MODE) {
                scheme = STAGING_SCHEME;
                host = STAGING_HOST;

            } else {
                scheme = PROD_SCHEME;
                host = PROD_HOST;
            }
    		
    		PackageManager pm = context.getPackageManager();
    		
   		 	ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		Bundle bundle = ai.metaData;
    		// ai.metaData is null when the manifest declares no meta-data, so plugin is then null
    		// too.
    		String sdkPlugin = bundle != null ? bundle.getString("adtoapp.sdk.plugin") : null;	
    		String packageName = context.getApplicationContext().getPackageName();
    		
    		Uri.Builder builder = new Uri.Builder();
    		builder
	    		.scheme(scheme)
	    		.authority(host)
	    		.appendPath("sdk")
	    		.appendPath(API_VER)
	    		.appendPath("credentials")
	    		.appendQueryParameter("platform", "android")
	    		.appendQueryParameter("bundle", packageName)
	    		.appendQueryParameter("version", "4.3.0")
                .appendQueryParameter("plugin", sdkPlugin);
    		
    		// The six names are distinct, so at most one branch adds a format parameter and sets
    		// requestURL.
    		if(adType.equals("image")) {
    			builder.appendQueryParameter("format", "image");
    			requestURL = builder.build().toString();  		
    		}
    		if(adType.equals("video")) {
    			builder.appendQueryParameter("format", "video");
    			requestURL = builder.build().toString();  		
    		}	
    		if(adType.equals("interstitial")) {
    			builder.appendQueryParameter("format", "interstitial");
    			requestURL = builder.build().toString();  	
    		}	
    		if(adType.equals("reward")) {
    			builder.appendQueryParameter("format", "reward");
    			requestURL = builder.build().toString();  	
    		}
    		if(adType.equals("banner")) {
    			builder.appendQueryParameter("format", "banner");
    			requestURL = builder.build().toString();  	
    		}
    		if(adType.equals("native")) {
    			builder.appendQueryParameter("format", "native");
    			requestURL = builder.build().toString();  	
    		}
    		
    	} catch (PackageManager.NameNotFoundException e) {
    		// If this app's own package info cannot be read, requestURL stays noUrl.
    		e.printStackTrace();
    	}
    	return requestURL;
    }
    
    /**
     * Always returns null; the credentials arrive later through callback.onTaskDone or
     * onTaskError. An explicit sdkKey takes precedence over the adtoapp.sdk.key manifest entry.
     */
    public static JSONObject getCredentials(AdToAppContext adToAppContext,
                                            String sdkKey, String adType, ServerRequestCallback callback) {

        Context context = adToAppContext.getContext();
    	String appKey = "";

    	try {
    		PackageManager pm = context.getPackageManager();
    		String packageName = context.getPackageName();
    		
   		 	ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
    		Bundle bundle = ai.metaData;
    		if(sdkKey != null) 
    			appKey = sdkKey;
    		else {
    			AdsATALog.i(String.format("WARNING: adtoapp.sdk.key in Manifest is deprecated. Use "
    				+"AdToApp.initializeSDK(Activity activity, String appId, int adTypeMask).", packageName));
    			appKey = bundle != null ? bundle.getString("adtoapp.sdk.key") : null;
    				
    		}
    			
    		// A missing key returns early without calling the callback, unlike the failures caught
    		// further down.
    		if(appKey == null) {

				AdsATALog.i(String.format("WARNING: adtoapp.sdk.key not found in package %s! Check your Manifest. " +
                        "AdToAppSDK do not initialized.", packageName));

                return null;
    		}

    	} catch (PackageManager.NameNotFoundException e) {
    		// If package info cannot be read, appKey stays empty. The Scanner below then throws,
    		// so the callback reports the error.
    		e.printStackTrace();
    	}
    	
    	try {
    		// The key is split at colons: "abc:xyz" gives user abc and password xyz, and in
    		// "a:b:c" the third part is ignored.
    		Scanner scan = new Scanner(appKey);
    		scan.useDelimiter(":");
    		String userId = scan.next();
    		String userPassword = scan.next();  		
    		scan.close();

    		// Without a network connection only a log line is written, and the callback is never
    		// called.
    		if(Utilities.isNetworkConnected(context)) {

                JsonLoader jsonLoader = new JsonLoader(adToAppContext, callback, formActualCredentialsUrl(context, adType),
                        userId, userPassword);

                // Same executor choice as AsyncHttpRequest: the thread pool lets this request run
                // alongside other tasks instead of queueing on the serial default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    jsonLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    jsonLoader.execute();
                }
    		}
    		else {

				AdsATALog.i("WARNING: No Internet Connection! AdToAppSDK do not initialized.");
    		}
    		
    	} catch (Exception e) {
    		// Any failure above, including a key without a colon, ends here and is reported
    		// through the callback.
    		e.printStackTrace();
    		callback.onTaskError("Credentials request failed: " + e, ServerResponseStatus.STATUS_UNKNOWN);
    	}
    	return null;
    }

}
