/*
 * Drives the Yandex interstitial through AdToApp's public calls. The test initializes with the
 * Yandex key and the interstitial mask, waits for availability, shows the ad, and checks the order
 * of the listener events recorded by SdkTestSupport.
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

/** The Yandex interstitial adapter through AdToApp's calls, against stubs/config/yandex.json. */
@RunWith(RobolectricTestRunner.class)
public class YandexAdaptersTest {

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        // Resetting before anything else keeps earlier tests' SDK state out of this one. The
        // recorder is attached last, so it sees only this test's events.
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = SdkTestSupport.recordInterstitialEvents();
    }

    @Test
    public void interstitialIsShownAndTheListenerHearsStartAndClose() throws Exception {
        AdToApp.initializeSDK(activity, "yandex:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        // Polling for the close event makes sure the full load, start and close cycle has run
        // before the list is compared.
        waitFor(() -> events.contains("closed image Yandex"));

        assertEquals("[loaded interstitial Yandex, started image Yandex, closed image Yandex]",
                events.toString());
    }
}
