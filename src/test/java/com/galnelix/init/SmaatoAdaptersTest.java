/*
 * Checks the Smaato image interstitial and native adapters through AdToApp on a Robolectric
 * activity. The SDK is reset and the test server started before each test. The interstitial test
 * clicks the ad in the shown dialog and compares the recorded events. The native tests load
 * through loadNativeAd, then inspect the delivered NativeAd's fields, its impression beacons on
 * the server and its expiry timer. A reflection helper builds the native provider directly to
 * check its report for an incomplete config.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.request;
import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.galnelix.SdkTestSupport;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.nativeads.AdToAppNative;
import com.galnelix.nativeads.NativeAd;
import com.galnelix.nativeads.NativeAdProvider;
import com.galnelix.nativeads.NativeAdsManager;
import com.galnelix.nativeads.SmaatoNativeAdProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
        // Age, gender and interests are all set before init. The description below echoes them
        // back, with interests as the query and gender in upper case.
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
        // A single "loaded" entry means one successful load with no earlier failure.
        assertEquals("[loaded 3]", events.toString());
        assertEquals("Smaato 1100/1102|Open 1100/1102", ad.getTitle() + "|" + ad.getCtaText());
        // The test sets no location, and the echoed location is 0.0,0.0.
        assertEquals("For age 30, gender FEMALE, at 0.0,0.0, query cars", ad.getDescriptionText());
        assertEquals(base + "icon.png " + base + "image.png " + base + "click",
                ad.getIconUrl() + " " + ad.getImageUrl() + " " + ad.getClickUrl());
        // trackImpression must send one GET per beacon. Each expected line ends with a space so
        // that only that exact path matches.
        ad.trackImpression();
        request("GET /smaato/1100/1102/beacon1 ");
        request("GET /smaato/1100/1102/beacon2 ");
    }

    @Test
    public void newExpiryDateFiresTheExpiryAndLeavesNoSchedulerThreadRunning() throws Exception {
        AdToApp.initializeSDK(activity, KEY, AdToApp.MASK_NATIVE);
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));
        List<NativeAd> ads = new ArrayList<>();
        AdToApp.loadNativeAd(activity,
                SdkTestSupport.nativeRecorder(events, ads, AdToAppNative.Action.TRY_NEXT_PROVIDER));
        waitFor(() -> !ads.isEmpty());
        NativeAd ad = ads.get(0);
        List<NativeAd> expired = new ArrayList<>();
        ad.setOnAdExpiredListener(expired::add);
        // setExpiredDate is private, so it is reached by reflection. Passing the current time
        // makes the ad due at once.
        Method setExpiredDate = NativeAd.class.getDeclaredMethod("setExpiredDate", Date.class);
        setExpiredDate.setAccessible(true);

        // Threads are snapshotted before and after the call, and the difference is whatever the
        // call started to fire the expiry.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        setExpiredDate.invoke(ad, new Date());
        Set<Thread> workers = new HashSet<>(Thread.getAllStackTraces().keySet());
        workers.removeAll(before);

        waitFor(() -> expired.contains(ad));
        // After the listener fires, every thread the call started must end. A scheduler left
        // waiting would make this wait time out.
        waitFor(() -> workers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void nativeProviderWithoutASpaceIdReportsTheFailureAndSkipsTheLoad() throws Exception {
        AdProviderDTO dto = new AdProviderDTO();
        // Only the publisher id is set and the space id stays empty, which on its own must produce
        // the failure report.
        dto.setProviderNativeAppId("1100");
        List<String> reports = new ArrayList<>();

        nativeProvider(dto, reports).loadAd();

        assertEquals("[Smaato native load fail. PUBLISHER_ID or SPACE_ID is empty]", reports.toString());
    }

    /** Builds the provider as the selector does; what it reports goes into reports. */
    private NativeAdProvider nativeProvider(AdProviderDTO dto, List<String> reports) throws Exception {
        // Looked up by exact parameter types because the constructor is not public; setAccessible
        // below opens it.
        Constructor<SmaatoNativeAdProvider> constructor = SmaatoNativeAdProvider.class.getDeclaredConstructor(
                Activity.class, Integer.class, AdProviderDTO.class, NativeAdsManager.class,
                NativeAdProvider.OnAdLoadListener.class);
        constructor.setAccessible(true);
        NativeAdsManager manager = new NativeAdsManager(SdkTestSupport.sdkContext(activity));
        // The Smaato provider id constant fills the Integer parameter, the same position the
        // myTarget test uses.
        return constructor.newInstance(activity, AdToAppNative.PROVIDER_SMAATO_ID, dto, manager,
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
