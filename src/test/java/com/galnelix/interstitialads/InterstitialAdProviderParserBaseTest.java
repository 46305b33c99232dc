/*
 * Feeds hand-built config JSON to InterstitialAdProviderParserBase.parse and checks the waterfall
 * it returns: an insertion-ordered map keyed by provider name that follows server order. Entries
 * are dropped when the name is unknown, the id is missing or not numeric, or the required
 * credentials are absent. Each entry that is kept carries its credentials and its opts limits.
 */
package com.galnelix.interstitialads;

import static org.junit.Assert.assertEquals;

import com.galnelix.common.AdProviderDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdProviderParserBaseTest {

    @Test
    public void waterfallKeepsServerOrderAndSkipsUnknownAndIncompleteEntries() throws Exception {
        JSONObject json = new JSONObject("{\"image\":{\"providers\":["
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"3\",\"weight\":\"10\",\"credentials\":{\"SLOT_ID\":\"77\"},\"opts\":{\"max_shows\":2,\"inactive_timeout\":60}},"
                + "{\"id\":\"99\",\"name\":\"Unknown\",\"ecpm\":\"9\",\"weight\":\"90\",\"credentials\":{}},"
                + "{\"id\":\"1\",\"name\":\"Google Admob\",\"ecpm\":\"5\",\"weight\":\"50\",\"credentials\":{}},"
                + "{\"name\":\"InMobi\",\"ecpm\":\"4\",\"weight\":\"40\",\"credentials\":{\"ACCOUNT_ID\":\"a\",\"PLACEMENT_ID\":\"p\"}},"
                + "{\"id\":\"8\",\"name\":\"Applovin\",\"ecpm\":\"2\",\"weight\":\"20\"}]}}");

        LinkedHashMap<String, AdProviderDTO> waterfall = new InterstitialAdProviderParserBase().parse(json, "image");

        // Only two of the five entries survive. Unknown has an unrecognised name, Google Admob has
        // empty credentials and InMobi has no id. Applovin is kept with no credentials block at
        // all, so it needs none.
        assertEquals("[MyTarget, Applovin]", new ArrayList<>(waterfall.keySet()).toString());
        AdProviderDTO myTarget = waterfall.get("MyTarget");
        // SLOT_ID becomes the interstitial app id, and opts.max_shows and opts.inactive_timeout
        // fill the matching fields.
        assertEquals("77", myTarget.getProviderInterstitialAppId());
        assertEquals(2, myTarget.getMaxShows());
        assertEquals(60, myTarget.getInactiveTimeout());
        // A format that is absent from the JSON parses to an empty map rather than an error.
        assertEquals(0, new InterstitialAdProviderParserBase().parse(json, "video").size());
    }

    @Test
    public void entryWithANonNumericIdIsSkippedAndTheRestKept() throws Exception {
        JSONObject json = new JSONObject("{\"image\":{\"providers\":["
                + "{\"id\":\"applovin\",\"name\":\"Applovin\",\"ecpm\":\"2\",\"weight\":\"20\"},"
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"3\",\"weight\":\"10\",\"credentials\":{\"SLOT_ID\":\"77\"}}]}}");

        LinkedHashMap<String, AdProviderDTO> waterfall = new InterstitialAdProviderParserBase().parse(json, "image");

        // The id "applovin" cannot be read as a number, so only that entry is dropped and MyTarget
        // remains.
        assertEquals("[MyTarget]", new ArrayList<>(waterfall.keySet()).toString());
    }
}
