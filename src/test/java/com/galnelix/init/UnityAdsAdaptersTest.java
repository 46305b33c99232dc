/*
 * Exercises the Unity Ads adapter for the video and rewarded formats through AdToApp. Each test
 * initializes with the mask for a single format, waits until that format is available, shows it,
 * and then polls until a fixed number of events has been recorded before comparing their order.
 * Setup clears the listener's static flags before the activity and recorder are built, so each
 * test sees the adapter as never instantiated and nothing as loaded.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galnelix.SdkTestSupport;
import com.galnelix.interstitialads.UnityAdsListener;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity Ads alone in a waterfall, through AdToApp's calls against the config-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsAdaptersTest {

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        // The adapters' shared flags are static: a fresh app starts with them cleared.
        UnityAdsListener.isInterstitialInstantiated = false;
        UnityAdsListener.isRewardedInstantiated = false;
        UnityAdsListener.isLoaded = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = SdkTestSupport.recordInterstitialEvents();
    }

    @Test
    public void videoIsShownAndReportsStartAndClose() throws Exception {
        AdToApp.initializeSDK(activity, "unityads:secret", AdToApp.MASK_VIDEO);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.VIDEO));

        AdToApp.showInterstitialAd(AdToApp.VIDEO);

        // Three events are expected: load, start and close. Waiting for that count keeps the
        // assertion from running while the show is still in progress.
        waitFor(() -> events.size() == 3);
        assertEquals("[loaded video UnityAds, started video UnityAds, closed video UnityAds]", events.toString());
    }

    @Test
    public void completedRewardedVideoEndsInTheConfigsCurrency() throws Exception {
        AdToApp.initializeSDK(activity, "unityads:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.showInterstitialAd(AdToApp.REWARDED);

        // The rewarded flow adds a fourth event between start and close. It carries the currency
        // name and amount, "lives 2", which by the test name come from the served config.
        waitFor(() -> events.size() == 4);
        assertEquals("[loaded reward UnityAds, started reward UnityAds, rewarded UnityAds lives 2, "
                + "closed reward UnityAds]", events.toString());
    }
}
