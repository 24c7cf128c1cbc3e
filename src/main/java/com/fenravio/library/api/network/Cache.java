package com.fenravio.library.api.network;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.fenravio.library.Fenravio;
import com.fenravio.library.FenravioLog;
import com.fenravio.library.internal.Clock;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.internal.Util;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.http.HttpDate;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Simple network cache
 */
public class Cache {

    /**
     * Each entry holds three values: 0 is the JSON body, 1 is the server date in HTTP date format,
     * and 2 is the elapsedRealtime millis of the last client fetch.
     */
    private final DiskLruCache lruCache;
    private final Gson gson = new Gson();

    public Cache(File directory) {
        // Three values per entry, and about 1 MiB in total before older entries are evicted.
        this.lruCache = DiskLruCache.create(FileSystem.SYSTEM, directory, 1, 3, 1024 * 1024);
    }

    /**
     * Retrieves an object from this cache
     *
     * @param key resource cache key.
     * @param type object type to parse to.
     * @param <T> type for the object.
     * @return the object parsed if any.
     */
    public <T> T get(String key, Class<T> type) {
        String json = readCacheValue(key, 0);
        // An empty stored value reads as missing, the same as no entry.
        if (json == null) {
            return null;
        } else {
            return gson.fromJson(json, type);
        }
    }

    /**
     * Reads the raw string from the cache
     *
     * @param key resource cache key.
     * @return the raw object if any.
     */
    public String getRaw(String key) {
        return readCacheValue(key, 0);
    }

    /**
     * Reads the server date stored for a cache entry.
     *
     * @param key resource cache key.
     * @return the stored server date, or null if none.
     */
    public Date serverDate(String key) {
        String date = readCacheValue(key, 1);
        return date == null ? null : HttpDate.parse(date);
    }

    /**
     * Informs if a cache value is recent up to the last minute.
     * <p>
     * Recent is based on the device uptime clock.
     *
     * @param key resource cache key.
     * @return a boolean stating if cache is recent us up to a minute ago.
     */
    public boolean clientFetchIsRecent(String key) {
        String time = readCacheValue(key, 2);
        boolean isRecent = false;

        if (time != null) {
            final long value = Long.valueOf(time);
            // The clock is always ascending since the boot time of the device, so it is safe
            // for comparisons
            final long now = Clock.INSTANCE.elapsedRealtime();
            // elapsedRealtime restarts at boot, so a stored time ahead of now counts as not
            // recent. For example, stored 100000 and now 130000 is 30 s, which is recent.
            isRecent = value < now && (now - value) < DateUtils.MINUTE_IN_MILLIS;
        }

        return isRecent;
    }

    /**
     * I/O errors are logged and reported as null, so callers cannot tell them apart from a miss.
     */
    private String readCacheValue(String key, int type) {
        String json = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = lruCache.get(actualKey(key));
            if (snapshot == null) {
                return null;
            }

            final Source source = snapshot.getSource(type);
            BufferedSource bufferedSource = Okio.buffer(source);
            final String value = bufferedSource.readUtf8();

            if (!TextUtils.isEmpty(value)) {
                json = value;
            }
        } catch (IOException e) {
            FenravioLog.w("Failed to read cache for " + key, e);
        } finally {
            // Closing the snapshot releases the entry for later reads and edits.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return json;
    }

    /**
     * Saves an object into this cache
     */
    public void save(String key, Object value) {
        save(key, value, null, null);
    }

    /**
     * Saves an object into this cache, writing the value only if it is different to the raw
     * string passed
     *
     * @param key resource cache key.
     * @param value object to save
     * @param headers the HTTP response headers to associate with this entry
     * @param raw the previously cached raw value
     * @return true if the value was equal to the raw string and the entry was committed, false
     * in other case.
     */
    public boolean save(String key, Object value, Headers headers, String raw) {
        // Change detection compares serialized JSON strings, not the objects.
        final String rawValue = gson.toJson(value);
        boolean unchanged = false;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(rawValue)) {
            try {
                final DiskLruCache.Editor editor = lruCache.edit(actualKey(key));
                // edit returns null while another editor is open on the same key, and the save is
                // then reported as false.
                if (editor == null) {
                    FenravioLog.w("Another edit is in progress");
                    return false;
                }
                try {
                    final boolean sameValue = rawValue.equals(raw);
                    // An unchanged body is not rewritten, but the entry is still committed so the
                    // date values can be refreshed.
                    if (!sameValue) {
                        writeString(editor, 0, rawValue);
                    }
                    final Date date = bestServerDate(headers);
                    if (date != null) {
                        writeString(editor, 1, HttpDate.format(date));
                        // The server date and fetch time are only written when the headers give a
                        // date.
                        writeString(editor, 2, String.valueOf(Clock.INSTANCE.elapsedRealtime()));
                    } else {
                        // A new entry must have all three values, so with no date both are written
                        // empty, which reads as missing. A stored entry keeps its own.
                        final Source stored = editor.newSource(1);
                        if (stored == null) {
                            writeString(editor, 1, "");
                            writeString(editor, 2, "");
                        } else {
                            stored.close();
                        }
                    }
                    editor.commit();
                    // The result is true only when the commit succeeded and the body matched raw.
                    unchanged = sameValue;
                } catch (IllegalStateException e) {
                    FenravioLog.e("Failed to write cache for " + key, e);
                } finally {
                    // This does nothing after a successful commit. On any failure it aborts the
                    // edit so the key is not left locked.
                    editor.abortUnlessCommitted();
                }
            } catch (IOException e) {
                FenravioLog.w("Failed to write cache for " + key, e);
            }
        }
        return unchanged;
    }

    private Date bestServerDate(Headers headers) {
        Date date;
        // Last-Modified, which describes the resource, is preferred over Date, which describes the
        // response.
        if (headers == null) {
            date = null;
        } else {
            // Resource relevant headers
            date = headers.getDate("Last-Modified");
            if (date == null) {
                // Request relevant headers
                date = headers.getDate("Date");
            }
        }
        return date;
    }

    private void writeString(DiskLruCache.Editor editor, int i, String value) throws IOException {
        final Sink sink = editor.newSink(i);
        final BufferedSink bufferedSink = Okio.buffer(sink);
        // Closing the sink flushes the value into the editor.
        bufferedSink.writeUtf8(value).close();
    }

    private String actualKey(String key) {
        // Keys are scoped by domain and user id, so entries are not shared across them. The MD5
        // hex form keeps every key a fixed 32 lowercase hex characters.
        return Util.md5Hex(Fenravio.get().getDomain() + ":" + Fenravio.get().getUserId() + ":" + key);
    }
}
