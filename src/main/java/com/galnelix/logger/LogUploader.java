/*
 * Keeps SDK log payloads in a local SQLite table and uploads them in batches. save inserts a row
 * on a background task and then calls tryResendRequest, which merges the stored JSON arrays,
 * deletes the merged rows and passes the combined array to upload. A failed upload stores its
 * content again without starting another batch. One process-wide instance owns the database
 * handle, and isRetryInProgress keeps batch reads and uploads from overlapping, so at most one
 * batch is read or in flight at a time.
 */
package com.galnelix.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;

import com.galnelix.requests.AsyncHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * PROTECTED - Class to provide sending, saving SDK logs.
 */
public final class LogUploader {

    /**
     * Batch threshold counted in merged JSON entries, not rows. With fewer than 50 entries stored,
     * nothing is sent and the rows stay in place; it also limits how many rows one query reads.
     */
    private static final int LIMIT_TO_SEND = 50;

    /**
     * Created by the first getInstance call, which supplies the Context; later calls get the same
     * object and their Context is not used.
     */
    private static LogUploader uploader;

    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private Context context;
    /**
     * Set when a batch read starts. Cleared when there is nothing to send, or when the upload's
     * success or error callback fires.
     */
    private boolean isRetryInProgress;

    /**
     * Perform SDK logs upload, provide saving for unsuccessful send requests.
     * Saved logs are sent once at least 50 entries have accumulated.
     *
     * @param context Additional environment information. E.g. Application information,
     *                Access to local file data.
     */
    protected static LogUploader getInstance(Context context) {
        if (uploader == null) {
            uploader = new LogUploader(context);
        }
        return uploader;
    }

    protected LogUploader(Context context) {
        this.context = context;
        this.dbHelper = new DBHelper(this.context);
        // Opened once on the calling thread. Every background insert, query and delete uses this
        // handle.
        this.db = dbHelper.getWritableDatabase();
    }

    protected void save(final String method, final String url, final String content) {
        AdsATALog.d("AdToAppSDK Log was added to queue");
        // send is true, so the batch check runs only after the insert has finished, on the task's
        // post-execute callback.
        this.saveRequest(method, url, content, true);
    }

    // PRIVATE

    private void upload(final String method, final String url, final String content) {
        // Both callbacks clear the in-progress flag so the next save can start a batch.
        AsyncHttpRequest.executeRequest("PUT", url, content, new AsyncHttpRequest.ResponseHandler() {
            @Override
            public void onSuccess(int code, String response) {
                isRetryInProgress = false;
                AdsATALog.d("AdToAppSDK Log was sent: " + code);
            }

            @Override
            public void onError(int code, String error, String response) {
                isRetryInProgress = false;
                AdsATALog.d(String.format("AdToAppSDK Log send error: %s %s", code, error));
                // The merged content goes back as one new row with a new id, so it is picked up
                // again by a later batch. send is false, so this failure does not start another
                // attempt right away.
                saveRequest(method, url, content, false);
            }
        });
    }

    private void tryResendRequest() {
        // A batch already being read or uploaded makes this call a no-op. Its entries wait for the
        // next save.
        if (isRetryInProgress) return;
        isRetryInProgress = true;
        // Filled by the worker thread and read by the post-execute callback. Left empty means
        // nothing to upload.
        final Map<String, String> request = new HashMap<String, String>();
        synchronized (db) {
            doInBackground(new Runnable() {
                @Override
                public void run() {
                    String method = null, url = null;

                    final JSONArray jsonArr = new JSONArray();
                    final List<String> ids = new ArrayList<String>();

                    final Cursor cur = db.query(DBHelper.TABLE_LOG,
                            null, null, null, null, null, null, String.valueOf(LIMIT_TO_SEND));

                    // Each row holds a JSON array, and the entries from all rows are merged. Each
                    // merged row's id is collected for deletion, and reading stops at the row that
                    // brings the total to the limit. For example, rows of 20, 20 and 15 entries
                    // merge to 55, and all three ids are collected.
                    while (cur.moveToNext()) {
                        // Method and URL come from the first row read, and the whole merged batch
                        // is sent with them.
                        if (method == null) method = cur.getString(cur.getColumnIndex(DBHelper.FIELD_METHOD));
                        if (url == null) url = cur.getString(cur.getColumnIndex(DBHelper.FIELD_URL));
                        try {
                            final JSONArray json = new JSONArray(cur.getString(cur.getColumnIndex(DBHelper.FIELD_CONTENT)));
                            for (int i = 0; i < json.length(); i++) {
                                jsonArr.put(json.get(i));
                            }
                            ids.add(cur.getString(cur.getColumnIndex(DBHelper.FIELD_ID)));
                            if (jsonArr.length() >= LIMIT_TO_SEND) {
                                break;
                            }
                        } catch (final JSONException e) {
                            // A row whose content is not a JSON array is skipped. Its id is not
                            // collected, so it is not deleted.
                            AdsATALog.e("AdToAppSDK Log: " + e.getMessage(), e);
                        }
                    }
                    cur.close();

                    // Below the threshold the map stays empty, so the callback only clears the
                    // in-progress flag.
                    if (jsonArr.length() < LIMIT_TO_SEND) {
                        return;
                    } else if (jsonArr.length() > 0) {
                        for (final String id : ids) {
                            // Rows are deleted before the upload starts. If the upload fails, its
                            // content survives only through the re-save in onError.
                            db.delete(DBHelper.TABLE_LOG, DBHelper.FIELD_ID+"=?", new String[] { id });
                        }
                        request.put(DBHelper.FIELD_METHOD, method);
                        request.put(DBHelper.FIELD_URL, url);
                        request.put(DBHelper.FIELD_CONTENT, jsonArr.toString());
                    }
                }

            }, new Runnable() {

                @Override
                public void run() {
                    // A non-empty map means a full batch was merged and its rows were deleted.
                    if (request.size() > 0) {
                        upload(request.get(DBHelper.FIELD_METHOD), request.get(DBHelper.FIELD_URL), request.get(DBHelper.FIELD_CONTENT));
                    } else {
                        isRetryInProgress = false;
                    }
                }
            });
        }
    }

    /**
     * Inserts on a worker thread. The optional batch check runs afterwards on the post-execute
     * callback, so it sees the new row.
     */
    private void saveRequest(final String method, final String url, final String content, final boolean send) {
        synchronized (db) {
            doInBackground(new Runnable() {
                public void run() {
                    final ContentValues cv = new ContentValues();
                    cv.put(DBHelper.FIELD_METHOD, method);
                    cv.put(DBHelper.FIELD_URL, url);
                    cv.put(DBHelper.FIELD_CONTENT, content);
                    db.insert(DBHelper.TABLE_LOG, null, cv);
                }

            }, new Runnable() {

                @Override
                public void run() {
                    if (send) tryResendRequest();
                }
            });
        }
    }

    /**
     * action runs on an AsyncTask worker thread. callbackAction, which may be null, runs in
     * onPostExecute after action has returned.
     */
    private void doInBackground(final Runnable action, final Runnable callbackAction) {
        final AsyncTask task = new AsyncTask<Object,Object,Object>() {

            @Override
            protected Object doInBackground(Object[] params) {
                action.run();
                return null;
            }

            protected void onPostExecute(Object object) {
                if (callbackAction != null) {
                    callbackAction.run();
                }
            };

        };
        // From API 11 the thread-pool executor is chosen explicitly, so separate tasks may run
        // concurrently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    // DBHELPER

    class DBHelper extends SQLiteOpenHelper {

        static final int DB_VERSION = 1;

        static final String TABLE_LOG = "log",
                FIELD_ID = "id",
                FIELD_METHOD = "method",
                FIELD_URL = "url",
                FIELD_CONTENT = "content";

        public DBHelper(Context context) {
            super(context, "AdToAppLog", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The autoincrement id gives each saved request a unique key, which the batch read
            // uses to delete exactly the rows it merged.
            db.execSQL("create table " + TABLE_LOG + " ("
                    + FIELD_ID + " integer primary key autoincrement,"
                    + FIELD_METHOD + " text,"
                    + FIELD_URL + " text,"
                    + FIELD_CONTENT + " text"
                    + ");");
        }

        /**
         * Schema version 1 has no upgrade steps.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    }

}
