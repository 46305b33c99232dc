package com.galnelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galnelix.common.AdToAppContext;
import com.galnelix.init.AdToApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Test support: a fresh SDK per test, the SDK's shared context, and waiting for the SDK's
 * background work and main-looper callbacks.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Drops the SDK's singletons, so each test starts as a freshly started app. */
    public static void resetSdk() throws Exception {
        setStatic(AdToApp.class, "adToAppInstance", null);
        setStatic(AdToApp.class, "isTestModeEnabled", false);
        setStatic(Class.forName("com.galnelix.logger.LogUploader"), "uploader", null);
    }

    /** The context all AdToApp calls share, pointed at the given activity. */
    public static AdToAppContext sdkContext(Activity activity) throws Exception {
        Method getInstance = AdToApp.class.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        AdToAppContext context = ((AdToApp) getInstance.invoke(null)).getAdToAppContext();
        context.setContext(activity);
        return context;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
