/*
 * Feeds config JSON to NativeAdProviderParserBase.parse and checks the returned queue. The queue
 * keeps server order and drops entries with an unknown name, empty required credentials or a
 * non-numeric id. A kept entry carries its credentials as the native app id and key.
 */
package com.galnelix.nativeads;

import static org.junit.Assert.assertEquals;

import com.galnelix.common.AdProviderDTO;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdProviderParserBaseTest {

    @Test
    public void queueKeepsServerOrderAndSkipsUnknownAndIncompleteEntries() throws Exception {
        JSONObject json = new JSONObject("{\"native\":{\"providers\":["
                + "{\"id\":\"6\",\"name\":\"InMobi\",\"ecpm\":\"4\",\"weight\":\"40\",\"credentials\":{\"ACCOUNT_ID\":\"acc\",\"PLACEMENT_ID\":\"plc\"}},"
                + "{\"id\":\"5\",\"name\":\"Unknown\",\"ecpm\":\"9\",\"weight\":\"90\"},"
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"3\",\"weight\":\"30\",\"credentials\":{}},"
                + "{\"id\":\"8\",\"name\":\"Applovin\",\"ecpm\":\"2\",\"weight\":\"20\"}]}}");

        List<AdProviderDTO> queue = new NativeAdProviderParserBase().parse(json);

        // InMobi keeps ACCOUNT_ID and PLACEMENT_ID as its native app id and key. Unknown is
        // dropped for its name and MyTarget for its empty credentials, while Applovin needs no
        // credentials.
        assertEquals(2, queue.size());
        assertEquals("InMobi", queue.get(0).getProviderName());
        assertEquals("acc", queue.get(0).getProviderNativeAppId());
        assertEquals("plc", queue.get(0).getProviderNativeAppKey());
        assertEquals("Applovin", queue.get(1).getProviderName());
        // A config with no native block parses to an empty list rather than an error.
        assertEquals(0, new NativeAdProviderParserBase().parse(new JSONObject("{}")).size());
    }

    @Test
    public void entryWithANonNumericIdIsSkippedAndTheRestKept() throws Exception {
        JSONObject json = new JSONObject("{\"native\":{\"providers\":["
                + "{\"id\":\"applovin\",\"name\":\"Applovin\",\"ecpm\":\"2\",\"weight\":\"20\"},"
                + "{\"id\":\"21\",\"name\":\"MyTarget\",\"ecpm\":\"3\",\"weight\":\"30\",\"credentials\":{\"SLOT_ID\":\"77\"}}]}}");

        List<AdProviderDTO> queue = new NativeAdProviderParserBase().parse(json);

        // Only the entry whose id "applovin" is not numeric is dropped, so MyTarget, listed
        // second, ends up first.
        assertEquals(1, queue.size());
        assertEquals("MyTarget", queue.get(0).getProviderName());
    }
}
