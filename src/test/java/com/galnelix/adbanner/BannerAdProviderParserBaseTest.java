/*
 * Parses a banner config of two networks, the first of which has an empty SLOT_ID credential, and
 * checks that only the second one survives in the resulting waterfall.
 */
package com.galnelix.adbanner;

import static org.junit.Assert.assertEquals;

import com.galnelix.common.AdProviderDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdProviderParserBaseTest {

    @Test
    public void networkWithEmptyCredentialIsLeftOut() throws Exception {
        JSONObject json = new JSONObject("{\"banner\":{\"providers\":["
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"3\",\"weight\":\"30\",\"credentials\":{\"SLOT_ID\":\"\"}},"
                + "{\"id\":\"1\",\"name\":\"Google Admob\",\"ecpm\":\"5\",\"weight\":\"50\",\"credentials\":{\"placementId\":\"ca-app\"}}]}}");

        LinkedHashMap<String, AdProviderDTO> waterfall = new BannerAdProviderParserBase().parse(json, "banner");

        // The map is keyed by provider name in insertion order, so its string form lists exactly
        // the networks that survived.
        assertEquals("[Google Admob]", new ArrayList<>(waterfall.keySet()).toString());
        // The surviving network's placementId credential is what getProviderBannerAppId returns.
        assertEquals("ca-app", waterfall.get("Google Admob").getProviderBannerAppId());
    }
}
