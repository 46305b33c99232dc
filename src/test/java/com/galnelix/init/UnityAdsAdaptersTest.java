package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galnelix.SdkTestSupport;
import com.galnelix.interstitialads.DefaultInterstitialListener;
import com.galnelix.interstitialads.UnityAdsListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity Ads alone in a waterfall, through AdToApp's calls against the config-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsAdaptersTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        // The adapters' shared flags are static: a fresh app starts with them cleared.
        UnityAdsListener.isInterstitialInstantiated = false;
        UnityAdsListener.isRewardedInstantiated = false;
        UnityAdsListener.isLoaded = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdToApp.setInterstitialListener(new DefaultInterstitialListener() {
            @Override
            public void onFirstInterstitialLoad(String adType, String provider) {
                events.add("loaded " + adType + " " + provider);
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
                events.add("failed " + adType);
                return false;
            }

            @Override
            public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
                events.add("completed " + provider + " " + currencyValue + " " + currencyName);
            }
        });
    }

    @Test
    public void videoIsShownAndReportsStartAndClose() throws Exception {
        AdToApp.initializeSDK(activity, "unityads:secret", AdToApp.MASK_VIDEO);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.VIDEO));

        AdToApp.showInterstitialAd(AdToApp.VIDEO);

        waitFor(() -> events.size() == 3);
        assertEquals("[loaded video UnityAds, started video UnityAds, closed video UnityAds]", events.toString());
    }

    @Test
    public void completedRewardedVideoEndsInTheConfigsCurrency() throws Exception {
        AdToApp.initializeSDK(activity, "unityads:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.showInterstitialAd(AdToApp.REWARDED);

        waitFor(() -> events.size() == 4);
        assertEquals("[loaded reward UnityAds, started reward UnityAds, completed UnityAds 2 lives, "
                + "closed reward UnityAds]", events.toString());
    }
}
