/*
 * Takes event storage off the caller's thread: log posts the event as message 0, and the handler
 * thread inserts it into EventDatabase, then calls Tracker.scheduleUpload so an upload gets
 * scheduled.
 */
package com.fenravio.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenravio.analytics.database.EventDatabase;

import org.json.JSONObject;

public class LogWorker extends WorkerThread {

  private static final AnalyticsLogger logger = AnalyticsLogger.getLogger();

  public static final String TAG = LogWorker.class.getSimpleName();

  LogWorker() {
    super("logThread");
  }

  @Override
  protected Handler createHandler(Looper looper) {
    return new Handler(looper) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0: {
            logger.d(TAG, "Inserting into db");
            EventDatabase.getInstance(Tracker.context).insertEvent((JSONObject) msg.obj);
            Tracker.scheduleUpload();
            break;
          }
        }
      }
    };
  }

  public void log(JSONObject event) {
    // Builds the handler on first use; posting to one handler keeps events in call order.
    waitForInitialization();
    handler.sendMessage(handler.obtainMessage(0, event));
  }
}
