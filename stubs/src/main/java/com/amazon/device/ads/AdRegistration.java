// Stand-in for Amazon's SDK: the app key every later load is made with.
package com.amazon.device.ads;

public final class AdRegistration {

    /** The last key set; loads succeed only while it is non-empty. */
    static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
