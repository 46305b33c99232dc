/*
 * Exercises the AppLovin interstitial, video, rewarded and native adapters through AdToApp's
 * static calls, plus a two-network interstitial waterfall with AdMob. Each test resets the SDK in
 * setUp, may rewrite the applovin.sdk.key meta-data, then initializes with one ad-type mask and a
 * config key, waits for a load, and drives shows or native loads. Interstitial-type events land in
 * the shared events list, and native callbacks go to per-test lists built by
 * SdkTestSupport.nativeRecorder. Assertions compare whole event sequences, so both order and
 * absent events matter.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.applovin.sdk.AppLovinPostbackService;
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

/**
 * The AppLovin adapters through AdToApp's calls, against the "applovin:secret" config, and a
 * waterfall of AdMob and AppLovin ("waterfall:secret"). The AppLovin stand-in takes its key from
 * the manifest's applovin.sdk.key.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdaptersTest {

    private Activity activity;
    private List<String> events;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = SdkTestSupport.recordInterstitialEvents();
    }

    /** Points the app's applovin.sdk.key meta-data at the given key. */
    private void setAppLovinKey(String key) {
        // Writes into Robolectric's mutable package info, so later reads of the application
        // meta-data see the new key; the tests call it before initializeSDK.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("applovin.sdk.key", key);
    }

    /**
     * Returns only once the named close event is recorded, so the next show or assertion sees a
     * finished ad.
     */
    private void showAndWaitForClose(String adType, String closed) throws Exception {
        AdToApp.showInterstitialAd(adType);
        waitFor(() -> events.contains(closed));
    }

    @Test
    public void incentivizedAdShowsAsVideoInTheVideoWaterfall() throws Exception {
        setAppLovinKey("incentivized-key");
        AdToApp.initializeSDK(activity, "applovin:secret", AdToApp.MASK_VIDEO);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.VIDEO));

        // The incentivized ad is reported with the video type, with no reward event between start
        // and close.
        showAndWaitForClose(AdToApp.VIDEO, "closed video Applovin");
        assertEquals("[loaded video Applovin, started video Applovin, closed video Applovin]", events.toString());
    }

    @Test
    public void fullyWatchedVideoEndsInTheConfigReward() throws Exception {
        AdToApp.initializeSDK(activity, "applovin:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        showAndWaitForClose(AdToApp.REWARDED, "closed reward Applovin");
        // The reward line carries the currency and amount from the config, gold and 5, between
        // started and closed.
        assertEquals("[loaded reward Applovin, started reward Applovin, rewarded Applovin gold 5,"
                + " closed reward Applovin]", events.toString());
    }

    @Test
    public void nativeAdCarriesTheNetworksFieldsTracksAndOpensTheClick() throws Exception {
        AdToApp.initializeSDK(activity, "applovin:secret", AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));
        List<String> heard = new ArrayList<>();
        List<NativeAd> ads = new ArrayList<>();

        AdToApp.loadNativeAd(activity, SdkTestSupport.nativeRecorder(heard, ads, AdToAppNative.Action.NONE));
        waitFor(() -> !ads.isEmpty());
        NativeAd ad = ads.get(0);
        // Every URL field of the native ad is built on this prefix, which holds the network key,
        // so one base checks them all.
        String base = "http://applovin.example/example-applovin-key/0/";
        assertEquals("[loaded 8]", heard.toString());
        assertEquals("Ad 0 of example-applovin-key", ad.getTitle());
        assertEquals("Text of ad 0 of example-applovin-key", ad.getDescriptionText());
        assertEquals(base + "icon.png", ad.getIconUrl());
        assertEquals(base + "image.png", ad.getImageUrl());
        assertEquals("Open ad 0", ad.getCtaText());
        assertEquals(5f, ad.getStarRaiting(), 0);

        // The impression is checked through the static lastUrl field of AppLovinPostbackService.
        ad.trackImpression();
        assertEquals(base + "impression", AppLovinPostbackService.lastUrl);
        ad.displayAndHandleClick(activity);
        // The click leaves the app through an ACTION_VIEW intent whose data is the click URL, read
        // back from Robolectric's started intents.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "click", opened.getDataString());
    }

    /** The native waterfall lists AppLovin twice, as no other native network is in the build. */
    @Test
    public void failedNativeTriesTheNextEntryThenReportsAllFailed() throws Exception {
        setAppLovinKey("");
        AdToApp.initializeSDK(activity, "applovin:secret", AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));
        List<String> heard = new ArrayList<>();

        AdToApp.loadNativeAd(activity,
                SdkTestSupport.nativeRecorder(heard, new ArrayList<>(), AdToAppNative.Action.TRY_NEXT_PROVIDER));
        waitFor(() -> heard.contains("all failed"));
        // The failure is reported once per waterfall entry before the single all-failed line, as
        // TRY_NEXT_PROVIDER moves on after each failure.
        assertEquals("[failed 8: AppLovin: No ad load, failed 8: AppLovin: No ad load, all failed]",
                heard.toString());
    }

    @Test
    public void admobAtItsMaxShowsHandsTheNextShowToAppLovin() throws Exception {
        AdToApp.initializeSDK(activity, "waterfall:secret", AdToApp.MASK_INTERSTITIAL);
        // Waits on the AdMob load event rather than isAvailableAd, so the first show is sure to go
        // to AdMob.
        waitFor(() -> events.contains("loaded interstitial Google Admob"));

        showAndWaitForClose(AdToApp.INTERSTITIAL, "closed image Google Admob");
        showAndWaitForClose(AdToApp.INTERSTITIAL, "closed image Applovin");
        // The second show goes to AppLovin without a loaded event of its own being recorded, so
        // only one loaded entry appears.
        assertEquals("[loaded interstitial Google Admob, started image Google Admob, closed image Google Admob,"
                + " started image Applovin, closed image Applovin]", events.toString());
    }

    @Test
    public void disabledAdMobIsLeftOutAndAppLovinsRegularAdShowsAsImage() throws Exception {
        // Disabling happens before initializeSDK; after it the only load and both show events come
        // from AppLovin.
        AdToApp.disableAdNetwork(AdToApp.MASK_INTERSTITIAL, "Google Admob");
        AdToApp.initializeSDK(activity, "waterfall:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        showAndWaitForClose(AdToApp.INTERSTITIAL, "closed image Applovin");
        assertEquals("[loaded interstitial Applovin, started image Applovin, closed image Applovin]",
                events.toString());
    }
}
