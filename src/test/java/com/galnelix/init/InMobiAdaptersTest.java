/*
 * Checks the InMobi interstitial, rewarded, banner and native adapters, mostly through AdToApp's
 * static calls and, in a few cases, by calling non-public constructors through reflection. setUp
 * resets the SDK and installs an interstitial recorder whose onInterstitialFailedToShow still
 * records but returns true. Banner tests build a BannerAdContainer after initializeSDK and read
 * the private manager fields bannerReInitWorker and bannerReInitFuture to follow the delayed
 * switch to the next banner entry. Native tests hand the events list to the native recorder, so
 * native callbacks land in the same sequence.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.field;
import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.galnelix.SdkTestSupport;
import com.galnelix.SdkTestSupport.InterstitialRecorder;
import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.nativeads.AdToAppNative;
import com.galnelix.nativeads.InMobiNativeAd;
import com.galnelix.nativeads.InMobiNativeAdProvider;
import com.galnelix.nativeads.NativeAd;
import com.galnelix.nativeads.NativeAdProvider;
import com.galnelix.nativeads.NativeAdsManager;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The InMobi adapters through AdToApp's calls, against the config-server and InMobi stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InMobiAdaptersTest {

    /**
     * Config keys for a working InMobi setup, for one that yields no InMobi ad or placement, and
     * for one whose banner waterfall goes on to a network not installed here.
     */
    private static final String KEY = "inmobi:secret";
    private static final String NO_AD_KEY = "inmobi-no-ad:secret";
    private static final String NO_AD_STARTAPP_KEY = "inmobi-no-ad-startapp:secret";

    private Activity activity;
    private List<String> events;
    /**
     * Receives each native ad the recorder delivers; the native tests wait for it to become
     * non-empty.
     */
    private final List<NativeAd> nativeAds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Keeps the base recording of a failed show but answers true to the caller.
        events = SdkTestSupport.recordInterstitialEvents(new InterstitialRecorder() {
            @Override
            public boolean onInterstitialFailedToShow(String adType) {
                super.onInterstitialFailedToShow(adType);
                return true;
            }
        });
    }

    @Test
    public void interstitialIsShownAndTheListenerHearsStartedAndClosed() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);

        waitFor(() -> events.size() == 3);
        // Once shown, the InMobi interstitial is reported with the video type, while its load is
        // reported as interstitial.
        assertEquals("[loaded interstitial InMobi, started video InMobi, closed video InMobi]", events.toString());
    }

    @Test
    public void onResumeLoadsTheNextInterstitialAfterAShow() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_INTERSTITIAL);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));
        AdToApp.showInterstitialAd(AdToApp.INTERSTITIAL);
        waitFor(() -> events.contains("closed video InMobi"));
        // The shown ad is used up, so nothing is available until another load happens.
        assertFalse(AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));

        // Pause then resume is the step under test: the following wait expects availability to
        // return after onResume.
        AdToApp.onPause(activity);
        AdToApp.onResume(activity);

        waitFor(() -> AdToApp.isAvailableAd(AdToApp.INTERSTITIAL));
    }

    @Test
    public void rewardActionEndsInRewardedCompletedWithTheConfigCurrency() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.showInterstitialAd(AdToApp.REWARDED);

        waitFor(() -> events.size() == 4);
        assertEquals("[loaded reward InMobi, started reward InMobi, rewarded InMobi stars 7, closed reward InMobi]",
                events.toString());
    }

    @Test
    public void bannerContainerHoldsThePhoneSizedBannerAndHearsOnBannerLoad() throws Exception {
        assertBanner(320, 50);
    }

    @Test
    @Config(qualifiers = "large")
    public void bannerContainerHoldsTheTabletSizedBannerOnATablet() throws Exception {
        // With the large screen qualifier the expected size is 468x60 instead of the phone's
        // 320x50.
        assertBanner(468, 60);
    }

    @Test
    public void bannerWithoutAnAdIsRemovedAndTheListenerHearsTheFailure() throws Exception {
        // A mask of 0 still lets the BannerAdContainer start a banner load, as assertBanner also
        // relies on.
        AdToApp.initializeSDK(activity, NO_AD_KEY, 0);
        BannerAdContainer banner = new BannerAdContainer(activity);
        List<String> banners = SdkTestSupport.recordBannerEvents(banner);

        waitFor(() -> banners.contains("failed"));
        // Runs the tasks queued on the main looper, so a removal posted there has happened before
        // the child count is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());
        assertFalse(banners.contains("loaded"));
    }

    @Test
    public void bannerWaterfallGoesOnWhenTheDelayedSwitchReachesABannerThatIsNotInstalled() throws Exception {
        // StartApp's banner is not part of this code, so its switch fails at once.
        AdToApp.initializeSDK(activity, NO_AD_STARTAPP_KEY, 0);
        BannerAdContainer banner = new BannerAdContainer(activity);
        List<String> banners = SdkTestSupport.recordBannerEvents(banner);
        // The container's private manager is reached by reflection to follow its delayed banner
        // switch.
        Object manager = field(banner, "manager");
        // A non-null future means the failed banner has scheduled the switch to the next waterfall
        // entry.
        waitFor(() -> field(manager, "bannerReInitFuture") != null);
        assertEquals("[failed]", banners.toString());

        ScheduledExecutorService worker = (ScheduledExecutorService) field(manager, "bannerReInitWorker");
        // Runs the scheduled task now on its own thread instead of waiting out its delay, then
        // stops the worker so the original schedule cannot run it a second time.
        Thread thread = new Thread((Runnable) field(manager, "bannerReInitFuture"));
        thread.start();
        thread.join();
        worker.shutdownNow();

        // The switch reaches the uninstalled banner, which fails at once and schedules another
        // switch, so a second failed event and a new future both appear.
        waitFor(() -> banners.size() == 2 && field(manager, "bannerReInitFuture") != null);
        assertEquals("[failed, failed]", banners.toString());
        ((ScheduledExecutorService) field(manager, "bannerReInitWorker")).shutdownNow();
    }

    @Test
    public void bannerDelayedSwitchEndsItsExecutorWithTheSwitchStillPending() throws Exception {
        AdToApp.initializeSDK(activity, NO_AD_KEY, 0);
        BannerAdContainer banner = new BannerAdContainer(activity);
        Object manager = field(banner, "manager");
        waitFor(() -> field(manager, "bannerReInitFuture") != null);

        ScheduledExecutorService worker = (ScheduledExecutorService) field(manager, "bannerReInitWorker");
        try {
            // The worker is already shut down while its scheduled switch is still pending;
            // shutdownNow in finally keeps that task from outliving the test.
            assertTrue(worker.isShutdown());
            assertFalse(((Future<?>) field(manager, "bannerReInitFuture")).isDone());
        } finally {
            worker.shutdownNow();
        }
    }

    @Test
    public void nativeAdCarriesTheContentAndItsClickOpensTheLandingUrl() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));

        // The recorder writes into the same events list, so native callbacks are compared as one
        // sequence.
        AdToApp.loadNativeAd(activity,
                SdkTestSupport.nativeRecorder(events, nativeAds, AdToAppNative.Action.TRY_NEXT_PROVIDER));

        waitFor(() -> !nativeAds.isEmpty());
        NativeAd ad = nativeAds.get(0);
        String base = "https://ads.inmobi.example/1003";
        assertEquals("[loaded 6]", events.toString());
        // Fields are joined into one string so a single assertion shows every mismatch together;
        // the rating prints as a float.
        assertEquals("Ad 1003|Native ad of placement 1003|Open 1003|4.0", ad.getTitle() + "|"
                + ad.getDescriptionText() + "|" + ad.getCtaText() + "|" + ad.getStarRaiting());
        assertEquals(base + "/icon.png 80.0x80.0", ad.getIconUrl() + " " + ad.getIconWidth() + "x" + ad.getIconHeight());
        assertEquals(base + "/screenshot.png 1200.0x627.0",
                ad.getImageUrl() + " " + ad.getImageWidth() + "x" + ad.getImageHeight());

        ad.displayAndHandleClick(activity);

        // The click starts an activity whose data is the landing URL under the same base.
        assertEquals(base + "/landing", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void nativeWithoutAPlacementFailsOnceAndEndsWithAllProvidersFailed() throws Exception {
        AdToApp.initializeSDK(activity, NO_AD_KEY, AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));

        AdToApp.loadNativeAd(activity,
                SdkTestSupport.nativeRecorder(events, nativeAds, AdToAppNative.Action.TRY_NEXT_PROVIDER));

        waitFor(() -> events.contains("all failed"));
        // The missing placement fails the only InMobi entry once, and the all-failed line follows
        // directly.
        assertEquals("[failed 6: InMobi native load fail. PLACEMENT_ID is empty, all failed]", events.toString());
    }

    @Test
    public void nativeProviderWithoutAPlacementReportsTheFailureAndSkipsTheLoad() throws Exception {
        AdProviderDTO dto = new AdProviderDTO();
        // Only the app id is set, so the provider has no placement; loadAd reports that through
        // the listener instead of loading.
        dto.setProviderNativeAppId("inmobi-account");
        List<String> reports = new ArrayList<>();

        nativeProvider(dto, reports).loadAd();

        assertEquals("[InMobi native load fail. PLACEMENT_ID is empty]", reports.toString());
    }

    @Test
    public void nativeAdWhoseContentIsNotJsonGivesTheFallbacks() throws Exception {
        // The content field is set by reflection to plain text that is not JSON, to reach the
        // fallback in InMobiNativeAd's constructor.
        InMobiNative providerAd = new InMobiNative(1003, null);
        Field content = InMobiNative.class.getDeclaredField("content");
        content.setAccessible(true);
        content.set(providerAd, "Ad 1003");
        Constructor<InMobiNativeAd> constructor = InMobiNativeAd.class.getDeclaredConstructor(Activity.class,
                InMobiNative.class);
        constructor.setAccessible(true);

        NativeAd ad = constructor.newInstance(activity, providerAd);

        // With unreadable content the title and icon URL stay null and the rating is 0.0.
        assertEquals("null|null|0.0", ad.getTitle() + "|" + ad.getIconUrl() + "|" + ad.getStarRaiting());
    }

    private void assertBanner(int width, int height) throws Exception {
        AdToApp.initializeSDK(activity, KEY, 0);
        BannerAdContainer banner = new BannerAdContainer(activity);
        List<String> banners = SdkTestSupport.recordBannerEvents(banner);

        waitFor(() -> banners.contains("loaded") && banner.getChildCount() == 1);
        View view = banner.getChildAt(0);
        // Layout sizes are pixels: dp times density, rounded by adding 0.5 before truncating; at
        // density 1.5, 320 gives 480.5, then 480.
        float density = activity.getResources().getDisplayMetrics().density;
        assertTrue(view instanceof InMobiBanner);
        assertEquals((int) (width * density + 0.5f), view.getLayoutParams().width);
        assertEquals((int) (height * density + 0.5f), view.getLayoutParams().height);
        // The banner counts as available even though initializeSDK was given a mask of 0.
        assertTrue(AdToApp.isAvailableAd(AdToApp.BANNER));
    }

    /** Builds the provider as the selector does; what it reports goes into reports. */
    private NativeAdProvider nativeProvider(AdProviderDTO dto, List<String> reports) throws Exception {
        // The constructor is not public, so it is made accessible and called with the InMobi
        // provider id and a fresh NativeAdsManager.
        Constructor<InMobiNativeAdProvider> constructor = InMobiNativeAdProvider.class.getDeclaredConstructor(
                Activity.class, Integer.class, AdProviderDTO.class, NativeAdsManager.class,
                NativeAdProvider.OnAdLoadListener.class);
        constructor.setAccessible(true);
        NativeAdsManager manager = new NativeAdsManager(SdkTestSupport.sdkContext(activity));
        return constructor.newInstance(activity, AdToAppNative.PROVIDER_INMOBI_ID, dto, manager,
                new NativeAdProvider.OnAdLoadListener() {
                    public void onLoadAdSuccess(NativeAd ad) {
                        reports.add("loaded");
                    }

                    public void onLoadAdFailed(String error) {
                        reports.add(error);
                    }
                });
    }
}
