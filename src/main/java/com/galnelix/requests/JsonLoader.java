/*
 * Fetches a JSON credentials document over HTTP with Basic authentication on a background thread
 * and maps the server's answer onto a ServerRequestCallback. doInBackground first resolves an
 * advertising identifier, stores it on the shared AdToAppContext and appends it to the URL. It
 * then sends the request and parses a 200 body into a JSONObject. onPostExecute reads the object's
 * status field: "ok" goes to onTaskDone, and anything else goes to onTaskError with a
 * ServerResponseStatus chosen from a fixed set of server messages. Caught network and parse
 * failures become a null result, reported as an HTTP code error.
 */
package com.galnelix.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.galnelix.common.AdToAppContext;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonLoader extends AsyncTask<String, String, JSONObject> {

    private AdToAppContext adToAppContext;

	private ServerRequestCallback listener;

	private String serviceUrl;

	private String userId;

	private String userPassword;

	// 200 - is 'ok'
	private int statusCode;
	/**
	 * Taken from adToAppContext in the main constructor and used for the advertising ID lookup.
	 */
	private Context context;

	public JsonLoader(AdToAppContext adToAppContext, ServerRequestCallback listener,
                      String serviceUrl, String userId, String userPassword) {

        this.adToAppContext = adToAppContext;
        // adToAppContext must be non-null here, because getContext is called on it at once.
        this.context = this.adToAppContext.getContext();
        this.serviceUrl = serviceUrl;
        this.listener = listener;
        this.userId = userId;
        this.userPassword = userPassword;
    }
	public JsonLoader() {};

	@Override
	protected void onPostExecute(JSONObject json) {

		super.onPostExecute(json);

		// A null result covers non-200 responses, caught exceptions and unparsable bodies.
		// statusCode is 0 when no response code was read.
		if(json == null) {

			listener.onTaskError(String.format("There is no data downloaded, http status code: %d", statusCode),
                ServerResponseStatus.HTTP_CODE_ERROR);
			
			return;
			
		}
		
		// optString returns an empty string when the key is absent, so a body without status falls
		// to the else branch and is reported as STATUS_UNKNOWN.
		String sStatus = json.optString("status");

		if(sStatus.equals("ok"))
			listener.onTaskDone(json);
		
		else {

            // Only exact, case-sensitive matches of the five server messages get a specific
            // status; for example "Banned" stays STATUS_UNKNOWN.
            ServerResponseStatus rStatus = ServerResponseStatus.STATUS_UNKNOWN;

            switch (sStatus) {

                case "missing app_id":
                    rStatus = ServerResponseStatus.STATUS_MISSING_APP_ID;
                    break;

                case "secret mismatch":
                    rStatus = ServerResponseStatus.STATUS_SECRET_MISMATCH;
                    break;

                case "banned":
                    rStatus = ServerResponseStatus.STATUS_BANNED;
                    break;

                case "platform (android) mismatch":
                    rStatus = ServerResponseStatus.STATUS_PLATFORM_ANDROID_MISMATCH;
                    break;

                case "bundle (test) mismatch":
                    rStatus = ServerResponseStatus.STATUS_BUNDLE_TEST_MISMATCH;
                    break;
            }
			listener.onTaskError(String.format("There is no data downloaded, status: %s", sStatus), rStatus);
		}
	}
	
	@Override
	protected void onCancelled() {

		listener.onTaskError("Task was Cancelled", ServerResponseStatus.CANCELED);
		
		super.onCancelled();
	}
	
	/**
	 * Prefers the Google Play services advertising ID and falls back to ANDROID_ID from
	 * Settings.Secure. When Play services is missing, unavailable or fails, idInfo stays null.
	 * getId then throws NullPointerException, which is caught, so the ANDROID_ID value survives.
	 * The Play services lookup blocks, so this runs from doInBackground rather than the main
	 * thread.
	 */
	private String getAdId() {
    AdvertisingIdClient.Info idInfo = null;
		try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (GooglePlayServicesNotAvailableException e1) {
			e1.printStackTrace();
		} catch (GooglePlayServicesRepairableException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NoClassDefFoundError e1) {
			e1.printStackTrace();
		}

        String advertId  = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            // If getId itself returns null, that null replaces ANDROID_ID, and doInBackground then
            // leaves the URL without adid.
            advertId = idInfo.getId();

        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();
        }

        return advertId;
    }
	@Override
	protected JSONObject doInBackground(String... params) { 

		HttpURLConnection urlConnection = null;		
		
		try {

            String adId = getAdId();
            if(adId != null) {
                adToAppContext.setAdId(adId);
                // Appends with & because the URL is expected to carry a query already, as
                // formActualCredentialsUrl output does. With its noUrl fallback the result has no
                // scheme, so new URL throws MalformedURLException and the task yields null.
                serviceUrl += "&adid=" + adId;
            }

			URL url = new URL(serviceUrl);

			// getBytes uses the platform default charset. NO_WRAP keeps the Base64 text on one
			// line, so no line break ends up in the header value. Example: user a and password b
			// give "a:b", sent as Basic YTpi.
			byte[] auth = (userId + ":" + userPassword).getBytes();

			String basic = Base64.encodeToString(auth, Base64.NO_WRAP);

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setRequestProperty("Authorization", "Basic " + basic);
			
			// now we have response 
			statusCode = urlConnection.getResponseCode();
			
			Log.v("===HTTPREQUEST", "httpStatus " + statusCode);

			// Non-200 codes are rejected before the body is read, so onPostExecute reports them
			// only through statusCode.
			if(statusCode != 200)
				return null;
			
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());

			// get result and create json object

			return new JSONObject(getResponseText(in));
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}


	/**
	 * Unlike AsyncHttpRequest.getResponseText, a read error here keeps the lines read so far; a
	 * truncated body then usually fails JSON parsing and yields null.
	 */
	private static String getResponseText(InputStream inStream) {
		
		StringBuilder responseText = new StringBuilder();
		String inputLine = null;
		
		try {
			BufferedReader reader = new BufferedReader( new InputStreamReader(inStream));

			try {

				while ((inputLine = reader.readLine()) != null)
					responseText.append(inputLine);
				
			}finally {
					reader.close();
				  }
		} catch (IOException e) {
			e.printStackTrace();		
		}
		
		return responseText.toString();
	}
}
