/*
 * Stores analytics events as JSON text rows in one SQLite table and returns them oldest first. A
 * caller inserts events one at a time, reads a batch with getEvents, then passes that batch's
 * lastId to deleteEvents to remove every row up to and including it. Every public operation is
 * synchronized on the single shared instance and calls close() when it finishes, so each call
 * opens the database again.
 */
package com.fenravio.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.fenravio.analytics.AnalyticsLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.Util;

public final class EventDatabase extends SQLiteOpenHelper {

    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    private static EventDatabase instance = null;
    private static final String TAG = EventDatabase.class.getSimpleName();
    private static final AnalyticsLogger logger = AnalyticsLogger.getLogger();

    private EventDatabase(Context context) {
        // Schema version 1; the table itself is created by onCreate the first time the database is
        // opened.
        super(context, "fenravio_analytics", null, 1);
    }

    @NonNull
    public static synchronized EventDatabase getInstance(@NonNull Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not held by the static instance.
            instance = new EventDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so a new row gets an id above the
        // current largest one; getEvents ordering and the inclusive delete in deleteEvents depend
        // on this.
        String createEventSql =
            "CREATE TABLE IF NOT EXISTS event (" +
                "_id INTEGER NOT NULL PRIMARY KEY," +
                "serialized_event TEXT NOT NULL," +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "tracker_version TEXT NOT NULL)";

        db.execSQL(createEventSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    @WorkerThread
    synchronized public long insertEvent(@NonNull JSONObject event) {
        // Stays -1 if insert throws; SQLiteDatabase.insert also returns -1 on failure, so callers
        // only need to check for one value.
        long inserted = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("serialized_event", Util.toJsonString(event));
            cv.put("tracker_version", 1);
            inserted = getWritableDatabase().insert("event", null, cv);
        } catch (SQLiteException e) {
            logger.w(TAG, "Insertion Failed");
        } finally {
            // Runs on failure too, so the database is never left open between calls.
            close();
        }

        return inserted;
    }

    @WorkerThread
    synchronized public long getEventCount() {
        // A failed query is reported as 0, the same value an empty table gives.
        try {
            return DatabaseUtils.queryNumEntries(getReadableDatabase(), "event");
        } catch (SQLiteException e) {
            logger.e(TAG, "Get the number rows failed", e);
            return 0;
        } finally {
            close();
        }
    }

    @Nullable
    @WorkerThread
    synchronized public EventModel getEvents(long limit) {
        Cursor cursor = null;
        try {
            // A negative limit becomes null, which query treats as no LIMIT clause; limit 50
            // becomes "50", giving at most 50 rows.
            String cappedLimit = limit >= 0 ? String.valueOf(limit) : null;
            SQLiteDatabase database = getReadableDatabase();
            // Stays 0 if no rows come back; rowids start at 1, so passing 0 to deleteEvents
            // removes nothing.
            int lastId = 0;
            JSONArray jsonArray = new JSONArray();

            cursor = database.query("event",
                                    EventContract.EventTable.PROJ_FULL.COLS,
                                    null,
                                    null,
                                    null,
                                    null,
                                    "event._id ASC",
                                    cappedLimit);
            // Rows arrive in ascending id order, so only the last row's id is kept, and it is the
            // largest id in the batch.
            while (cursor.moveToNext()) {
                if (cursor.isLast()) {
                    // Column 0 is event._id in the PROJ_FULL order.
                    lastId = cursor.getInt(0);
                }
                String event = cursor.getString(1);
                // If one row's text is not valid JSON, a JSONException discards the whole batch
                // and the method returns null.
                jsonArray.put(new JSONObject(event));
            }

            JSONObject jsonObject = new JSONObject().put("events", jsonArray);
            return new EventModel(lastId, jsonObject);
        } catch (SQLiteException e) {
            logger.e(TAG, "Error while getting events from database", e);
        } catch (JSONException e) {
            logger.e(TAG, "Error while serializing data to JSON", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        // Reached only after one of the caught exceptions has been logged.
        return null;
    }

    @WorkerThread
    synchronized public int deleteEvents(int maxId) {
        // -1 marks a failed delete, which callers can tell apart from 0 rows matched.
        int eventsDeleted = -1;
        try {
            SQLiteDatabase database = getWritableDatabase();
            // Inclusive bound: with maxId 7, rows 1 through 7 are removed, and rows inserted after
            // the batch was read are kept.
            String whereClause = "_id <= " + maxId;
            eventsDeleted = database.delete("event", whereClause, null);
            logger.d(TAG, "Removed " + eventsDeleted + " events");
        } catch (SQLiteException e) {
            logger.e(TAG, "Error while deleting events", e);
        } finally {
            close();
        }

        return eventsDeleted;
    }
}
