/*
 * Checks the Woobi adapters for interstitial popups and rewarded offers through AdToApp. Each test
 * reads both the recorded listener events and the text of the latest dialog, which shows which ad
 * was displayed and with which targeting. Targeting parameters are set before initialization. The
 * recorder ignores first loads, so every expected list begins at the show. The second test shows
 * twice and idles the main looper in between, so the follow-up fetch made after the first close
 * can complete.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelix.SdkTestSupport;
import com.galnelix.SdkTestSupport.InterstitialRecorder;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Woobi adapters, each alone in a waterfall of stubs/config/woobi.json, through AdToApp's calls. */
@RunWith(RobolectricTestRunner.class)
public class WoobiAdaptersTest {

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

    /** The text of the dialog the Woobi stand-in shows an ad in. */
    private static String shownAd() {
        // This assumes the ad's dialog is the most recently opened one and that its content view
        // holds a TextView as its first child. Any other layout would fail the cast.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void popupIsShownAfterInitAndCacheWithTheTargeting() throws Exception {
        AdToApp.setTargetingParam("age", "25");
        AdToApp.setTargetingParam("gender", "female");
        AdToApp.initializeSDK(activity, "woobi:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);

        waitFor(() -> events.size() == 2);
        assertEquals("[started image Woobi, closed image Woobi]", events.toString());
        // Both targeting values appear in the ad text, which shows they reached the ad request.
        assertEquals("Woobi APP_INSTALL popup for woobi-popup age 25 gender female", shownAd());
    }

    @Test
    public void afterAPopupClosesTheNextOneIsFetchedAndShown() throws Exception {
        AdToApp.initializeSDK(activity, "woobi:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));
        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        waitFor(() -> events.size() == 2);
        // Idling the main looper runs work posted after the close, including fetching the next
        // popup, before the second show.
        shadowOf(Looper.getMainLooper()).idle();

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        // The assertion follows this idle directly with no waitFor, so the second show's events
        // must arrive through tasks run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[started image Woobi, closed image Woobi, started image Woobi, closed image Woobi]",
                events.toString());
    }

    @Test
    public void offerPointsEndInTheRewardAndAnAgeThatIsNoNumberIsLeftOut() throws Exception {
        // "twenty" cannot be read as a number, so the expected ad text below carries only the
        // gender.
        AdToApp.setTargetingParam("age", "twenty");
        AdToApp.setTargetingParam("gender", "male");
        AdToApp.initializeSDK(activity, "woobi:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.showInterstitialAd(AdToApp.REWARDED);

        waitFor(() -> events.size() == 3);
        // "points 4" is the reward the offer pays, reported between start and close.
        assertEquals("[started reward Woobi, rewarded Woobi points 4, closed reward Woobi]", events.toString());
        assertEquals("Woobi Pro offer for woobi-offer gender male", shownAd());
    }
}
