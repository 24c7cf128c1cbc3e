/*
 * Base for the handler threads: each subclass supplies a Handler, which is built once on its
 * looper the first time waitForInitialization runs.
 */
package com.fenravio.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public abstract class WorkerThread extends HandlerThread {
  protected Handler handler;

  public WorkerThread(String name) {
    super(name);
  }

  protected abstract Handler createHandler(Looper looper);

  protected synchronized void waitForInitialization() {
    if (handler == null) {
      handler = createHandler(getLooper());
    }
  }
}
