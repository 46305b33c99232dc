package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galnelix.SdkTestSupport;
import com.galnelix.interstitialads.InterstitialListener;

import java.util.ArrayList;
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
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdToApp.setInterstitialListener(new Recorder());
    }

    @Test
    public void interstitialIsShownAndTheListenerHearsStartAndClose() throws Exception {
        AdToApp.initializeSDK(activity, "tapsense:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        waitFor(() -> events.contains("closed image TapSense"));

        assertEquals("[first interstitial TapSense, started image TapSense, closed image TapSense]",
                events.toString());
    }

    /** Writes what the interstitial listener hears into events. */
    private class Recorder implements InterstitialListener {

        @Override
        public void onFirstInterstitialLoad(String adType, String provider) {
            events.add("first " + adType + " " + provider);
        }

        @Override
        public void onInterstitialStarted(String adType, String provider) {
            events.add("started " + adType + " " + provider);
        }

        @Override
        public void onInterstitialClicked(String adType, String provider) {
            events.add("clicked " + adType + " " + provider);
        }

        @Override
        public void onInterstitialClosed(String adType, String provider) {
            events.add("closed " + adType + " " + provider);
        }

        @Override
        public boolean onInterstitialFailedToShow(String adType) {
            events.add("failed to show " + adType);
            return false;
        }

        @Override
        public void onRewardedCompleted(String adType, String provider, String parameters) {
        }
    }
}
