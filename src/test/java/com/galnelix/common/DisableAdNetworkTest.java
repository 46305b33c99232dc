/*
 * Disables two networks for the image and native masks, then checks through the shared context
 * three things: a listed network is off for a masked type, it stays on for an unmasked type, and
 * an unlisted network stays on.
 */
package com.galnelix.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galnelix.SdkTestSupport;
import com.galnelix.init.AdToApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisableAdNetworkTest {

    @Test
    public void networkIsDisabledOnlyForTheMaskedTypes() throws Exception {
        SdkTestSupport.resetSdk();
        // There is no initializeSDK call here; sdkContext fetches the SDK's instance and points
        // its context at a plain activity.
        AdToAppContext context = SdkTestSupport.sdkContext(Robolectric.buildActivity(Activity.class).setup().get());

        AdToApp.disableAdNetwork(AdToApp.MASK_IMAGE | AdToApp.MASK_NATIVE, "Google Admob", "InMobi");

        assertTrue(context.isProviderDisabled("image", "Google Admob"));
        assertTrue(context.isProviderDisabled("native", "InMobi"));
        assertFalse(context.isProviderDisabled("video", "Google Admob"));
        assertFalse(context.isProviderDisabled("image", "Applovin"));
    }
}
