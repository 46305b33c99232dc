/*
 * Runs the Amazon interstitial and banner adapters through AdToApp's static calls under
 * Robolectric and checks what the listeners record. setUp gives each test a reset SDK, a started
 * Activity and a fresh interstitial event list, and recording begins before initializeSDK, which
 * is why every list opens with the loaded event.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.amazon.device.ads.AdLayout;
import com.galnelix.SdkTestSupport;
import com.galnelix.adbanner.BannerAdContainer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Amazon interstitial and banner adapters through AdToApp's calls,
 * against stubs/config/amazon.json.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonAdaptersTest {

    private static final String KEY = "amazon:secret";

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = SdkTestSupport.recordInterstitialEvents();
    }

    @Test
    public void interstitialIsShownAndTheListenerHearsExpandAsClickAndCollapseAsClose() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        // The close is the last event expected, so waiting for it lets the whole list be compared,
        // in the order the listener heard the events.
        waitFor(() -> events.contains("closed image Amazon Mobile Ads"));

        assertEquals("[loaded interstitial Amazon Mobile Ads, clicked image Amazon Mobile Ads,"
                + " closed image Amazon Mobile Ads]", events.toString());
    }

    @Test
    public void bannerContainerHoldsTheAdLayout() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_BANNER);
        BannerAdContainer banner = new BannerAdContainer(activity);
        List<String> banners = SdkTestSupport.recordBannerEvents(banner);
        // Waits for the attached view and the loaded event together, so the cast below never meets
        // an empty container.
        waitFor(() -> banner.getChildCount() > 0 && banners.contains("loaded"));

        // The adapter's view is expected as the container's first child, and its text carries the
        // banner key from the config.
        AdLayout view = (AdLayout) banner.getChildAt(0);
        assertEquals("Amazon ad for amazon-banner-key", view.getText().toString());
    }
}
