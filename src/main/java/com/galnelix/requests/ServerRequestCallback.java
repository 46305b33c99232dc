package com.galnelix.requests;

import org.json.JSONObject;

/**
 * Receives the result of a credentials request on the main thread.
 */
public interface ServerRequestCallback {

    /** The server answered with status "ok". */
    void onTaskDone(JSONObject result);

    /** No data, or a status other than "ok". */
    void onTaskError(String error, ServerResponseStatus responseStatus);
}
