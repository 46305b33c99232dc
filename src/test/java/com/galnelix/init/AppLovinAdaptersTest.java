package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.applovin.sdk.AppLovinPostbackService;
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

/**
 * The AppLovin adapters through AdToApp's calls, against the "applovin:secret" config, and a
 * waterfall of AdMob and AppLovin ("waterfall:secret"). The AppLovin stand-in takes its key from
 * the manifest's applovin.sdk.key.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdaptersTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdToApp.setInterstitialListener(new InterstitialListener() {
            public void onFirstInterstitialLoad(String adType, String provider) {
                events.add("load " + adType + " " + provider);
            }

            public void onInterstitialStarted(String adType, String provider) {
                events.add("started " + adType + " " + provider);
            }

            public void onInterstitialClicked(String adType, String provider) {
                events.add("clicked " + adType);
            }

            public void onInterstitialClosed(String adType, String provider) {
                events.add("closed " + adType + " " + provider);
            }

            public boolean onInterstitialFailedToShow(String adType) {
                events.add("failed " + adType);
                return false;
            }

            public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
                events.add("reward " + provider + " " + currencyValue + " " + currencyName);
            }
        });
    }

    /** Points the app's applovin.sdk.key meta-data at the given key. */
    private void setAppLovinKey(String key) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("applovin.sdk.key", key);
    }

    private void showAndWaitForClose(String adType, String closed) throws Exception {
        AdToApp.showInterstitialAd(adType);
        waitFor(() -> events.contains(closed));
    }

    @Test
    public void incentivizedAdShowsAsVideoInTheVideoWaterfall() throws Exception {
        setAppLovinKey("incentivized-key");
        AdToApp.initializeSDK(activity, "applovin:secret", AdToApp.MASK_VIDEO);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.VIDEO));

        showAndWaitForClose(AdToApp.VIDEO, "closed video Applovin");
        assertEquals("[load video Applovin, started video Applovin, closed video Applovin]", events.toString());
    }

    @Test
    public void fullyWatchedVideoEndsInTheConfigReward() throws Exception {
        AdToApp.initializeSDK(activity, "applovin:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        showAndWaitForClose(AdToApp.REWARDED, "closed reward Applovin");
        assertEquals("[load reward Applovin, started reward Applovin, reward Applovin 5 gold, closed reward Applovin]",
                events.toString());
    }

    @Test
    public void nativeAdCarriesTheNetworksFieldsTracksAndOpensTheClick() throws Exception {
        AdToApp.initializeSDK(activity, "applovin:secret", AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));
        NativeListener listener = new NativeListener(AdToAppNative.Action.NONE);

        AdToApp.loadNativeAd(activity, listener);
        waitFor(() -> listener.ad != null);
        NativeAd ad = listener.ad;
        String base = "http://applovin.example/example-applovin-key/0/";
        assertEquals("[loaded 8]", listener.heard.toString());
        assertEquals("Ad 0 of example-applovin-key", ad.getTitle());
        assertEquals("Text of ad 0 of example-applovin-key", ad.getDescriptionText());
        assertEquals(base + "icon.png", ad.getIconUrl());
        assertEquals(base + "image.png", ad.getImageUrl());
        assertEquals("Open ad 0", ad.getCtaText());
        assertEquals(5f, ad.getStarRaiting(), 0);

        ad.trackImpression();
        assertEquals(base + "impression", AppLovinPostbackService.lastUrl);
        ad.displayAndHandleClick(activity);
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
        NativeListener listener = new NativeListener(AdToAppNative.Action.TRY_NEXT_PROVIDER);

        AdToApp.loadNativeAd(activity, listener);
        waitFor(() -> listener.heard.contains("all failed"));
        assertEquals("[failed 8: AppLovin: No ad load, failed 8: AppLovin: No ad load, all failed]",
                listener.heard.toString());
    }

    @Test
    public void admobAtItsMaxShowsHandsTheNextShowToAppLovin() throws Exception {
        AdToApp.initializeSDK(activity, "waterfall:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> events.contains("load interstitial Google Admob"));

        showAndWaitForClose(AdToApp.INTERSTITIAL, "closed image Google Admob");
        showAndWaitForClose(AdToApp.INTERSTITIAL, "closed image Applovin");
        assertEquals("[load interstitial Google Admob, started image Google Admob, closed image Google Admob,"
                + " started image Applovin, closed image Applovin]", events.toString());
    }

    @Test
    public void disabledAdMobIsLeftOutAndAppLovinsRegularAdShowsAsImage() throws Exception {
        AdToApp.disableAdNetwork(AdToApp.MASK_INTERSTITIAL, "Google Admob");
        AdToApp.initializeSDK(activity, "waterfall:secret", AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        showAndWaitForClose(AdToApp.INTERSTITIAL, "closed image Applovin");
        assertEquals("[load interstitial Applovin, started image Applovin, closed image Applovin]", events.toString());
    }

    /** Records what a native load reports, answering failures with the given action. */
    private static final class NativeListener implements AdToAppNative.AdLoadListener {

        private final AdToAppNative.Action onFailure;
        private final List<String> heard = new ArrayList<>();
        private NativeAd ad;

        NativeListener(AdToAppNative.Action onFailure) {
            this.onFailure = onFailure;
        }

        public void onLoadAd(NativeAd nativeAd, int provider) {
            heard.add("loaded " + provider);
            ad = nativeAd;
        }

        public AdToAppNative.Action onFailLoadAd(String error, int provider) {
            heard.add("failed " + provider + ": " + error);
            return onFailure;
        }

        public void onFailLoadAdAllProviders() {
            heard.add("all failed");
        }

        public boolean onShouldSkipRTBProviders() {
            return false;
        }
    }
}
