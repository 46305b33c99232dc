/*
 * Runs one HTTP request off the main thread and reports the outcome to a ResponseHandler on the UI
 * thread. The static executeRequest overloads fill in defaults and start a task. doInBackground
 * opens the connection, sends headers and an optional body, records statusCode and reads the body.
 * onPostExecute or onCancelled then picks the callback from that stored code and text. Each
 * instance serves one request, since an AsyncTask can be executed only once.
 */
package com.galnelix.requests;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AsyncHttpRequest extends AsyncTask<String, String, String> {
	
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String DELETE = "DELETE";
	
	
	private String method;
	private String serviceUrl;
	private String content;
	
	// 200 - is ok
	private int statusCode;
	
	private Map<String, String> headers; 
	
	/**
	 * Called back on the UI thread, from onPostExecute or, after a cancel, from onCancelled.
	 */
	private ResponseHandler listener;
		
	public static void executeRequest(String serviceUrl, ResponseHandler callback) {
				
		// A plain GET has no headers and no body, so doInBackground never opens an output stream
		// for it.
		executeRequest(GET, serviceUrl, null, null, callback);
	}
	
	public static void executeRequest(String method, String serviceUrl, String content, ResponseHandler callback) {
		
		executeRequest(method, serviceUrl, null, content, callback);
	}
	
	public static void executeRequest(String method, String serviceUrl, Map<String, String> headers, String content, ResponseHandler callback) {
		
		AsyncHttpRequest req = new AsyncHttpRequest(method, serviceUrl, headers, content, callback);
		
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; the
		// thread pool lets several requests run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    req.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			req.execute();
		}		
	}

	private AsyncHttpRequest(String method, String serviceUrl, Map<String, String> headers, String content, ResponseHandler listener) {
	
		this.method = method;
		this.serviceUrl = serviceUrl;
		this.headers = headers;
		this.content = content;
		this.listener = listener;		
	}
	
	@Override
	protected void onPostExecute(String responseText) {		
		
		// Only exactly 200 with a completely read body counts as success, so 201 or 204 go to
		// onError. statusCode stays 0 when no response arrived, giving "HTTP 0" with null text.
		if(statusCode == 200 && responseText != null) {
			listener.onSuccess(statusCode, responseText);
		}
		else {
			listener.onError(statusCode, "HTTP " + statusCode, responseText);
		}
	}
	
	@Override
	protected void onCancelled() {		
		
		// AsyncTask calls this instead of onPostExecute after a cancel, so the handler still gets
		// an error. statusCode is whatever the background work had set, or 0 if no response code
		// was read.
		listener.onError(statusCode, "Task was Cancelled", "");
		
		super.onCancelled();
	}
	
	@Override
	protected String doInBackground(String... params) { 

		HttpURLConnection urlConnection = null;		
		
		try {
			URL url = new URL(serviceUrl);
			  
			urlConnection = (HttpURLConnection) url.openConnection();
			
			urlConnection.setRequestMethod(method);
			
			// if there are headers
			if(headers != null) {
			
				// Each map entry becomes one request header; setRequestProperty replaces any
				// earlier value set for the same key.
				Iterator<Entry<String, String>> headersIT = headers.entrySet().iterator();
				
				while (headersIT.hasNext()) {
					
					Map.Entry<String, String> header = headersIT.next();
				    urlConnection.setRequestProperty(header.getKey(), header.getValue());			    
				}			
			}
			
			// if content not null put it in body of request
			if(content != null){
				// Output must be enabled before getOutputStream is requested; the body is then
				// written in the platform default charset.
				urlConnection.setDoOutput(true);
			    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
			    out.write(content);
			    out.close();
			}
			
			// now we have response            
			statusCode = urlConnection.getResponseCode();
			
			Log.v("===HTTPREQUEST", "httpStatus " + statusCode);
			
			// getInputStream throws IOException for error statuses such as 404 or 500. Those cases
			// end in the catch below with statusCode already set and null returned, which
			// onPostExecute turns into onError.
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			

			return getResponseText(in);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// Runs on every path, including after the body text has been fully read for the
			// return.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}


	/**
	 * Joins lines without their line breaks, so a body holding the two lines a and b comes back as
	 * ab.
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
			// On a read error, the lines read so far are dropped and null is returned.
			e.printStackTrace();
			return null;
		}
		
		return responseText.toString();
	}
	
	
	/**
	 * onSuccess is used only for status 200 with a fully read body; every other outcome goes to
	 * onError with the raw code.
	 */
	public interface ResponseHandler{
		
		void onSuccess(int statusCode, String responseContent);
		void onError(int statusCode, String statusMessage, String responseContent);
	}
}
