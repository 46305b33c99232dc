// A stand-in for StartApp's SDK: an ad that a StartAppAd load answered with.
package com.startapp.android.publish;

/**
 * One answer of a StartAppAd load: its type, and why it failed to load or show (null otherwise).
 */
public class Ad {

    /** Whether the ad is a video or not. */
    public enum AdType {
        FULLPAGE, VIDEO
    }

    private final AdType type;
    private final String reason;

    Ad(AdType type, String reason) {
        this.type = type;
        this.reason = reason;
    }

    public AdType getType() {
        return type;
    }

    public String getErrorMessage() {
        return reason;
    }

    public String getNotDisplayedReason() {
        return reason;
    }
}
