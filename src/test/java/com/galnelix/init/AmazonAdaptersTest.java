package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.amazon.device.ads.AdLayout;
import com.galnelix.SdkTestSupport;
import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.adbanner.BannerListener;
import com.galnelix.interstitialads.InterstitialListener;

import java.util.ArrayList;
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
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdToApp.setInterstitialListener(new Recorder());
    }

    @Test
    public void interstitialIsShownAndTheListenerHearsExpandAsClickAndCollapseAsClose() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        waitFor(() -> events.contains("closed image Amazon Mobile Ads"));

        assertEquals("[first interstitial Amazon Mobile Ads, clicked image Amazon Mobile Ads,"
                + " closed image Amazon Mobile Ads]", events.toString());
    }

    @Test
    public void bannerContainerHoldsTheAdLayout() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_BANNER);
        BannerAdContainer banner = new BannerAdContainer(activity);
        banner.setBannerListener(new Recorder());
        waitFor(() -> banner.getChildCount() > 0 && events.contains("banner loaded"));

        AdLayout view = (AdLayout) banner.getChildAt(0);
        assertEquals("Amazon ad for amazon-banner-key", view.getText().toString());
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
