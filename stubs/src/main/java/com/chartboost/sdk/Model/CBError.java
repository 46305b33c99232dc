// Stand-in for Chartboost's SDK: the error a failed cache request reports.
package com.chartboost.sdk.Model;

public final class CBError {

    private CBError() {
    }

    /** Why an ad could not be cached. */
    public enum CBImpressionError {
        /** The app id or signature the SDK was started with is empty. */
        NO_AD_FOUND
    }
}
