/*
 * Checks for a network and waits for one. connected reports the state of the active network, and
 * waitForNetwork registers this receiver for connectivity broadcasts. On the first broadcast that
 * shows a connection, onReceive runs the callback given at construction and then unregisters.
 */
package com.fenravio.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkManager extends BroadcastReceiver {
  public static final String TAG = NetworkManager.class.getSimpleName();
  private static final AnalyticsLogger logger = AnalyticsLogger.getLogger();
  private final Runnable onConnected;

  public NetworkManager(Runnable onConnected) {
    this.onConnected = onConnected;
  }

  @SuppressWarnings("PMD")
  public static boolean connected() {
    // Starts true, so that when the network state permission is missing the upload is still
    // attempted instead of waiting for a broadcast.
    boolean connected = true;
    // It should be safe to ignore if the application is deliberately not declaring android.permission.ACCESS_NETWORK_STATE
    try {
      ConnectivityManager cm = (ConnectivityManager) Tracker.context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = cm.getActiveNetworkInfo();

      // A null active network means there is no connection at all.
      if (networkInfo == null || !networkInfo.isConnected()) {
        connected = false;
      }
    } catch (SecurityException e) {
      logger.e(TAG, "Safe to ignore if the application is deliberately not declaring android.permission.ACCESS_NETWORK_STATE", e);
    }
    return connected;
  }

  public void waitForNetwork() {
    if (connected()) {
      logger.e(TAG, "Already connected, should not be called");
    } else {
      try {
        // Registers on the application context held by Tracker, so the receiver isn't tied to any
        // single activity.
        Tracker.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      } catch (SecurityException e) {
        logger.e(TAG, "Safe to ignore if the application is deliberately not declaring android.permission.ACCESS_NETWORK_STATE", e);
      }
    }
  }

  private void stopWaiting() {
    try {
      Tracker.context.unregisterReceiver(this);
    } catch (SecurityException e) {
      logger.e(TAG, "Safe to ignore if the application is deliberately not declaring android.permission.ACCESS_NETWORK_STATE", e);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    logger.d(TAG, "Received " + intent);

    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
    if (networkInfo != null && networkInfo.isConnected()) {
      // connected!
      onConnected.run();
      stopWaiting();
    }
  }
}
