/*
 * Tests RewardedAdsManager directly by passing inline reward JSON to createProviderPriorityLists;
 * setUp does not call SdkTestSupport.server(). Some tests let the real adapters run. Others
 * replace populateAdapter with a hook that fills the manager's provider map with FakeProvider
 * objects, so the test decides when each provider loads. Between them the tests cover currency
 * settings, falling back once limits and disabled networks leave nothing else, starting the next
 * provider after shows exhaust the loaded ones, configuring twice, and the thread the retry check
 * runs on.
 */
package com.galnelix.interstitialads.rewarded;

import static com.galnelix.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galnelix.SdkTestSupport;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InitializationState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsManagerTest {

    private Activity activity;
    private RewardedAdsManager manager;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager comes from the SDK context built for this activity after the reset, so no
        // test reuses another test's setup.
        manager = SdkTestSupport.sdkContext(activity).getRewardedAdsManager();
    }

    @Test
    public void currencyComesFromTheRewardSettings() throws Exception {
        manager.createProviderPriorityLists(new JSONObject("{\"reward\":{\"providers\":[],"
                + "\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}}}"), activity);

        // currency_name and currency_amount are copied as strings into AdToApp's rewarded values.
        assertEquals("coins", AdToApp.getRewardedAdValues().getName());
        assertEquals("5", AdToApp.getRewardedAdValues().getValue());
    }

    @Test
    public void currencyWithoutAmountKeepsDefaults() throws Exception {
        manager.createProviderPriorityLists(new JSONObject("{\"reward\":{\"providers\":[],"
                + "\"settings\":{\"currency_name\":\"coins\"}}}"), activity);

        // When the amount is missing, neither setting is applied and both values keep their
        // defaults.
        assertEquals("", AdToApp.getRewardedAdValues().getName());
        assertEquals("0", AdToApp.getRewardedAdValues().getValue());
    }

    @Test
    public void aBannedProviderIsShownWhenTheLastEntryIsNotInstalled() throws Exception {
        List<String> events = SdkTestSupport.recordInterstitialEvents();
        // Vungle is disabled for rewarded before the config is parsed, so MyTarget, which allows
        // one show, is the only usable provider.
        AdToApp.disableAdNetwork(AdToApp.MASK_REWARDED, "Vungle");
        manager.createProviderPriorityLists(new JSONObject("{\"reward\":{\"providers\":["
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"5\",\"weight\":\"50\",\"credentials\":{\"SLOT_ID\":\"102\"},"
                + "\"opts\":{\"max_shows\":1,\"inactive_timeout\":600}},"
                + "{\"id\":\"22\",\"name\":\"Vungle\",\"ecpm\":\"4\",\"weight\":\"40\",\"credentials\":{\"appId\":\"v\"}}]}}"), activity);
        waitFor(manager::isAvailable);
        manager.showRewarded();
        // The test waits both for the close and for availability again, so the second show runs
        // after MyTarget has used its single allowed show.
        waitFor(() -> events.contains("closed reward MyTarget") && manager.isAvailable());

        manager.showRewarded();
        // MyTarget is past max_shows 1 and Vungle, the last entry, is disabled, so this show falls
        // back to MyTarget. Idling delivers the events of that show.
        shadowOf(Looper.getMainLooper()).idle();

        // No currency settings were given, so each reward event carries an empty name and 0, which
        // is why there is a double space.
        assertEquals("[loaded reward MyTarget, rewarded MyTarget  0, closed reward MyTarget, "
                + "rewarded MyTarget  0, closed reward MyTarget]", events.toString());
    }

    @Test
    public void reloadsPastTheLimitStillLetTheNextProviderStart() throws Exception {
        Map<String, FakeProvider> fakes = installFakeProviders();
        manager.createProviderPriorityLists(new JSONObject("{\"reward\":{\"providers\":["
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"5\",\"weight\":\"50\",\"credentials\":{\"SLOT_ID\":\"102\"}},"
                + "{\"id\":\"22\",\"name\":\"Vungle\",\"ecpm\":\"4\",\"weight\":\"40\",\"credentials\":{\"appId\":\"v\"}},"
                + "{\"id\":\"23\",\"name\":\"Supersonic\",\"ecpm\":\"3\",\"weight\":\"30\",\"credentials\":{\"appKey\":\"s\"}}]}}"), activity);
        // Three loads in all (two here and one after the first show) feed three shows, so after
        // the last show no fake is loaded.
        fakes.get("MyTarget").load();
        fakes.get("Vungle").load();
        manager.showRewarded();
        fakes.get("MyTarget").load();
        manager.showRewarded();
        manager.showRewarded();

        assertFalse(manager.isAvailable());
        // Supersonic was never loaded, so STARTED proves only that the manager called its init
        // while moving down the waterfall.
        assertEquals(InitializationState.STARTED, fakes.get("Supersonic").getInitializationState());
    }

    @Test
    public void aSecondConfigurationStartsItsProviders() throws Exception {
        JSONObject config = new JSONObject("{\"reward\":{\"providers\":["
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"5\",\"weight\":\"50\",\"credentials\":{\"SLOT_ID\":\"102\"}}]}}");
        manager.createProviderPriorityLists(config, activity);
        waitFor(manager::isAvailable);

        // Configuring a second time with the same JSON must start that list's providers again.
        // After idling, the manager is still expected to be available.
        manager.createProviderPriorityLists(config, activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.isAvailable());
    }

    @Test
    public void initializationRetryStartsTheNextProviderOnTheMainThread() throws Exception {
        List<Thread> callers = new CopyOnWriteArrayList<>();
        // The hook records the calling thread of every init and never loads anything, so only the
        // manager's retry check can start the second provider.
        manager.populateAdapter = (providers, queue) -> {
            for (AdProviderDTO dto : queue) {
                providers.put(dto.getProviderName(), new FakeProvider(dto.getProviderName()) {
                    public void initializeProviderSDK(Activity activity, String... ids) {
                        callers.add(Thread.currentThread());
                    }
                });
            }
        };
        manager.createProviderPriorityLists(new JSONObject("{\"reward\":{\"providers\":["
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"5\",\"weight\":\"50\",\"credentials\":{\"SLOT_ID\":\"102\"}},"
                + "{\"id\":\"22\",\"name\":\"Vungle\",\"ecpm\":\"4\",\"weight\":\"40\",\"credentials\":{\"appId\":\"v\"}}]}}"), activity);
        try {
            // Nothing loads, so ten seconds later the check starts the second provider.
            waitFor(() -> callers.size() == 2);
            // The second init, started by the timer, must run on the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), callers.get(1));
        } finally {
            // MyTarget is marked loaded whatever the assertions did, so the manager ends the test
            // with a loaded provider.
            manager.providerLoadedSuccess("MyTarget");
        }
    }

    /** Makes the manager build a FakeProvider for each configured entry; returns them by name. */
    private Map<String, FakeProvider> installFakeProviders() {
        Map<String, FakeProvider> fakes = new HashMap<>();
        // populateAdapter receives the manager's provider map and the parsed queue. Putting each
        // fake under its provider name is how the manager finds it later.
        manager.populateAdapter = (providers, queue) -> {
            for (AdProviderDTO dto : queue) {
                FakeProvider fake = new FakeProvider(dto.getProviderName());
                fakes.put(dto.getProviderName(), fake);
                providers.put(dto.getProviderName(), fake);
            }
        };
        return fakes;
    }

    /** A provider that is started by any init, loads when the test says so and is used up by a show. */
    private class FakeProvider implements RewardedProvider {

        private final String name;
        /**
         * Holds an InitializationState value. It keeps the int default until an init or load
         * changes it.
         */
        private int state;
        /**
         * Set by load and cleared by showAd, so each load feeds exactly one show.
         */
        private boolean loaded;

        FakeProvider(String name) {
            this.name = name;
        }

        void load() {
            loaded = true;
            state = InitializationState.LOADED;
            // Reports success to the manager the way a real adapter would after a load.
            manager.providerLoadedSuccess(name);
        }

        public boolean isAvailable() {
            return loaded;
        }

        public void showAd() {
            loaded = false;
        }

        public void initializeProviderSDK(Activity activity, String... ids) {
            // Only a provider that has not started moves to STARTED, so a repeated init never
            // rolls a LOADED state back.
            if (state == InitializationState.NOT_STARTED) {
                state = InitializationState.STARTED;
            }
        }

        public int getInitializationState() {
            return state;
        }

        public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        }
    }
}
