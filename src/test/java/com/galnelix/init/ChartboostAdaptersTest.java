/*
 * Drives the Chartboost interstitial and rewarded adapters through AdToApp with Chartboost as the
 * only configured network. setUp resets the SDK and starts a fresh interstitial event list before
 * any initializeSDK. The interstitial test finds the shown ad as Robolectric's latest dialog and
 * clicks its text view, while the rewarded test only shows and waits.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelix.SdkTestSupport;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Chartboost alone in a waterfall, through AdToApp's calls against the config-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChartboostAdaptersTest {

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
    public void interstitialIsShownAtItsLocationAndReportsStartClickAndClose() throws Exception {
        AdToApp.initializeSDK(activity, "chartboost:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        // The ad appears as a dialog, so the test waits until Robolectric reports a latest dialog
        // that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        TextView view = (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Default", view.getText().toString());
        // One click yields both the clicked and the closed event, which is why the list is awaited
        // until it holds four entries.
        view.performClick();

        waitFor(() -> events.size() == 4);
        assertEquals("[loaded interstitial Chartboost, started image Chartboost, clicked image Chartboost, "
                + "closed image Chartboost]", events.toString());
    }

    @Test
    public void completedRewardedVideoEndsInTheConfigsCurrency() throws Exception {
        AdToApp.initializeSDK(activity, "chartboost:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        // No user action follows the show; all four events, including the reward in the config's
        // currency and amount, come from the show alone.
        AdToApp.showInterstitialAd(AdToApp.REWARDED);

        waitFor(() -> events.size() == 4);
        assertEquals("[loaded reward Chartboost, started reward Chartboost, rewarded Chartboost stars 7, "
                + "closed reward Chartboost]", events.toString());
    }
}
