package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galnelix.SdkTestSupport;
import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.adbanner.BannerListener;
import com.galnelix.interstitialads.InterstitialListener;
import com.instreamatic.adman.view.DefaultAdmanView;

import java.util.ArrayList;
import java.util.List;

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

    private static final String KEY = "instreamatic:secret";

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
    public void interstitialIsPlayedAndTheListenerHearsStartAndClose() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        waitFor(() -> events.contains("closed video Instreamatic"));

        assertEquals("[first interstitial Instreamatic, started video Instreamatic, closed video Instreamatic]",
                events.toString());
    }

    @Test
    public void bannerContainerHoldsTheAdmanBannerAndHearsItsClick() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_BANNER);
        BannerAdContainer banner = new BannerAdContainer(activity);
        banner.setBannerListener(new Recorder());
        waitFor(() -> banner.getChildCount() > 0 && events.contains("banner loaded"));

        DefaultAdmanView view = (DefaultAdmanView) banner.getChildAt(0);
        assertEquals("Instreamatic site 301, player 303", view.getText().toString());
        view.performClick();
        waitFor(() -> events.contains("banner clicked"));
    }

    /** Writes what the SDK reports into events. */
    private class Recorder implements InterstitialListener, BannerListener {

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

        @Override
        public void onBannerLoad() {
            events.add("banner loaded");
        }

        @Override
        public void onBannerFailedToLoad() {
            events.add("banner failed");
        }

        @Override
        public void onBannerClicked() {
            events.add("banner clicked");
        }
    }
}
