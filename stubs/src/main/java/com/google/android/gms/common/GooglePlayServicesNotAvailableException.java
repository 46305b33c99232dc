// Stand-in for Google Play services: only what the SDK calls.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available, error " + errorCode);
    }
}
