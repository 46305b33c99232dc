/*
 * Checks that log entries become rows in the log table of the AdToAppLog database, each a PUT to
 * the log endpoint with a JSON array body, and that a stored batch is deleted once it has been
 * sent. The first test polls the table because writing happens off the test thread. The second
 * saves a batch directly through LogUploader and then checks the table after the server has seen
 * the PUT.
 */
package com.galnelix.logger;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galnelix.SdkTestSupport;
import com.galnelix.common.AdProviderDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogApiTest {

    @Test
    public void eachEntryIsQueuedForTheLogEndpoint() throws Exception {
        SdkTestSupport.resetSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdProviderDTO first = new AdProviderDTO();
        first.setProviderId("1");
        AdProviderDTO second = new AdProviderDTO();
        second.setProviderId("21");

        // The instance form carries the format and the waterfall. Its arguments become index 1,
        // provider_id 21, code 72414 and message "no ad", and the DTOs' ids become the waterfall
        // array.
        new LogApi(activity, "image", Arrays.asList(first, second)).send(false, 1, 21, 72414, "no ad");
        // The static form takes the format directly. Below, -3 is checked as the index and "I" as
        // extra.
        LogApi.send(activity, "reward", false, -3, 8, 72418, null, "I");

        final List<String[]> rows = new ArrayList<>();
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("AdToAppLog").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Each poll repeats the query and clears the list first, so rows from a partial read are
        // never counted twice.
        SdkTestSupport.waitFor(() -> {
            rows.clear();
            try (Cursor cursor = db.query("log", new String[]{"method", "url", "content"}, null, null, null, null, "id")) {
                while (cursor.moveToNext()) {
                    rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
                }
            }
            return rows.size() == 2;
        });
        // Entries are written on parallel background threads, so either may come first.
        rows.sort((a, b) -> a[2].compareTo(b[2]));

        assertEquals("PUT", rows.get(0)[0]);
        assertEquals("https://rtb.adserver.example/sdk/v3/log", rows.get(0)[1]);
        JSONObject entry = new JSONArray(rows.get(0)[2]).getJSONObject(0);
        assertEquals("image", entry.getString("type"));
        assertEquals(1, entry.getInt("index"));
        assertEquals(21, entry.getInt("provider_id"));
        assertEquals(72414, entry.getInt("code"));
        assertEquals("no ad", entry.getString("message"));
        // The waterfall lists the provider ids as strings, in the order the DTOs were passed.
        assertEquals("[\"1\",\"21\"]", entry.getJSONArray("waterfall").toString());
        JSONObject crash = new JSONArray(rows.get(1)[2]).getJSONObject(0);
        assertEquals("reward", crash.getString("type"));
        assertEquals(-3, crash.getInt("index"));
        assertEquals("I", crash.getString("extra"));
    }

    @Test
    public void theRowThatFillsABatchIsDeletedOnceSent() throws Exception {
        SdkTestSupport.resetSdk();
        SdkTestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray entries = new JSONArray();
        // Fifty entries go into a single save, which by the test name is enough to fill one batch.
        for (int i = 0; i < 50; i++) {
            entries.put(new JSONObject().put("index", i));
        }

        LogUploader.getInstance(activity).save("PUT", "https://rtb.adserver.example/sdk/v3/log", entries.toString());

        // Called with the request-line prefix of the PUT to the log path. The row count is read
        // right after this returns and must already be zero.
        SdkTestSupport.request("PUT /sdk/v3/log ");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("AdToAppLog").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "log"));
    }
}
