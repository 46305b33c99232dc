package com.galnelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galnelix.common.AdToAppContext;
import com.galnelix.init.AdToApp;
import com.galnelix.stubs.ConfigServer;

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

    /** The config-server stand-in, its request list emptied. */
    public static ConfigServer server() throws Exception {
        ConfigServer server = ConfigServer.shared();
        server.requests().clear();
        return server;
    }

    /** The first request the server saw that starts with the prefix, waiting for it. */
    public static String request(String prefix) throws Exception {
        String[] found = new String[1];
        waitFor(() -> {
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
