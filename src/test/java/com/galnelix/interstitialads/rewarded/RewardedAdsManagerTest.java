package com.galnelix.interstitialads.rewarded;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galnelix.SdkTestSupport;
import com.galnelix.init.AdToApp;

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
        manager = SdkTestSupport.sdkContext(activity).getRewardedAdsManager();
    }

    @Test
    public void currencyComesFromTheRewardSettings() throws Exception {
        manager.createProviderPriorityLists(new JSONObject("{\"reward\":{\"providers\":[],"
                + "\"settings\":{\"currency_name\":\"coins\",\"currency_amount\":\"5\"}}}"), activity);

        assertEquals("coins", AdToApp.getRewardedAdValues().getName());
        assertEquals("5", AdToApp.getRewardedAdValues().getValue());
    }

    @Test
    public void currencyWithoutAmountKeepsDefaults() throws Exception {
        manager.createProviderPriorityLists(new JSONObject("{\"reward\":{\"providers\":[],"
                + "\"settings\":{\"currency_name\":\"coins\"}}}"), activity);

        assertEquals("", AdToApp.getRewardedAdValues().getName());
        assertEquals("0", AdToApp.getRewardedAdValues().getValue());
    }
}
