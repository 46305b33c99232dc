/*
 * Drives the TapSense interstitial end to end through AdToApp's public calls. The test initializes
 * with the TapSense key and the interstitial mask, waits until an interstitial is available, shows
 * it, and then checks the exact order of the listener events recorded by SdkTestSupport.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galnelix.SdkTestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The TapSense interstitial adapter through AdToApp's calls, against stubs/config/tapsense.json. */
@RunWith(RobolectricTestRunner.class)
public class TapSenseAdaptersTest {

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        // resetSdk runs first so that state left by an earlier test cannot reach this one. The
        // events list is created last, so it records only calls made by this test.
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = SdkTestSupport.recordInterstitialEvents();
    }

    @Test
    public void interstitialIsShownAndTheListenerHearsStartAndClose() throws Exception {
        AdToApp.initializeSDK(activity, "tapsense:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        // Waiting for the close event rather than a count means the assertion runs only after the
        // whole show cycle has finished.
        waitFor(() -> events.contains("closed image TapSense"));

        assertEquals("[loaded interstitial TapSense, started image TapSense, closed image TapSense]",
                events.toString());
    }
}
