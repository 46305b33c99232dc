/*
 * Runs each StartApp adapter through AdToApp, with StartApp alone in the waterfall. The recorder
 * built in setUp drops first-load events, so every list starts at the show and holds the started,
 * clicked, rewarded and closed entries in order. Tests read the shown dialog's text to check which
 * ad type and targeting the adapter asked for. They also look for threads left idle after a retry,
 * and read the static StartAppAd.paused flag after lifecycle calls.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.idleInQueue;
import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelix.SdkTestSupport;
import com.galnelix.SdkTestSupport.InterstitialRecorder;
import com.startapp.android.publish.StartAppAd;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The StartApp adapters, each alone in a waterfall of stubs/config/startapp.json, through AdToApp's calls. */
@RunWith(RobolectricTestRunner.class)
public class StartAppAdaptersTest {

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // First loads are left out: the lists below start at the show.
        events = SdkTestSupport.recordInterstitialEvents(new InterstitialRecorder() {
            @Override
            public void onFirstInterstitialLoad(String adType, String provider) {
            }
        });
    }

    /** The text of the dialog the StartApp stand-in shows an ad in. */
    private static TextView shownAd() {
        // Assumes the dialog's content holds a TextView as its first child. Called before any
        // dialog is shown, getLatestDialog gives nothing to read.
        return (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void imageAdCarriesTheTargetingAndReportsStartedClickedClosed() throws Exception {
        AdToApp.setTargetingParam("age", "25");
        AdToApp.setTargetingParam("gender", "female");
        AdToApp.initializeSDK(activity, "startapp:secret", AdToApp.MASK_IMAGE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.IMAGE));

        AdToApp.showInterstitialAd(AdToApp.IMAGE);
        // Runs the posted tasks one at a time, so the ad is clicked between started and closed.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            // Stops at the first recorded event or after 100 tasks, so a show that never starts
            // cannot loop forever.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shownAd().performClick();

        waitFor(() -> events.size() == 3);
        assertEquals("[started image StartApp, clicked image StartApp, closed image StartApp]", events.toString());
        // Age 25 and gender FEMALE in the text show that targeting set before init reached the
        // request, and FULLPAGE is the type asked for an image.
        assertEquals("StartApp FULLPAGE ad for startapp-image: age 25 gender FEMALE", shownAd().getText().toString());
    }

    @Test
    public void videoWaterfallWaitsForAVideoAd() throws Exception {
        AdToApp.initializeSDK(activity, "startapp:secret", AdToApp.MASK_VIDEO);
        // The stand-in's first ad is full-page: the adapter asks again ten seconds after it.
        SdkTestSupport.request("GET /sdk/v3/credentials");
        // Available only once the second request has returned a video ad.
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.VIDEO));

        AdToApp.showInterstitialAd(AdToApp.VIDEO);

        waitFor(() -> events.size() == 2);
        assertEquals("[started video StartApp, closed video StartApp]", events.toString());
        // Nothing follows the colon because this test sets no targeting.
        assertEquals("StartApp VIDEO ad for startapp-video:", shownAd().getText().toString());
    }

    @Test
    public void retryAfterAnAdOfTheWrongTypeLeavesNoThreadBehind() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AdToApp.initializeSDK(activity, "startapp:secret", AdToApp.MASK_VIDEO);
        // The first ad is full-page: the adapter asks again ten seconds later and gets a video.
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.VIDEO));
        // The short sleep gives a retry thread time to either end or settle into an idle queue
        // before the check.
        Thread.sleep(200);

        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads created since the snapshot count. Any of them idling in its queue was
            // left behind, and the test fails with that thread's name.
            assertFalse(thread.getName(), !before.contains(thread) && idleInQueue(thread));
        }
    }

    @Test
    public void completedRewardedVideoEndsInTheConfigCurrency() throws Exception {
        AdToApp.initializeSDK(activity, "startapp:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.showInterstitialAd(AdToApp.REWARDED);

        waitFor(() -> events.size() == 3);
        // "stars 7" is the currency and amount from the config, recorded between started and
        // closed.
        assertEquals("[started reward StartApp, rewarded StartApp stars 7, closed reward StartApp]", events.toString());
    }

    @Test
    public void pauseAndResumeReachTheStartedAd() throws Exception {
        AdToApp.initializeSDK(activity, "startapp:secret", AdToApp.MASK_IMAGE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.IMAGE));

        AdToApp.onPause(activity);
        // StartAppAd.paused is static, so it reflects the last pause or resume call that reached
        // the ad.
        assertTrue(StartAppAd.paused);
        AdToApp.onResume(activity);
        assertFalse(StartAppAd.paused);
    }
}
