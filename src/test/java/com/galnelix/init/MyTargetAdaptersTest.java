/*
 * Exercises each myTarget adapter (image interstitial, rewarded, banner and native) through
 * AdToApp, after a reset SDK and a started test server. Interstitial and rewarded tests share one
 * path: initialize with one mask, wait for availability, show, then read the recorder's event
 * list. The activity-swap tests call onResume with a new activity and idle the main looper before
 * showing. Native tests go through loadNativeAd with a recorder given TRY_NEXT_PROVIDER. Two tests
 * instead build the native provider directly by reflection to check its own failure report.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelix.SdkTestSupport;
import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.nativeads.AdToAppNative;
import com.galnelix.nativeads.MyTargetNativeAdProvider;
import com.galnelix.nativeads.NativeAd;
import com.galnelix.nativeads.NativeAdProvider;
import com.galnelix.nativeads.NativeAdsManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.mail.android.mytarget.ads.MyTargetView;

/** The myTarget adapters through AdToApp's calls, against stubs/config/mytarget.json. */
@RunWith(RobolectricTestRunner.class)
public class MyTargetAdaptersTest {

    private static final String KEY = "mytarget:secret";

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
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_IMAGE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.IMAGE));

        AdToApp.showInterstitialAd(AdToApp.IMAGE);
        // The interstitial is shown in a dialog, and the first child of its content view is the
        // ad. Clicking it must record the clicked event before close.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        waitFor(() -> events.contains("closed image MyTarget"));

        // Exactly three events, in this order: the load seen at init, the click above, then the
        // close.
        assertEquals("[loaded image MyTarget, clicked image MyTarget, closed image MyTarget]", events.toString());
    }

    @Test
    public void shownInterstitialIsNotAvailableUntilTheNextAdLoads() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_IMAGE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.IMAGE));

        AdToApp.showInterstitialAd(AdToApp.IMAGE);

        // Availability drops as soon as show is called, with no idle in between. It must come back
        // once the next ad has loaded, or this wait times out.
        assertFalse(AdToApp.isAvailableAd(AdToApp.IMAGE));
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.IMAGE));
    }

    @Test
    public void resumeWithAnotherActivityLoadsItsNewInterstitial() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_IMAGE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.IMAGE));

        AdToApp.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        // Runs what onResume posted for the new activity before the show is requested.
        shadowOf(Looper.getMainLooper()).idle();
        AdToApp.showInterstitialAd(AdToApp.IMAGE);
        // Runs the posted show. No waitFor follows, so the close event must already be recorded
        // after this single idle.
        shadowOf(Looper.getMainLooper()).idle();

        // The recorded events are passed as the failure message, so a failing run prints what did
        // arrive.
        assertTrue(events.toString(), events.contains("closed image MyTarget"));
    }

    @Test
    public void rewardedCompletionPaysTheConfigCurrencyAndFirstLoadComesOnce() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.showInterstitialAd(AdToApp.REWARDED);
        waitFor(() -> events.contains("closed reward MyTarget"));
        // The extra idle after the close lets any late posted callback run, so a second loaded
        // entry would show up in the list.
        shadowOf(Looper.getMainLooper()).idle();

        // The reward is paid as 7 crystals from the config, and "loaded" appears only once.
        assertEquals("[loaded reward MyTarget, rewarded MyTarget crystals 7, closed reward MyTarget]",
                events.toString());
    }

    @Test
    public void rewardedIsNotAvailableWhileItsAdIsShowing() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));

        AdToApp.showInterstitialAd(AdToApp.REWARDED);

        // Checked right after show, before any looper idle, so the ad must stop being available
        // synchronously.
        assertFalse(AdToApp.isAvailableAd(AdToApp.REWARDED));
    }

    @Test
    public void rewardedResumedOnAnotherActivityLoadsItsNewAd() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_REWARDED);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.REWARDED));
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();

        AdToApp.onResume(next);
        shadowOf(Looper.getMainLooper()).idle();
        AdToApp.showInterstitialAd(AdToApp.REWARDED);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.contains("closed reward MyTarget"));
    }

    @Test
    public void bannerHoldsTheViewAndLifecycleCallsReachIt() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_BANNER);
        BannerAdContainer banner = new BannerAdContainer(activity);
        List<String> banners = SdkTestSupport.recordBannerEvents(banner);
        waitFor(() -> banner.getChildCount() > 0 && banners.contains("loaded"));
        // view.lifecycle holds the name of the last lifecycle call the view received.
        MyTargetView view = (MyTargetView) banner.getChildAt(0);

        // Each container call must reach the view at once; there is no looper idle between a call
        // and its assertion.
        banner.pause();
        assertEquals("pause", view.lifecycle);
        banner.resume();
        assertEquals("resume", view.lifecycle);
        banner.destroy();
        assertEquals("destroy", view.lifecycle);
    }

    @Test
    public void nativeLoadDeliversTheBannersFields() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));
        List<NativeAd> ads = new ArrayList<>();

        AdToApp.loadNativeAd(activity,
                SdkTestSupport.nativeRecorder(events, ads, AdToAppNative.Action.TRY_NEXT_PROVIDER));
        waitFor(() -> !ads.isEmpty());

        NativeAd ad = ads.get(0);
        // One entry, so exactly one load succeeded and no failure was reported first.
        assertEquals("[loaded 21]", events.toString());
        // The four fields are joined with "|" so a single assertion covers them; getStarRaiting is
        // the method name as it stands.
        assertEquals("Title 103|Description 103|Install 103|1.0", ad.getTitle() + "|" + ad.getDescriptionText()
                + "|" + ad.getCtaText() + "|" + ad.getStarRaiting());
        assertEquals("http://static.example/mytarget/103/icon.png 64.0", ad.getIconUrl() + " " + ad.getIconWidth());
        assertEquals("http://static.example/mytarget/103/image.png 628.0", ad.getImageUrl() + " " + ad.getImageHeight());
    }

    @Test
    public void nativeSlotWithNoAdReportsTheFailureAndTheWalkEnds() throws Exception {
        // With this key, the native slot returns no ad, as the failure message below shows.
        AdToApp.initializeSDK(activity, "mytarget-noad:secret", AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));

        AdToApp.loadNativeAd(activity,
                SdkTestSupport.nativeRecorder(events, new ArrayList<>(), AdToAppNative.Action.TRY_NEXT_PROVIDER));
        waitFor(() -> events.contains("all failed"));

        // The failure carries the provider name and the reason, and "all failed" ends the walk
        // with no ad delivered.
        assertEquals("[failed 21: MyTarget: no ad for slot 0, all failed]", events.toString());
    }

    @Test
    public void nativeProviderWithoutASlotReportsTheFailureAndSkipsTheLoad() throws Exception {
        List<String> reports = new ArrayList<>();

        // An empty AdProviderDTO has no slot, so loadAd reports through onLoadAdFailed and never
        // reaches success. The list then holds only the error string.
        nativeProvider(new AdProviderDTO(), reports).loadAd();

        assertEquals("[MyTarget native load fail. SLOT_ID is empty]", reports.toString());
    }

    @Test
    public void targetingAgeAndGenderReachTheAdsCustomParams() throws Exception {
        AdToApp.setTargetingParam("age", "30");
        AdToApp.setTargetingParam("gender", "female");
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_BANNER);
        BannerAdContainer banner = new BannerAdContainer(activity);
        waitFor(() -> banner.getChildCount() > 0);

        // Age arrives as 30, and gender "female" arrives as 2 in the params the ad is built with.
        assertEquals("myTarget slot 104, age 30, gender 2", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    /** Builds the provider as the selector does; what it reports goes into reports. */
    private NativeAdProvider nativeProvider(AdProviderDTO dto, List<String> reports) throws Exception {
        // The constructor is not public, so it is looked up by its exact parameter types and
        // opened with setAccessible. If that signature changes, getDeclaredConstructor throws
        // NoSuchMethodException.
        Constructor<MyTargetNativeAdProvider> constructor = MyTargetNativeAdProvider.class.getDeclaredConstructor(
                Activity.class, Integer.class, AdProviderDTO.class, NativeAdsManager.class,
                NativeAdProvider.OnAdLoadListener.class);
        constructor.setAccessible(true);
        // A new NativeAdsManager built on the activity's SDK context, separate from any manager
        // AdToApp is using.
        NativeAdsManager manager = new NativeAdsManager(SdkTestSupport.sdkContext(activity));
        // Success writes "loaded" and failure writes the raw error into the same list, so the test
        // tells them apart by content.
        return constructor.newInstance(activity, AdToAppNative.PROVIDER_MYTARGET_ID, dto, manager,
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
