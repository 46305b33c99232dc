/*
 * Runs AdColony, Vungle and Supersonic through one show helper, once for video and once for
 * rewarded, and compares each recorded event sequence. Rewarded runs also check the currency name
 * and amount that each network's config supplies. The last test uses a key whose waterfall fails
 * over from networks lacking their ids, and bounds how long it takes until Vungle shows.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galnelix.SdkTestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AdColony, Vungle and Supersonic adapters, each alone in a waterfall of the config-server
 * stand-in (stubs/config/adcolony.json, vungle.json, supersonic.json), through AdToApp's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoNetworkAdaptersTest {

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = SdkTestSupport.recordInterstitialEvents();
    }

    /** Starts the SDK with the key's waterfall of the format, waits for its ad and shows it. */
    private void show(String key, int mask, String adType, String provider) throws Exception {
        // Each call initializes only the format given by the mask, so the waterfall that is built
        // holds just that format's providers.
        AdToApp.initializeSDK(activity, key, mask);
        waitFor(() -> AdToApp.isAvailableAd(adType));
        AdToApp.showInterstitialAd(adType);
        // Waiting on the provider's own close event, not on a count, lets this helper serve both
        // three-event video runs and four-event rewarded runs.
        waitFor(() -> events.contains("closed " + adType + " " + provider));
    }

    @Test
    public void adColonyVideoIsShown() throws Exception {
        show("adcolony:secret", AdToApp.MASK_VIDEO, AdToApp.VIDEO, "AdColony");
        assertEquals("[loaded video AdColony, started video AdColony, closed video AdColony]", events.toString());
    }

    @Test
    public void adColonyRewardedEndsInTheConfigsCurrency() throws Exception {
        show("adcolony:secret", AdToApp.MASK_REWARDED, AdToApp.REWARDED, "AdColony");
        // Rewarded runs place a reward event between start and close, written as provider,
        // currency name and amount.
        assertEquals("[loaded reward AdColony, started reward AdColony, rewarded AdColony coins 5, closed reward AdColony]",
                events.toString());
    }

    @Test
    public void vungleVideoIsShown() throws Exception {
        show("vungle:secret", AdToApp.MASK_VIDEO, AdToApp.VIDEO, "Vungle");
        assertEquals("[loaded video Vungle, started video Vungle, closed video Vungle]", events.toString());
    }

    @Test
    public void vungleRewardedEndsInTheConfigsCurrency() throws Exception {
        show("vungle:secret", AdToApp.MASK_REWARDED, AdToApp.REWARDED, "Vungle");
        assertEquals("[loaded reward Vungle, started reward Vungle, rewarded Vungle stars 7, closed reward Vungle]",
                events.toString());
    }

    @Test
    public void supersonicVideoIsShown() throws Exception {
        show("supersonic:secret", AdToApp.MASK_VIDEO, AdToApp.VIDEO, "Supersonic");
        assertEquals("[loaded video Supersonic, started video Supersonic, closed video Supersonic]", events.toString());
    }

    @Test
    public void supersonicRewardedEndsInTheConfigsCurrency() throws Exception {
        show("supersonic:secret", AdToApp.MASK_REWARDED, AdToApp.REWARDED, "Supersonic");
        assertEquals("[loaded reward Supersonic, started reward Supersonic, rewarded Supersonic gold 9, closed reward Supersonic]",
                events.toString());
    }

    /**
     * AdColony without a zone and Supersonic without a key each start the next network at once;
     * the manager's retry timer alone would take ten seconds per stalled network.
     */
    @Test
    public void networksWithoutTheirIdsHandOverDownTheWaterfall() throws Exception {
        // The clock starts before initialization, so the bound covers the config fetch, the
        // hand-overs and the whole show.
        long start = System.currentTimeMillis();
        show("adcolony:handover", AdToApp.MASK_VIDEO, AdToApp.VIDEO, "Vungle");
        // 9000 ms is shorter than one ten-second retry, so the test passes only if Vungle was
        // reached without waiting on the timer.
        assertTrue(System.currentTimeMillis() - start < 9000);
        // Only Vungle events appear, so the networks that were passed over never recorded a load.
        assertEquals("[loaded video Vungle, started video Vungle, closed video Vungle]", events.toString());
    }
}
