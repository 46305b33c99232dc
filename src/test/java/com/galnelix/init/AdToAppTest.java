/*
 * Drives the SDK's start-up, caching, test mode, banners, logging, offline retries and
 * interstitial initialization through AdToApp, and observes only side effects: requests in
 * ConfigServer's log, answers cached in the SDK's preferences file, listener events, shown
 * dialogs, toasts and logs. setUp resets the SDK and clears the log, so counts cover one test.
 * Retries that would wait thirty seconds are run by hand through reflection into the private
 * worker and future fields. Tests that stop the server or leave a retry pending clean up in
 * finally, so later tests are not affected.
 */
package com.galnelix.init;

import static com.galnelix.SdkTestSupport.field;
import static com.galnelix.SdkTestSupport.idleInQueue;
import static com.galnelix.SdkTestSupport.request;
import static com.galnelix.SdkTestSupport.setField;
import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelix.SdkTestSupport;
import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.adbanner.BannerAdTest;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.interstitialads.InitializationState;
import com.galnelix.interstitialads.InterstitialAdsManager;
import com.galnelix.interstitialads.InterstitialProvider;
import com.galnelix.nativeads.OnNativeAdsAvailabilityListener;
import com.galnelix.stubs.ConfigServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's core jobs against the config-server stand-in, through AdToApp's calls. */
@RunWith(RobolectricTestRunner.class)
public class AdToAppTest {

    /**
     * The label expected in test mode once start-up has succeeded; both the dialog tests and the
     * banner tests compare against it.
     */
    private static final String GREEN = "SDK successfully initialized. Your application has been successfully moderated. You can disable the test mode.";

    private Activity activity;
    private ConfigServer server;
    /**
     * Filled by the availability listener set in setUp; JUnit creates a new test instance for each
     * test, so every test starts with an empty list.
     */
    private final List<String> nativeEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records native availability as "available" or as "error: " followed by the code; several
        // tests wait on this list.
        AdToApp.setNativeAdsAvailabilityListener(new OnNativeAdsAvailabilityListener() {
            @Override
            public void onAvailable() {
                nativeEvents.add("available");
            }

            @Override
            public void onError(String errorCode) {
                nativeEvents.add("error: " + errorCode);
            }
        });
    }

    private String cached(String key) {
        // Uses the same file name as Utilities.PREFERENCES_NAME but a null default instead of "",
        // so null means the key was never saved. Keys are providerParams followed by the format,
        // for example providerParamsimage.
        return activity.getSharedPreferences("AdToAppSDK", Context.MODE_PRIVATE).getString(key, null);
    }

    private long count(String prefix) {
        // Requests are logged as method, then path and query, so a prefix such as "GET
        // /sdk/v3/credentials?" counts every credentials request.
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void initializeAsksEachFormatCachesItAndSendsTheStatOnce() throws Exception {
        // Three formats in one call; the wait needs the native answer and both cached formats
        // before any assertion runs.
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_IMAGE | AdToApp.MASK_REWARDED | AdToApp.MASK_NATIVE);

        waitFor(() -> nativeEvents.contains("available") && cached("providerParamsimage") != null
                && cached("providerParamsreward") != null);
        String stat = request("PUT /sdk/v3/stat?");
        // The stat request carries platform and bundle first, then device fields whose names start
        // with "s.".
        assertTrue(stat, stat.contains("platform=android&bundle=com.galnelix.example&s.adid="));
        assertTrue(stat, stat.contains("s.androidid=") && stat.contains("s.width=") && stat.contains("s.fingerprint="));
        for (String format : new String[]{"image", "reward", "native"}) {
            // The trailing space ends the match at the format value, so format=image counts only
            // that exact format; each format must be requested exactly once.
            assertEquals(1, count("GET /sdk/v3/credentials?platform=android&bundle=com.galnelix.example&version=4.3.0&plugin=android&format=" + format + " "));
        }
        // The cached text is the server's answer, with the format name as its top-level key.
        assertEquals("core-image", new JSONObject(cached("providerParamsimage")).getJSONObject("image")
                .getJSONArray("providers").getJSONObject(0).getJSONObject("credentials").getString("placementId"));
        assertTrue(AdToApp.isAvailableAd(AdToApp.NATIVE));
        // The rewarded currency name comes from the reward answer.
        assertEquals("gems", AdToApp.getRewardedAdValues().getName());
        // Idles, waits 300 ms and idles again, so that any second stat upload would have time to
        // arrive before the count.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("PUT /sdk/v3/stat?"));
    }

    @Test
    public void httpErrorFallsBackToTheCachedAnswer() throws Exception {
        // This first run caches only the native answer.
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_NATIVE);
        waitFor(() -> cached("providerParamsnative") != null);

        // Resetting the SDK and stopping the server make the next start a fresh SDK whose requests
        // fail, while the cached preferences remain.
        SdkTestSupport.resetSdk();
        ConfigServer.stopShared();
        try {
            // Removes this test's availability listener, so the second start does not add to
            // nativeEvents.
            AdToApp.setNativeAdsAvailabilityListener(null);
            AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_REWARDED | AdToApp.MASK_NATIVE);
            // Native becomes available from the cached answer even though no request succeeds.
            waitFor(() -> AdToApp.isAvailableAd(AdToApp.NATIVE));
            // Reward was never cached in the first run, so its currency name stays empty.
            assertEquals("", AdToApp.getRewardedAdValues().getName());
        } finally {
            // The pending retry would otherwise ask the server again during later tests.
            ((ScheduledExecutorService) field(initializer(), "worker")).shutdownNow();
            // Gets the shared server again and clears its log for the tests that follow.
            SdkTestSupport.server();
        }
    }

    @Test
    public void wrongKeyEndsInTheStatusErrorAndBuildsNothing() throws Exception {
        // The server rejects this key, so start-up ends with a status error instead of data.
        AdToApp.initializeSDK(activity, "core:wrong", AdToApp.MASK_NATIVE);

        waitFor(() -> !nativeEvents.isEmpty());
        // The error string ends with the status in words, and it is the only native event.
        assertEquals("[error: There is no data downloaded, status: secret mismatch]", nativeEvents.toString());
        assertFalse(AdToApp.isAvailableAd(AdToApp.NATIVE));
        // A rejected answer is never cached.
        assertEquals(null, cached("providerParamsnative"));
    }

    @Test
    public void testModeShowsTheTestDialogWithTheStateLabel() throws Exception {
        // Test mode is set before initializeSDK; resetSdk turns it off again for the next test.
        AdToApp.setTestMode(true);
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_IMAGE);
        waitFor(() -> cached("providerParamsimage") != null);

        // In test mode the show call opens the SDK's test dialog.
        AdToApp.showInterstitialAd(AdToApp.IMAGE);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // request() waits until the dialog's test image has been fetched from the server, and
        // fails after twenty seconds.
        request("GET /app/images/test/image_640x1136.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // findText returns the first non-empty TextView in the dialog's view tree, which must be
        // the success label.
        assertEquals(GREEN, findText(dialog.getWindow().getDecorView()));
    }

    @Test
    public void testModeWithoutAWaterfallShowsTheRedLabel() throws Exception {
        AdToApp.setTestMode(true);
        AdToApp.initializeSDK(activity, "core:wrong", AdToApp.MASK_REWARDED);
        // Waits for the one rejected credentials request, so the show below happens with no
        // waterfall.
        waitFor(() -> count("GET /sdk/v3/credentials?") == 1);

        AdToApp.showInterstitialAd(AdToApp.REWARDED);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        request("GET /app/images/test/rewarded_640x1136.png");
        // Without a waterfall, the label reports that the SDK is not initialized.
        assertEquals("SDK is not initialized.", findText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void testImageThatFailsToLoadAfterAnEarlierOneShowsTheErrorToast() throws Exception {
        AdToApp.setTestMode(true);
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_IMAGE);
        waitFor(() -> cached("providerParamsimage") != null);
        AdToApp.showInterstitialAd(AdToApp.IMAGE);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();

        // With the server stopped, the second show cannot fetch its image.
        ConfigServer.stopShared();
        try {
            AdToApp.showInterstitialAd(AdToApp.IMAGE);
            // Waits for either a toast or a new dialog, so the test ends quickly on either
            // outcome; the assertion then tells the two apart.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != first);
            assertEquals("Image Does Not exist or Network Error", ShadowToast.getTextOfLatestToast());
        } finally {
            SdkTestSupport.server();
        }
    }

    @Test
    public void testModeBannerShowsTheTestBanner() throws Exception {
        AdToApp.setTestMode(true);
        // Mask 0, and the banner still gets the test banner.
        AdToApp.initializeSDK(activity, "core:secret", 0);
        BannerAdContainer banner = new BannerAdContainer(activity);

        waitFor(() -> banner.getChildCount() > 0);
        // The banner's test image is fetched from its own path.
        request("GET /app/images/test/banner_320x50.png");
        assertEquals(GREEN, findText(banner));
    }

    @Test
    public void testBannerWhoseImageFailsShowsNoEarlierImageButTheToast() throws Exception {
        AdToApp.setTestMode(true);
        AdToApp.initializeSDK(activity, "core:secret", 0);
        BannerAdContainer banner = new BannerAdContainer(activity);
        // Waits until the first test banner holds an image, so an image exists that the second
        // banner could have reused.
        waitFor(() -> banner.getChildCount() > 0 && findImage(banner) != null);

        ConfigServer.stopShared();
        try {
            BannerAdTest second = new BannerAdTest(activity);
            second.createBanner(banner, true, true);

            // The new test banner replaces the first one as child 0 of the container.
            waitFor(() -> banner.getChildAt(0) == second);
            assertEquals(GREEN, findText(second));
            // The label stays but no ImageView is left, so the earlier image is not carried over,
            // and the toast reports the failure.
            assertNull(findImage(second));
            assertEquals("Image Does Not exist or Network Error", ShadowToast.getTextOfLatestToast());
        } finally {
            SdkTestSupport.server();
        }
    }

    @Test
    public void offlineBannerRetriesAgainWhileStillOfflineAndLoadsOnceOnline() throws Exception {
        AdToApp.initializeSDK(activity, "core:secret", 0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active NetworkInfo makes Utilities.isNetworkConnected return false, which sends
        // the banner down its offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BannerAdContainer banner = new BannerAdContainer(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(320, 50));
        List<String> heard = SdkTestSupport.recordBannerEvents(banner);
        // The banner's private manager holds the retry's worker and future.
        Object manager = field(banner, "manager");

        // The first retry runs while still offline and must schedule another; the second runs with
        // the network restored and must load.
        runPendingRetry(manager);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        runPendingRetry(manager);

        // Success needs both the load callback and a child view in the container.
        waitFor(() -> heard.contains("loaded") && banner.getChildCount() > 0);
    }

    @Test
    public void offlineBannerRetryEndsItsExecutorWithTheRetryStillPending() throws Exception {
        AdToApp.initializeSDK(activity, "core:secret", 0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BannerAdContainer banner = new BannerAdContainer(activity);
        Object manager = field(banner, "manager");
        // By default ScheduledThreadPoolExecutor still runs delayed tasks after shutdown, so a
        // shut-down worker with an unfinished future means the retry will run once and the thread
        // will then end.
        ScheduledExecutorService worker = (ScheduledExecutorService) field(manager, "worker");
        try {
            assertTrue(worker.isShutdown());
            assertFalse(((Future<?>) field(manager, "future")).isDone());
        } finally {
            // shutdownNow cancels the retry so it cannot run during a later test.
            worker.shutdownNow();
        }
    }

    @Test
    public void fiftyLogEntriesReachTheLogEndpointInOneBatch() throws Exception {
        // No format mask; the thirty shows are here only to produce log entries.
        AdToApp.initializeSDK(activity, "core:secret", 0);
        for (int i = 0; i < 30; i++) {
            AdToApp.showInterstitialAd(AdToApp.IMAGE);
            // Idling and sleeping between shows let queued uploads and callbacks proceed.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The trailing space matches the log path with no query, and the body follows that prefix.
        String upload = request("PUT /sdk/v3/log ");
        JSONArray batch = new JSONArray(upload.substring("PUT /sdk/v3/log ".length()));
        // At least 50 entries must arrive in a single upload, shaped like LogApi's entries with
        // their type field.
        assertTrue(batch.length() >= 50);
        assertTrue(batch.toString().contains("\"type\":\"image\""));
    }

    @Test
    public void personagraphProfileIsUploadedWithTheTargetingParams() throws Exception {
        // Set before initializeSDK so the uploaded profile can include it.
        AdToApp.setTargetingParam("gender", "female");
        AdToApp.initializeSDK(activity, "personagraph:secret", AdToApp.MASK_NATIVE);

        String upload = request("PUT /sdk/v3/stat/personagraph?platform=android&bundle=com.galnelix.example");
        // indexOf(' ', 4) skips the space after PUT and finds the one after the path, so +1 is
        // where the JSON body starts; "PUT /a?b {..}" gives index 8 and a body from 9.
        JSONObject profile = new JSONObject(upload.substring(upload.indexOf(' ', 4) + 1));
        assertEquals("female", profile.getJSONObject("adtoapp_targeting").getString("gender"));
    }

    @Test
    public void showWithoutATypePrefersVideoWhenItsWeightIsHigher() throws Exception {
        List<String> events = SdkTestSupport.recordInterstitialEvents();
        AdToApp.initializeSDK(activity, "weights:secret", AdToApp.MASK_IMAGE | AdToApp.MASK_VIDEO);
        // Both types must be available before the untyped show, so the choice depends only on the
        // config's weights.
        waitFor(() -> AdToApp.isAvailableAd(AdToApp.IMAGE) && AdToApp.isAvailableAd(AdToApp.VIDEO));

        AdToApp.showInterstitialAd();

        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("started ")));
        // The started event must be for the video type.
        assertTrue(events.toString(), events.contains("started video Vungle"));
    }

    @Test
    public void keyInCodeWithoutManifestMetaDataStillAsksTheServer() throws Exception {
        // Clearing the manifest metadata leaves the key passed in code as the only key.
        removeManifestMetaData();
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_NATIVE);

        waitFor(() -> nativeEvents.contains("available"));
        // Exactly one credentials request is made.
        assertEquals(1, count("GET /sdk/v3/credentials?"));
    }

    @Test
    public void noKeyAndNoManifestMetaDataOnlyWarns() throws Exception {
        removeManifestMetaData();
        AdToApp.setLogging(true);
        try {
            // Logging is limited to this call and switched off again in finally.
            AdToApp.initializeSDK(activity, null, AdToApp.MASK_NATIVE);
        } finally {
            AdToApp.setLogging(false);
        }

        // The warning is checked at INFO level, the level at which the shadowed Log recorded it.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.INFO
                && log.msg.startsWith("WARNING: adtoapp.sdk.key not found in package com.galnelix.example")));
    }

    @Test
    public void bannerWithoutManifestMetaDataLoads() throws Exception {
        // No metadata and mask 0; the banner must still load with the key from code.
        removeManifestMetaData();
        AdToApp.initializeSDK(activity, "core:secret", 0);

        BannerAdContainer banner = new BannerAdContainer(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(320, 50));
        List<String> heard = SdkTestSupport.recordBannerEvents(banner);

        waitFor(() -> heard.contains("loaded"));
    }

    @Test
    public void keyWithoutAColonReportsTheError() throws Exception {
        // A key with no colon fails before any request: an error event arrives and the server is
        // never asked.
        AdToApp.initializeSDK(activity, "core", AdToApp.MASK_NATIVE);

        waitFor(() -> !nativeEvents.isEmpty());
        assertTrue(nativeEvents.toString(), nativeEvents.get(0).startsWith("error: "));
        assertEquals(0, count("GET /sdk/v3/credentials?"));
    }

    @Test
    public void retryWhileStillOfflineSchedulesTheNextRetry() throws Exception {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // Offline before start-up, so start-up schedules its retry instead of asking the server.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_NATIVE);
        // This run finds the network still down and must leave a new retry in future, which the
        // next call asserts.
        runPendingRetry();

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        runPendingRetry();

        waitFor(() -> nativeEvents.contains("available"));
    }

    @Test
    public void offlineRetryLeavesNoThreadBehind() throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_NATIVE);

        ScheduledExecutorService worker = (ScheduledExecutorService) field(initializer(), "worker");
        // Shut down as soon as the retry is scheduled, so its thread ends once the retry has run.
        assertTrue(worker.isShutdown());
        // Drops the retry, which would otherwise run during later tests.
        worker.shutdownNow();
    }

    @Test
    public void rewardRetryDoesNothingOnceRewardStartedWhileImageWaits() throws Exception {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // An offline start of reward leaves a retry pending.
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_REWARDED);
        // Image is left waiting behind reward's pending retry.
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_IMAGE);
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        // Back online, a direct reward start succeeds and caches its answer.
        AdToApp.initializeSDK(activity, "core:secret", AdToApp.MASK_REWARDED);
        waitFor(() -> cached("providerParamsreward") != null);

        // The stale retry then runs; it must find reward started and do nothing, while image stays
        // waiting.
        runPendingRetry();

        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, sleep and idle, only the one successful reward request has reached the
        // server.
        assertEquals(1, count("GET /sdk/v3/credentials?"));
    }

    @Test
    public void interstitialInitializationRetryLeavesNoThreadBehind() throws Exception {
        // A manager built directly with nothing loaded, so the check keeps scheduling retries.
        InterstitialAdsManager manager = new InterstitialAdsManager(SdkTestSupport.sdkContext(activity));
        // Threads alive before the check, so the check's new executor thread can be told apart
        // from them.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        checkInitialization(manager);
        Thread first = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The default thread factory of Executors names threads pool-N-thread-M; the last new
            // thread of that kind found is the one taken.
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                first = thread;
            }
        }
        Thread retry = first;
        try {
            // Nothing loads, so after ten seconds the check schedules the next one; its own
            // thread should end then instead of waiting for more work.
            waitFor(() -> !retry.isAlive() || idleInQueue(retry));
            // An idle thread also ends the wait, and in that case this assertion fails.
            assertFalse(retry.isAlive());
        } finally {
            // Marking one provider as loaded makes later checks find a load, so they stop
            // rescheduling.
            setField(manager, "loadedProviderCount", 1);
        }
    }

    @Test
    public void interstitialInitializationRetryStartsTheNextProviderOnTheMainThread() throws Exception {
        List<Thread> callers = new ArrayList<>();
        AdProviderDTO entry = new AdProviderDTO();
        entry.setProviderName("Waiting");
        List<AdProviderDTO> priority = new ArrayList<>();
        priority.add(entry);
        HashMap<String, InterstitialProvider> providers = new HashMap<>();
        // A provider that is never available and reports NOT_STARTED, recording which thread
        // starts it.
        providers.put("Waiting", new InterstitialProvider() {
            public void showAd() {
            }

            public boolean isAvailable() {
                return false;
            }

            public void initializeProviderSDK(Activity activity, String... props) {
                callers.add(Thread.currentThread());
            }

            public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
            }

            public String getAdType() {
                return "image";
            }

            public void setAdType(String adType) {
            }

            public int getInitializationState() {
                return InitializationState.NOT_STARTED;
            }
        });
        InterstitialAdsManager manager = new InterstitialAdsManager(SdkTestSupport.sdkContext(activity));
        // The manager's private lists are replaced so the check sees exactly this one provider.
        setField(manager, "adProviderPriorityList", priority);
        setField(manager, "adProvidersList", providers);
        try {
            checkInitialization(manager);
            // Nothing has loaded after ten seconds, so the check starts the not yet started provider.
            waitFor(() -> !callers.isEmpty());
            // waitFor idles the main looper, so the start runs there; it must run on the main
            // looper's thread, not the executor's.
            assertSame(Looper.getMainLooper().getThread(), callers.get(0));
        } finally {
            setField(manager, "loadedProviderCount", 1);
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void removeManifestMetaData() {
        // Clearing metaData removes every manifest value, including any SDK key.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
    }

    private static Object initializer() throws Exception {
        // Must be called after initializeSDK has created the instance; if adToAppInstance is null,
        // field() throws NullPointerException.
        Field instance = AdToApp.class.getDeclaredField("adToAppInstance");
        instance.setAccessible(true);
        return field(instance.get(null), "adTypeInitializer");
    }

    /** Runs the pending start-up retry now, on this thread, instead of thirty seconds later. */
    private static void runPendingRetry() throws Exception {
        ScheduledExecutorService worker = (ScheduledExecutorService) field(initializer(), "worker");
        // The ScheduledFuture is read as a Runnable, and run() executes the scheduled task at once
        // on this thread.
        Runnable retry = (Runnable) field(initializer(), "future");
        assertNotNull("no retry pending", retry);
        retry.run();
        // shutdownNow then cancels the scheduled copy so it does not run again; worker and future
        // are read afresh on each call.
        worker.shutdownNow();
    }

    /** Runs the banner's pending 30-second retry now, on a thread of its own as its executor would. */
    private static void runPendingRetry(Object manager) throws Exception {
        ScheduledExecutorService worker = (ScheduledExecutorService) field(manager, "worker");
        Runnable retry = (Runnable) field(manager, "future");
        assertNotNull("a retry is pending", retry);
        // join waits for the retry to return before the worker is shut down.
        Thread thread = new Thread(retry);
        thread.start();
        thread.join();
        worker.shutdownNow();
    }

    /**
     * Depth-first; returns the first ImageView in child order, or null if there is none.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView image = findImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    /** Runs the manager's check that retries initialization ten seconds later while nothing has loaded. */
    private static void checkInitialization(InterstitialAdsManager manager) throws Exception {
        Method check = InterstitialAdsManager.class.getDeclaredMethod("checkInitialization");
        check.setAccessible(true);
        check.invoke(manager);
    }

    private static String findText(View view) {
        // Empty TextViews are skipped; a Button is also a TextView, so its label can be found.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
