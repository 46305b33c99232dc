/*
 * Runs the image, rewarded and banner adapters through AdToApp's public calls and reads back what
 * they built: the last AdRequest's targeting, the recorded callbacks, and the AdView inside the
 * banner. setUp resets the SDK and clears the server's log, so each test starts from an
 * uninitialized SDK. The banner tests run in real time, and the refresh test alone sleeps about 24
 * seconds.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnelix.SdkTestSupport;
import com.galnelix.adbanner.BannerAdContainer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Google Mobile Ads adapters through AdToApp's calls, against the "admob:secret" config. */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdaptersTest {

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Recording starts before any initializeSDK call, so the first load callback lands in
        // events.
        events = SdkTestSupport.recordInterstitialEvents();
    }

    @Test
    public void interstitialShowsOnceLoadedWithTheTargeting() throws Exception {
        // Targeting is set before initializeSDK, and the test expects to find it in the request
        // built for the first load.
        AdToApp.setTargetingParam("birthday", "31.12.1990");
        AdToApp.setTargetingParam("gender", "female");
        AdToApp.setTargetingParam("latitude", "52.5");
        AdToApp.setTargetingParam("longitude", "13.4");
        AdToApp.initializeSDK(activity, "admob:secret", AdToApp.MASK_IMAGE);
        // Loading has not finished when initializeSDK returns, so availability stays false until
        // the first load callback.
        assertFalse(AdToApp.isAvailableAd(AdToApp.IMAGE));

        waitFor(() -> events.contains("loaded image Google Admob"));
        assertTrue(AdToApp.isAvailableAd(AdToApp.IMAGE));
        // java.util.Date.getYear counts from 1900, so 90 checks the birthday's year; the
        // coordinates must match exactly, with zero tolerance.
        assertEquals(AdRequest.GENDER_FEMALE, AdRequest.last.gender);
        assertEquals(90, AdRequest.last.birthday.getYear());
        assertEquals(52.5, AdRequest.last.location.getLatitude(), 0);
        assertEquals(13.4, AdRequest.last.location.getLongitude(), 0);

        AdToApp.showInterstitialAd(AdToApp.IMAGE);
        waitFor(() -> events.contains("closed image Google Admob"));
        // The exact list shows that no click or failure callback came between start and close.
        assertEquals("[loaded image Google Admob, started image Google Admob, closed image Google Admob]",
                events.toString());
    }

    @Test
    public void rewardedCarriesTheConfigCurrencyAndReloadsOnResume() throws Exception {
        AdToApp.initializeSDK(activity, "admob:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.showInterstitialAd(AdToApp.REWARDED);
        waitFor(() -> events.contains("closed reward Google Admob"));
        assertTrue(events.toString(), events.contains("started reward Google Admob"));
        // The reward callback carries the config's currency name and amount, name first.
        assertTrue(events.toString(), events.contains("rewarded Google Admob stars 7"));
        // After a rewarded show the ad is used up; availability comes back only after the pause
        // and resume below.
        assertFalse(AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.onPause(activity);
        AdToApp.onResume(activity);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));
        AdToApp.onDestroy(activity);
    }

    @Test
    public void bannerHoldsTheAdMobViewAndHearsTheLifecycle() throws Exception {
        // A mask of 0 still lets the banner load, so banner loading does not depend on the
        // initialization mask.
        AdToApp.initializeSDK(activity, "admob:secret", 0);
        BannerAdContainer banner = new BannerAdContainer(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(320, 50));
        List<String> heard = SdkTestSupport.recordBannerEvents(banner);

        waitFor(() -> banner.getChildCount() > 0 && heard.contains("loaded"));
        AdView first = (AdView) banner.getChildAt(0);
        // The AdView takes the 50-pixel height from the container's layout params.
        assertEquals(50, first.getLayoutParams().height);

        // The shortest refresh interval is 25 seconds; the adapter then loads a new view.
        banner.setRefreshInterval(25);
        // Sleeping 24 of the 25 seconds first keeps the polling short; waitFor then catches the
        // replacement within its 20-second limit.
        Thread.sleep(24000);
        waitFor(() -> banner.getChildAt(0) != first);
        // The replaced view must have been destroyed, and the listener must have heard one load
        // per view.
        assertEquals("destroy", first.lifecycle);
        assertEquals("[loaded, loaded]", heard.toString());

        AdView view = (AdView) banner.getChildAt(0);
        // Each container call is forwarded to the current child view, and the test reads that
        // view's last lifecycle call.
        banner.pause();
        assertEquals("pause", view.lifecycle);
        banner.resume();
        assertEquals("resume", view.lifecycle);
        banner.destroy();
        assertEquals("destroy", view.lifecycle);
        banner.setRefreshInterval(0);
    }

    @Test
    public void bannerRefreshGoesOnAfterTheBannerIsDetachedAndAttachedAgain() throws Exception {
        AdToApp.initializeSDK(activity, "admob:secret", 0);
        BannerAdContainer banner = new BannerAdContainer(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(banner, new ViewGroup.LayoutParams(320, 50));
        List<String> heard = SdkTestSupport.recordBannerEvents(banner);
        // Refreshing is turned on only after the first load, so a second load can come only from
        // the refresh.
        waitFor(() -> heard.contains("loaded"));
        banner.setRefreshInterval(25);

        root.removeView(banner);
        // One second instead of the shortest allowed 25, to keep the test short.
        SdkTestSupport.setField(banner, "refreshInterval", 1);
        // Re-attaching must restart the refresh; the test waits for exactly two loads.
        root.addView(banner);
        try {
            waitFor(() -> heard.size() == 2);
            assertEquals("[loaded, loaded]", heard.toString());
        } finally {
            // Detached in finally, even when the wait fails, so the banner is off the window when
            // the test ends.
            root.removeView(banner);
        }
    }
}
