/*
 * Public entry point that turns tracking calls into event JSON and hands it to the shared workers.
 * Each trackX method checks the origin and builds data through override, which copies the caller's
 * attributes and adds reserved user, session and device fields. trackEvent then wraps the data
 * with id, project, collection and time before LogWorker stores it, and storing triggers
 * scheduleUpload, which wakes HttpWorker. The context, secret key and domain used for signing are
 * static and set only by the first Tracker, and every instance shares both worker threads.
 */
package com.fenravio.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;

import com.fenravio.analytics.database.EventDatabase;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {

  @SuppressLint("StaticFieldLeak") // Only ever holds the application context
  static Context context;
  private static final AnalyticsLogger logger = AnalyticsLogger.getLogger();
  public static final String TAG = Tracker.class.getSimpleName();
  private final String domain;
  private final String userId;
  private final String project;
  /**
   * Numbers this tracker's events in order: the first gets session_index 0, the next 1, and so on,
   * even across threads.
   */
  private final AtomicInteger sessionEventCounter = new AtomicInteger(0);
  private final DeviceInfo deviceInfo;
  /**
   * HttpWorker signs every request with this key, whichever tracker created the events.
   */
  static String firstSecretKey = null;
  static String firstDomain = null;
  /**
   * Stays null when the InsertionOrigin class can't be loaded, which turns origin checks off.
   */
  static Method insertionOriginValid = null;

  /**
   * Static, so every tracker feeds the same two threads, which the constructor starts.
   */
  static LogWorker logThread = new LogWorker();
  static HttpWorker httpThread = new HttpWorker();

  String locale;

  private String sessionId;

  static {
    // Debug logging is on only in debug builds.
    logger.setEnableLogging(BuildConfig.DEBUG);
    try {
      //noinspection PMD
      insertionOriginValid = Class.forName("com.fenravio.library.InsertionOrigin").
          getDeclaredMethod("valid", String.class);
    } catch (Exception e) {
      logger.d(TAG, "InsertionOrigin missing");
    }
  }

  /**
   * Create a new tracker.
   *
   * @param context context; only its application context is kept
   * @param domain  community domain name
   * @param userId  user id in the community
   * @param project project, it's ok to pass null and supply in each event
   */
  @UiThread
  public Tracker(@NonNull Context context, @NonNull String domain, @NonNull String userId, @NonNull String secretKey, @Nullable String project) {
    if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(userId)) {
      throw new IllegalArgumentException("domain and userId can not be null or empty");
    }
    // Later trackers keep the first context, key and domain, so a second tracker's secret key is
    // never used for signing.
    if (Tracker.context == null) {
      Tracker.context = context.getApplicationContext();
    }
    if (Tracker.firstSecretKey == null) {
      Tracker.firstSecretKey = secretKey;
    }
    if (Tracker.firstDomain == null) {
      Tracker.firstDomain = domain;
    }
    this.domain = domain;
    this.userId = userId;
    this.project = project;
    sessionId = UUID.randomUUID().toString();

    // Starting only NEW threads lets many trackers share them; calling start twice on a thread
    // throws IllegalThreadStateException.
    if (logThread.getState() == Thread.State.NEW) {
      logThread.start();
    }

    if (httpThread.getState() == Thread.State.NEW) {
      httpThread.start();
    }

    deviceInfo = new DeviceInfo(context);

    setLocale(Locale.getDefault());
  }

  /**
   * Sets the locale of the current tracker
   */
  public void setLocale(@NonNull Locale locale) {
    // For example, Locale.US prints as "en_US" and is stored as "en-us".
    this.locale = locale.toString().toLowerCase().replace("_", "-");
  }

  /**
   * Record a new event.
   *
   * @param collection Name of the event collection.
   * @param data       what is being logged
   * @return tracker
   */
  public Tracker trackEvent(@NonNull String collection, @Nullable Map<String, Object> data) {
    return trackEvent(null, collection, data);
  }


  /**
   * Machinery specific trackEvent method
   *
   * @param projectName project name, to override the project submitted in the constructor
   * @param eventName   event name
   * @param data        event data
   * @return the tracker
   */
  Tracker trackEvent(@Nullable String projectName, @NonNull String eventName, @Nullable Map<String, Object> data) {
    return trackEvent(projectName, eventName, data == null ? null : new JSONObject(data));
  }

  /**
   * Machinery specific trackEvent method
   *
   * @param projectName project name, to override the project submitted in the constructor
   * @param collection  event collection
   * @param data        data for this event
   * @return the tracker
   */
  Tracker trackEvent(@Nullable String projectName, @NonNull String collection, @Nullable JSONObject data) {
    // The per-call project overrides the constructor's, an empty projectName falls back to it, and
    // the call fails only when neither exists.
    if (project == null && TextUtils.isEmpty(projectName)) {
      throw new IllegalArgumentException("To avoid providing the project name with each event you need to init the Tracker with a project");
    }
    if (TextUtils.isEmpty(collection)) {
      throw new IllegalArgumentException("collection can not be null or empty");
    }

    try {
      JSONObject event = new JSONObject().
          put("id", UUID.randomUUID().toString()).
          put("project", TextUtils.isEmpty(projectName) ? project : projectName).
          put("collection", collection).
          put("created_at", new Date()).
          put("data", data);

      if (logger.isLoggable(Log.DEBUG)) {
        logger.d(TAG, "Adding event " + event);
      }
      // Returns as soon as the event is queued, because the database write happens on the log
      // thread.
      logThread.log(event);
    } catch (JSONException e) {
      logger.e(TAG, "Couldn't create event", e);
    }
    return this;
  }

  /**
   * Schedules an upload of events unless one is in flight: right away if a full batch is
   * waiting, otherwise after a delay.
   */
  static void scheduleUpload() {
    // Skipped while an upload runs, as HttpWorker calls this itself after each successful batch.
    // With 150 stored events the upload starts now, with 40 it waits BATCH_AGE_MAX ms, and with 0
    // nothing is scheduled.
    if (!httpThread.isUploading()) {
      long count = EventDatabase.getInstance(Tracker.context).getEventCount();
      if (count >= 100L) {
        httpThread.uploadSoon();
      } else if (count > 0) {
        httpThread.setUploadTimer(Constants.BATCH_AGE_MAX);
      }
    }
  }

  /**
   * Records an initialization event.
   *
   * @param attributes initialization attributes
   */
  public void trackInitialization(@Nullable Map<String, Object> attributes) {
    trackEvent("initializations", override(attributes));
  }

  /**
   * Records an insertion event.
   *
   * @param itemId item inserted
   * @param origin where the item came from
   */
  public void trackInsertion(int itemId, String origin, @Nullable Map<String, Object> attributes) {
    // Checking before override means a rejected origin doesn't use up a session_index.
    validateOrigin(origin);
    Map<String, Object> data = override(attributes);
    putOrThrow(data, "item_id", itemId);
    // A plain put, as the caller may already give the same origin among the attributes.
    data.put("origin", origin);
    trackEvent("insertions", data);
  }


  /**
   * Records a pack add event.
   *
   * @param packId pack added
   * @param origin where the pack came from
   */
  public void trackPackAdd(int packId, String origin, @Nullable Map<String, Object> attributes) {
    validateOrigin(origin);
    Map<String, Object> data = override(attributes);
    putOrThrow(data, "pack_id", packId);
    data.put("origin", origin);
    trackEvent("pack_adds", data);
  }

  /**
   * Records a pack remove event.
   *
   * @param packId pack removed
   * @param origin where the pack came from
   */
  public void trackPackRemove(int packId, String origin, @Nullable Map<String, Object> attributes) {
    validateOrigin(origin);
    Map<String, Object> data = override(attributes);
    putOrThrow(data, "pack_id", packId);
    data.put("origin", origin);
    trackEvent("pack_removes", data);
  }

  /**
   * Records a pack view event.
   *
   * @param packId pack viewed
   * @param origin where the pack came from
   */
  public void trackPackView(int packId, String origin, @Nullable Map<String, Object> attributes) {
    validateOrigin(origin);
    Map<String, Object> data = override(attributes);
    putOrThrow(data, "pack_id", packId);
    data.put("origin", origin);
    trackEvent("pack_views", data);
  }

  /**
   * Collects required and device information
   *
   * @param attributes event data
   * @return the data augmented with required and device information
   */
  @NonNull
  private Map<String, Object> override(Map<String, Object> attributes) {
    Map<String, Object> data;
    if (attributes == null) {
      data = new HashMap<>();
    } else {
      // Copies the map so the added fields never change the caller's map.
      data = new HashMap<>(attributes);
    }
    putOrThrow(data, "community_hostname", domain);
    putOrThrow(data, "user_remote_id", userId);
    putOrThrow(data, "session_id", sessionId);
    putOrThrow(data, "session_index", sessionEventCounter.getAndIncrement());
    putOrThrow(data, "user_locale", locale);

    return deviceInfo.override(data);
  }

  public static void putOrThrow(Map<String, Object> map, String key, Object value) {
    // map.put returns the previous value, so a caller key that already held a non-null value is
    // rejected; a key mapped to null passes and is overwritten.
    if (map.put(key, value) != null) {
      throw new IllegalArgumentException("The key " + key + " is reserved");
    }
  }

  private void validateOrigin(String origin) throws IllegalArgumentException {
    if (insertionOriginValid != null) {
      try {
        // InsertionOrigin.valid is invoked as a static method with the origin, and true accepts
        // it.
        if ((boolean) insertionOriginValid.invoke(null, origin)) {
          return;
        }
      } catch (Exception e) {
        // When the reflective call itself fails, the origin is accepted after logging, so tracking
        // goes on.
        logger.d(TAG, "Can't validate", e);
        return;
      }
      // Reached only when valid returned false.
      throw new IllegalArgumentException("Incorrect origin value; use InsertionOrigin.forPack() or InsertionOrigin.Name.XXXX.name()");
    }
  }
}
