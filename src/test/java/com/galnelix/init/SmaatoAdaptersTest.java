package com.galnelix.init;

import static com.galnelix.SdkTestSupport.request;
import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.galnelix.SdkTestSupport;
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
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = SdkTestSupport.recordInterstitialEvents();
    }

    @Test
    public void interstitialIsShownAndTheListenerHearsClickAndClose() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        waitFor(() -> events.contains("closed image Smaato"));

        assertEquals("[loaded interstitial Smaato, clicked image Smaato, closed image Smaato]",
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

        AdToApp.loadNativeAd(activity,
                SdkTestSupport.nativeRecorder(events, ads, AdToAppNative.Action.TRY_NEXT_PROVIDER));
        waitFor(() -> !ads.isEmpty());

        NativeAd ad = ads.get(0);
        String base = "http://static.example/smaato/1100/1102/";
        assertEquals("[loaded 3]", events.toString());
        assertEquals("Smaato 1100/1102|Open 1100/1102", ad.getTitle() + "|" + ad.getCtaText());
        assertEquals("For age 30, gender FEMALE, at 0.0,0.0, query cars", ad.getDescriptionText());
        assertEquals(base + "icon.png " + base + "image.png " + base + "click",
                ad.getIconUrl() + " " + ad.getImageUrl() + " " + ad.getClickUrl());
        ad.trackImpression();
        request("GET /smaato/1100/1102/beacon1 ");
        request("GET /smaato/1100/1102/beacon2 ");
    }
}
