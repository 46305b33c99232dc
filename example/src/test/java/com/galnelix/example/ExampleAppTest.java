/*
 * Launches MainActivity under Robolectric and lets three seconds of wall-clock time pass. It then
 * checks that the server got a credentials request for each of the four formats and a stat upload,
 * and presses each button with two seconds between presses. The presses assert nothing; the record
 * of what happened is what MainActivity.report prints to standard output.
 */
package com.galnelix.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galnelix.stubs.ConfigServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example app against the config-server stand-in, presses its buttons and prints what
 * the SDK reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

    @Test
    public void exampleStartsTheSdkAndShowsItsAds() throws Exception {
        // The list is kept as a reference and only read after runFor, so it shows the requests
        // made during start-up.
        List<String> requests = ConfigServer.shared().requests();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        runFor(3000);
        for (String format : new String[]{"interstitial", "reward", "native", "banner"}) {
            assertTrue(format, requests.stream().anyMatch(r -> r.contains("/sdk/v3/credentials?") && r.contains("format=" + format)));
        }
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("PUT /sdk/v3/stat?")));

        // android.R.id.content is the frame that setContentView fills, so its child 0 is
        // MainActivity's LinearLayout.
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        for (String text : new String[]{"Interstitial", "Rewarded", "Native"}) {
            press((ViewGroup) layout.getChildAt(0), text);
            runFor(2000);
        }
    }

    /**
     * Clicks every direct child Button whose text equals the label; it looks only one level deep
     * and does nothing when no button matches.
     */
    private static void press(ViewGroup layout, String text) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                child.performClick();
            }
        }
    }

    /** Lets the app's background work finish and its callbacks run, as a device would. */
    private static void runFor(long millis) throws InterruptedException {
        // Idles the main looper every 20 ms until the time is up, so callbacks posted from
        // background threads run as they arrive.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
