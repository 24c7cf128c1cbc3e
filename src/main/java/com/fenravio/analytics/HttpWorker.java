/*
 * Uploads stored events in batches on its own handler thread. Message 0 drives every upload:
 * uploadSoon posts it at once, setUploadTimer posts it after a delay, and the network callback
 * calls uploadSoon once connectivity returns. Each run reads a batch from EventDatabase, gzips and
 * signs it in uploadNow, deletes the batch only after the server accepts it, then asks
 * Tracker.scheduleUpload for the next round. Failures retry with doubling delays and, after three,
 * wait for a network change. The url and uploadAttempts fields change only on the handler thread,
 * while other threads read uploading through isUploading.
 */
package com.fenravio.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;

import com.fenravio.analytics.database.EventDatabase;
import com.fenravio.analytics.database.EventModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles uploading events
 */
public class HttpWorker extends WorkerThread {

  private static final String TAG = HttpWorker.class.getSimpleName();

  private static final AnalyticsLogger logger = AnalyticsLogger.getLogger();

  /**
   * Not final because a permanent redirect in uploadNow replaces it, so later attempts post to the
   * new location.
   */
  URL url;

  /**
   * Counts consecutive failed uploads, sets the retry delay of 2^uploadAttempts seconds, and goes
   * back to zero after a success.
   */
  private int uploadAttempts = 0;

  private boolean uploading;

  private final NetworkManager network;

  private final boolean gzip = true;

  HttpWorker() {
    super("httpThread");
    // Runs when a connectivity broadcast reports a connection, after waitForNetwork has registered
    // the receiver.
    network = new NetworkManager(new Runnable() {
      @Override
      public void run() {
        uploadSoon();
      }
    });
    try {
      // The "fenravio.events.url" setting replaces the default host, e.g. with a local server.
      url = new URL(System.getProperty("fenravio.events.url", "https://events.example/v2/batches"));
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  protected Handler createHandler(Looper looper) {
    return new Handler(looper) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            // Upload us some events!
            uploading = true;
            // Dropping pending copies of message 0 keeps a queued timer from starting a second
            // upload right after this one.
            removeMessages(0);

            // The limit of 100 matches the full-batch threshold in Tracker.scheduleUpload.
            EventModel eventModel = EventDatabase.getInstance(Tracker.context).getEvents(100L);
            if (logger.isLoggable(Log.DEBUG)) {
              logger.d(TAG, "Preparing to upload " + eventModel);
            }
            if (null == eventModel) {
              uploading = false;
              break;
            }

            JSONObject events = eventModel.events();
            if (events.length() == 0) {
              uploading = false;
              break;
            }

            // Without a network the batch stays in the database, and the receiver calls uploadSoon
            // once a connection appears.
            if (!NetworkManager.connected()) {
              logger.d(TAG, "No network, scheduling with broadcast");
              network.waitForNetwork();
              uploading = false;
              break;
            }

            try {
              uploadNow(events);
              uploadAttempts = 0;
              // Events are deleted only after uploadNow returns, so a failed upload leaves the
              // batch in place to be sent again.
              EventDatabase.getInstance(Tracker.context).deleteEvents(eventModel.lastId());
              // Cleared before scheduling because Tracker.scheduleUpload does nothing while
              // isUploading is true.
              uploading = false;
              // recursively keep uploading until we run out!
              Tracker.scheduleUpload();
            } catch (IOException e) {
              logger.d(TAG, "Upload failed, rescheduling", e);
              removeMessages(0);
              // Delays run 1 s, 2 s and 4 s for attempts 0, 1 and 2; after the fourth consecutive
              // failure the connectivity receiver takes over retrying.
              if (uploadAttempts >= 3) {
                network.waitForNetwork();
              } else {
                // Schedule the batch to be sent again after a power of 2 seconds
                setUploadTimer((int) (DateUtils.SECOND_IN_MILLIS * Math.pow(2, uploadAttempts++)));
              }
            } catch (JSONException e) {
              logger.e(TAG, "Couldn't serialize json", e);
            } finally {
              uploading = false;
            }
        }
      }
    };
  }

  /**
   * Do the Upload
   */
  @android.support.annotation.WorkerThread
  private void uploadNow(JSONObject events) throws IOException, JSONException {
    String payload = events.toString();
    logger.d(TAG, "Server request to " + url);

    byte[] buf = new byte[8192];
    byte[] rawPayload = payload.getBytes();
    OutputStream out = null;
    InputStream in = null;
    ByteArrayOutputStream gzipped = null;

    // The JSON is compressed in memory first so that Content-Length can be set to the exact
    // compressed size before connecting.
    if (gzip) {
      gzipped = new ByteArrayOutputStream();
      try {
        out = new GZIPOutputStream(gzipped);
        in = new ByteArrayInputStream(rawPayload);
        int l;
        while ((l = in.read(buf)) != -1) {
          out.write(buf, 0, l);
        }
      } finally {
        closeSilently(out);
        closeSilently(in);
      }
    }

    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

    conn.setRequestMethod("POST");
    conn.addRequestProperty("Content-Type", "application/json");
    if (gzipped != null) {
      conn.setRequestProperty("Content-Encoding", "gzip");
    }
    conn.setRequestProperty("Content-Length", "" + (gzipped != null ? gzipped.size() : rawPayload.length));

    String timestamp = "" + (System.currentTimeMillis() / 1000);
    // The signature is the hex MD5 of the uncompressed payload, then the timestamp in whole
    // seconds, then the first tracker's secret key, in that order; a clock of 12345678 ms gives
    // the timestamp "12345".
    String md5 = md5(rawPayload, timestamp.getBytes(), Tracker.firstSecretKey.getBytes());
    conn.setRequestProperty("x-flg-hostname", Tracker.firstDomain);
    conn.setRequestProperty("x-flg-timestamp", timestamp);
    conn.setRequestProperty("x-flg-signature", md5);

    // Redirects are not followed automatically, so a 301 reaches the switch below and can update
    // url.
    conn.setInstanceFollowRedirects(false);
    conn.setDoOutput(true);
    conn.connect();

    try {
      out = conn.getOutputStream();
      in = new ByteArrayInputStream(gzipped != null ? gzipped.toByteArray() : rawPayload);
      int l;
      while ((l = in.read(buf)) != -1) {
        out.write(buf, 0, l);
      }
    } finally {
      closeSilently(out);
      closeSilently(in);
    }

    int responseCode = conn.getResponseCode();

    logger.d(TAG, "Server response: " + responseCode);
    switch (responseCode) {
      // The new location is stored and the attempt fails with an IOException, so the retry path in
      // handleMessage resends the batch there.
      case HttpURLConnection.HTTP_MOVED_PERM:
        // We got redirected
        url = new URL(conn.getHeaderField("Location"));
        conn.disconnect();
        // follow redirects to the same path... this is hackish
        throw new IOException("HTTP redirect to " + url);
      case HttpURLConnection.HTTP_OK:
        // Read the POST response
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
          String response = br.readLine();
          JSONObject body = new JSONObject(response);
          // A 200 alone is not enough: the first line of the body must be JSON whose status field
          // is also 200.
          if (body.getInt("status") != HttpURLConnection.HTTP_OK) {
            throw new IOException("Response doesn't match: " + response);
          }
        } catch (Exception e) {
          // Other exceptions, such as a JSON parse failure, are wrapped so the caller treats them
          // as a failed upload and retries.
          if (e instanceof IOException) {
            throw e;
          } else {
            throw new IOException("Couldn't parse response", e);
          }
        }
        break;
      default:
        String message = conn.getResponseMessage();
        conn.disconnect();
        throw new IOException("Upload failed: " + responseCode + " - " + message);
    }
  }

  /**
   * Close errors are swallowed so they don't replace an exception already thrown from the try
   * block they clean up.
   */
  private void closeSilently(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Upload events soon
   */
  void uploadSoon() {
    waitForInitialization();
    // Sends message 0 at once, with no delay.
    handler.sendEmptyMessage(0);
  }

  /**
   * Upload events in a bit
   */
  void setUploadTimer(int millis) {
    waitForInitialization();
    // A pending message keeps its own deadline: another call while one is queued neither adds a
    // second message nor pushes the first back.
    if (!handler.hasMessages(0)) {
      logger.d(TAG, "Scheduling upload delayed " + millis + "ms");
      handler.sendEmptyMessageDelayed(0, millis);
    }
  }

  /**
   * @return whether there is an in flight upload
   */
  boolean isUploading() {
    return uploading;
  }

  /**
   * Hex-encoded MD5 of the given fragments, digested in order.
   *
   * @return the md5 of the data or null if it can't be generated
   */
  private static String md5(byte[]... data) {
    String result = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      for (byte[] d : data) {
        digest.update(d);
      }
      byte[] hash = digest.digest();
      StringBuilder builder = new StringBuilder();
      for (byte b : hash) {
        // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a leading zero: byte
        // 0x0A becomes "10a", then "0a".
        builder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
      }
      result = builder.toString();
    } catch (NoSuchAlgorithmException e) {
      logger.e(TAG, "Can't hash", e);
    }
    return result;
  }
}
