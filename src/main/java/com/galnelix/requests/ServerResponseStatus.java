/*
 * The reason handed to ServerRequestCallback.onTaskError; in the tests a wrong key is reported as
 * a secret mismatch.
 */
package com.galnelix.requests;

/**
 * Why a credentials request brought no usable data.
 */
public enum ServerResponseStatus {
    HTTP_CODE_ERROR,
    CANCELED,
    STATUS_UNKNOWN,
    STATUS_MISSING_APP_ID,
    STATUS_SECRET_MISMATCH,
    STATUS_BANNED,
    STATUS_PLATFORM_ANDROID_MISMATCH,
    STATUS_BUNDLE_TEST_MISMATCH
}
