// Stand-in for TapSense's SDK: the class whose presence marks the SDK as installed.
package com.tapsense.android.publisher;

public final class TapSenseAds {

    private TapSenseAds() {
    }
}
