/*
 * Drives the Instreamatic adapters only through the public AdToApp entry points on a Robolectric
 * activity. Each test resets the SDK, starts the test server, initializes with one ad mask and
 * waits until that ad type reports available. It then either shows the ad or attaches a banner
 * container. Results are checked through the event strings the shared recorder collects, in
 * arrival order, and, for a recreated activity, by reading the provider's private view field by
 * reflection.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.field;
import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.galnelix.SdkTestSupport;
import com.galnelix.adbanner.BannerAdContainer;
import com.instreamatic.adman.view.DefaultAdmanView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Instreamatic interstitial and banner adapters through AdToApp's calls,
 * against stubs/config/instreamatic.json.
 */
@RunWith(RobolectricTestRunner.class)
public class InstreamaticAdaptersTest {

    /**
     * The same key is passed to initializeSDK in every test, and resetSdk runs before each one, so
     * every test starts its own initialization.
     */
    private static final String KEY = "instreamatic:secret";

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The recorder fills this list with strings such as "loaded interstitial Instreamatic" in
        // arrival order. Assertions compare its whole toString(), so an extra, missing or
        // reordered event fails the test.
        events = SdkTestSupport.recordInterstitialEvents();
    }

    @Test
    public void interstitialIsPlayedAndTheListenerHearsStartAndClose() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        // Waits on the close event rather than on the list size, because close is the last of the
        // three expected events.
        waitFor(() -> events.contains("closed video Instreamatic"));

        assertEquals("[loaded interstitial Instreamatic, started video Instreamatic, closed video Instreamatic]",
                events.toString());
    }

    @Test
    public void afterAPlayTheNextShowRequestPreparesAnotherAd() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));
        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        waitFor(() -> events.contains("closed video Instreamatic"));

        // Nothing is ready: the request fails and initializes the provider again.
        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        // Idling the main looper runs the work the failed request posted, so the assertion below
        // needs no waitFor.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));
    }

    @Test
    public void aNewActivityGetsAnAdViewOfItsOwn() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));
        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        waitFor(() -> events.contains("closed video Instreamatic"));

        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // Calling onResume with a new activity is what points the SDK at it. The show request that
        // follows then prepares the next ad against that activity.
        AdToApp.onResume(recreated);
        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        // Reads the provider's mAdman field as a View. Its context must be the recreated activity,
        // not the one the SDK was initialized with.
        assertSame(recreated, ((View) field(interstitialProvider(recreated, "Instreamatic"), "mAdman")).getContext());
    }

    @Test
    public void bannerContainerHoldsTheAdmanBannerAndHearsItsClick() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_BANNER);
        BannerAdContainer banner = new BannerAdContainer(activity);
        List<String> banners = SdkTestSupport.recordBannerEvents(banner);
        // Waits for both the attached child and the loaded event; reading child 0 below relies on
        // the child being there.
        waitFor(() -> banner.getChildCount() > 0 && banners.contains("loaded"));

        DefaultAdmanView view = (DefaultAdmanView) banner.getChildAt(0);
        // The text shows the site and player the banner view was built with, so this checks that
        // the config values reached the view.
        assertEquals("Instreamatic site 301, player 303", view.getText().toString());
        view.performClick();
        waitFor(() -> banners.contains("clicked"));
    }

    /** The interstitial manager's provider of that name, the SDK's context pointed at the activity. */
    private static Object interstitialProvider(Activity activity, String name) throws Exception {
        // adProvidersList is a private map keyed by provider name. A wrong name returns null, and
        // the caller then fails on getContext().
        Object manager = SdkTestSupport.sdkContext(activity).getInterstitialAdsManager();
        return ((Map<?, ?>) field(manager, "adProvidersList")).get(name);
    }
}
