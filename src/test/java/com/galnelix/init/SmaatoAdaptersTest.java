package com.galnelix.init;

import static com.galnelix.SdkTestSupport.request;
import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.galnelix.SdkTestSupport;
import com.galnelix.interstitialads.InterstitialListener;
import com.galnelix.nativeads.AdToAppNative;
import com.galnelix.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Smaato interstitial and native adapters through AdToApp's calls,
 * against stubs/config/smaato.json.
 */
@RunWith(RobolectricTestRunner.class)
public class SmaatoAdaptersTest {

    private static final String KEY = "smaato:secret";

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
    public void interstitialIsShownAndTheListenerHearsClickAndClose() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        waitFor(() -> events.contains("closed image Smaato"));

        assertEquals("[first interstitial Smaato, clicked image Smaato, closed image Smaato]",
                events.toString());
    }

    @Test
    public void nativeLoadDeliversTheAdsFieldsAndTrackImpressionRequestsEachBeacon() throws Exception {
        AdToApp.setTargetingParam("age", "30");
        AdToApp.setTargetingParam("gender", "female");
        AdToApp.setTargetingParam("interests", "cars");
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));
        List<NativeAd> ads = new ArrayList<>();

        AdToApp.loadNativeAd(activity, new Recorder() {
            @Override
            public void onLoadAd(NativeAd nativeAd, int provider) {
                events.add("native " + provider);
                ads.add(nativeAd);
            }
        });
        waitFor(() -> !ads.isEmpty());

        NativeAd ad = ads.get(0);
        String base = "http://static.example/smaato/1100/1102/";
        assertEquals("[native 3]", events.toString());
        assertEquals("Smaato 1100/1102|Open 1100/1102", ad.getTitle() + "|" + ad.getCtaText());
        assertEquals("For age 30, gender FEMALE, at 0.0,0.0, query cars", ad.getDescriptionText());
        assertEquals(base + "icon.png " + base + "image.png " + base + "click",
                ad.getIconUrl() + " " + ad.getImageUrl() + " " + ad.getClickUrl());
        ad.trackImpression();
        request("GET /smaato/1100/1102/beacon1 ");
        request("GET /smaato/1100/1102/beacon2 ");
    }

    /** Writes what the SDK reports into events. */
    private class Recorder implements InterstitialListener, AdToAppNative.AdLoadListener {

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
        public void onLoadAd(NativeAd nativeAd, int provider) {
        }

        @Override
        public AdToAppNative.Action onFailLoadAd(String error, int provider) {
            events.add("native failed " + provider + ": " + error);
            return AdToAppNative.Action.TRY_NEXT_PROVIDER;
        }

        @Override
        public void onFailLoadAdAllProviders() {
            events.add("native failed all");
        }

        @Override
        public boolean onShouldSkipRTBProviders() {
            return false;
        }
    }
}
