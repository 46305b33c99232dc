/*
 * Shared test helpers that reach into the SDK through reflection and poll instead of blocking.
 * resetSdk must run before a test's first SDK call, and server() clears the shared request log so
 * that counts cover a single test. waitFor drives the main looper while it polls, which is how
 * request() and the recorders' lists get filled. The recorder lists are thread-safe because SDK
 * threads add to them while the test thread reads them.
 */
package com.galnelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.adbanner.BannerListener;
import com.galnelix.common.AdToAppContext;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InterstitialListener;
import com.galnelix.nativeads.AdToAppNative;
import com.galnelix.nativeads.NativeAd;
import com.galnelix.stubs.ConfigServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test support: a fresh SDK per test, the SDK's shared context, waiting for the SDK's
 * background work and main-looper callbacks, and listeners that record what the SDK reports.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Drops the SDK's singletons, so each test starts as a freshly started app. */
    public static void resetSdk() throws Exception {
        // Nulling the instance leaves the next AdToApp call to find no instance; saved preferences
        // are not touched, so a cached server answer survives a reset within one test. The field
        // names must match AdToApp's statics, or this throws NoSuchFieldException.
        setStatic(AdToApp.class, "adToAppInstance", null);
        // Test mode is switched off too, so a test that turned it on does not leave it on for the
        // next test.
        setStatic(AdToApp.class, "isTestModeEnabled", false);
        setStatic(Class.forName("com.galnelix.logger.LogUploader"), "uploader", null);
    }

    /** The context all AdToApp calls share, pointed at the given activity. */
    public static AdToAppContext sdkContext(Activity activity) throws Exception {
        Method getInstance = AdToApp.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        AdToAppContext context = ((AdToApp) getInstance.invoke(null)).getAdToAppContext();
        // Pointing the shared context at the activity lets tests that never call initializeSDK use
        // an activity built by Robolectric.
        context.setContext(activity);
        return context;
    }

    /** The config-server stand-in, its request list emptied. */
    public static ConfigServer server() throws Exception {
        ConfigServer server = ConfigServer.shared();
        // The server is one object across tests, so its log is emptied here; count() and request()
        // then see only this test's requests.
        server.requests().clear();
        return server;
    }

    /** The first request the server saw that starts with the prefix, waiting for it. */
    public static String request(String prefix) throws Exception {
        // A one-slot array, because the lambda cannot assign to a local variable.
        String[] found = new String[1];
        waitFor(() -> {
            // Scans the whole log on each poll and takes the earliest match in arrival order.
            for (String request : ConfigServer.shared().requests()) {
                if (request.startsWith(prefix)) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is tried before any idling, so a condition that already holds returns at
        // once. Each later try follows one main-looper idle and a 20 ms sleep, which lets posted
        // callbacks run and background threads make progress.
        while (!condition.call()) {
            // Once the clock is strictly past the deadline, about 20000 ms after the start, the
            // helper fails with AssertionError, which JUnit reports as a failed test.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Sets a new InterstitialRecorder as the SDK's interstitial listener; returns what it records. */
    public static List<String> recordInterstitialEvents() {
        // Subclasses of InterstitialRecorder can override single answers, such as
        // onInterstitialFailedToShow, and still keep the records.
        return recordInterstitialEvents(new InterstitialRecorder());
    }

    /** Sets the recorder, a subclass with a test's own answers, as the SDK's interstitial listener. */
    public static List<String> recordInterstitialEvents(InterstitialRecorder recorder) {
        AdToApp.setInterstitialListener(recorder);
        return recorder.events;
    }

    /** Sets a listener on the banner that records "loaded", "failed" and "clicked"; returns them. */
    public static List<String> recordBannerEvents(BannerAdContainer banner) {
        // CopyOnWriteArrayList lets the test read and print the list while SDK callbacks append to
        // it from other threads.
        List<String> events = new CopyOnWriteArrayList<>();
        banner.setBannerListener(new BannerListener() {
            public void onBannerLoad() {
                events.add("loaded");
            }

            public void onBannerFailedToLoad() {
                events.add("failed");
            }

            public void onBannerClicked() {
                events.add("clicked");
            }
        });
        return events;
    }

    /**
     * A native-load listener that records "loaded <provider>", "failed <provider>: <error>" and
     * "all failed" into events, keeps the loaded ads in ads and answers each failure with onFailure.
     */
    public static AdToAppNative.AdLoadListener nativeRecorder(List<String> events, List<NativeAd> ads,
            AdToAppNative.Action onFailure) {
        return new AdToAppNative.AdLoadListener() {
            public void onLoadAd(NativeAd nativeAd, int provider) {
                events.add("loaded " + provider);
                ads.add(nativeAd);
            }

            public AdToAppNative.Action onFailLoadAd(String error, int provider) {
                events.add("failed " + provider + ": " + error);
                // The same action is returned for every provider's failure.
                return onFailure;
            }

            public void onFailLoadAdAllProviders() {
                events.add("all failed");
            }

            public boolean onShouldSkipRTBProviders() {
                return false;
            }
        };
    }

    /** The value of the object's own declared field of that name, private or not. */
    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the fields of the runtime class itself, not inherited ones,
        // so a field declared in a superclass raises NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Sets the object's own declared field of that name, private or not. */
    public static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** True while the thread is an executor's, waiting in its queue with no task left to run. */
    public static boolean idleInQueue(Thread thread) {
        // Stack index 0 is the innermost frame, so stack[i - 1] is the call made from frame i; the
        // loop starts at 1 to keep that index valid.
        StackTraceElement[] stack = thread.getStackTrace();
        for (int i = 1; i < stack.length; i++) {
            // A thread blocked while taking from a scheduled executor's delay queue shows take
            // with await above it; a thread that has ended has an empty stack and yields false.
            if (stack[i].getClassName().endsWith("DelayedWorkQueue") && stack[i].getMethodName().equals("take")
                    && stack[i - 1].getMethodName().equals("await")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A static field takes null as the target object.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Records each interstitial callback into events: "loaded", "started", "clicked" and "closed"
     * followed by the ad type and provider, "failed <adType>" (answering false) and
     * "rewarded <provider> <currencyName> <currencyValue>".
     */
    public static class InterstitialRecorder implements InterstitialListener {

        /**
         * Public so that tests can read it after the SDK's threads have added to it.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        public void onFirstInterstitialLoad(String adType, String provider) {
            events.add("loaded " + adType + " " + provider);
        }

        public void onInterstitialStarted(String adType, String provider) {
            events.add("started " + adType + " " + provider);
        }

        public void onInterstitialClicked(String adType, String provider) {
            events.add("clicked " + adType + " " + provider);
        }

        public void onInterstitialClosed(String adType, String provider) {
            events.add("closed " + adType + " " + provider);
        }

        public boolean onInterstitialFailedToShow(String adType) {
            events.add("failed " + adType);
            // Answers false after recording; a subclass overrides this to answer otherwise.
            return false;
        }

        // The SDK calls this with the provider, the currency's name and its amount.
        public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {
            events.add("rewarded " + provider + " " + currencyName + " " + currencyValue);
        }
    }
}
