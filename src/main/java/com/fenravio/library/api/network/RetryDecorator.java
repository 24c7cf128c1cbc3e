/*
 * Wraps another ApiRequestPerformer and intercepts its callback: successes are passed straight to
 * the caller, while unsuccessful responses and failures are retried after a random delay until the
 * attempt limit, and only then reported. Each retry is posted to a main-looper Handler as a
 * RetryMessage, which calls makeRequest again on the same decorator, with MEDIUM priority raised
 * to HIGH. The per-instance requestsCount counts attempts in the current sequence and is reset to
 * 0 once an outcome reaches the caller. The handler and the random generator are static, shared by
 * every instance.
 */
package com.fenravio.library.api.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.network.priority.Priority;

import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Decorator for API requests that provides the possibility to retry a request which failed earlier
 * for some reason.
 * The retry happens after waiting for a random interval whose upper bound grows with the number
 * of requests made so far, so that the failed API requests remain somewhat "spread" over time.
 */
class RetryDecorator<ApiT> implements ApiRequestPerformer<ApiT> {

  private static final Random random = new Random();
  /**
   * Bound to the main looper, so each retry starts on the main thread whichever thread reported
   * the failure.
   */
  private static final Handler handler = new RetryHandler();

  /**
   * Counts the first attempt too: with 3, a request failing every time is tried at count 1, 2 and
   * 3, and the failure at count 3 is delivered.
   */
  private final int maxRequestsCount;
  private int requestsCount;
  private final ApiRequestPerformer<ApiT> performer;

  RetryDecorator(int maxRequestsCount, ApiRequestPerformer<ApiT> performer) {
    this.maxRequestsCount = maxRequestsCount;
    this.requestsCount = 0;
    this.performer = performer;
  }

  @Override public void makeRequest(final Priority priority, final Callback<ApiT> callback) {
    // With a null performer nothing happens and the callback is never invoked.
    if (performer != null) {
      requestsCount++;

      if (FenravioLog.isVerbose()) {
        FenravioLog.d("Making request count=" + requestsCount);
      }
      performer.makeRequest(priority, new Callback<ApiT>() {
        @Override public void onResponse(Call<ApiT> call, Response<ApiT> response) {
          // retry() is evaluated only for unsuccessful responses; when it schedules a retry, the
          // caller's callback is held back until a later attempt finishes.
          if (response.isSuccessful() || !retry(Network.errorMessage(response))) {
            requestsCount = 0;
            callback.onResponse(call, response);
          }
        }

        @Override public void onFailure(Call<ApiT> call, Throwable t) {
          if (!retry(t.getMessage())) {
            // Reset as for a response, so a later request is retried again.
            requestsCount = 0;
            callback.onFailure(call, t);
          }
        }

        private boolean retry(String failureMessage) {
          boolean retry = false;

          String tip = String.format(Locale.US, "Request failed. count=%d, message=%s",
              requestsCount, failureMessage);

          // requestsCount already includes the attempt that just failed.
          if (requestsCount >= maxRequestsCount) {
            FenravioLog.w(tip + ", aborting");
          } else {
            long delay = retryDelay();

            FenravioLog.i(tip + ", retrying in " + delay + "ms");
            // The original caller callback is passed on, so each retry wraps it once rather than
            // nesting wrappers.
            RetryMessage<ApiT> message = new RetryMessage<>(RetryDecorator.this,
                nextPriority(priority), callback);
            handler.sendMessageDelayed(handler.obtainMessage(0, message), delay);

            retry = true;
          }

          return retry;
        }
      });
    }
  }

  private long retryDelay() {
    // Random in whole 100 ms steps below 100 * 2^count: after attempt 1 the delay is 0 or 100 ms,
    // after attempt 3 anywhere from 0 to 700 ms.
    return 100L * random.nextInt(1 << requestsCount);
  }

  private Priority nextPriority(Priority currentPriority) {
    // Only MEDIUM is raised, so a retried MEDIUM request runs as HIGH on every later retry while
    // other priorities stay unchanged.
    return currentPriority == Priority.MEDIUM ? Priority.HIGH : currentPriority;
  }

  private static class RetryHandler extends Handler {
    RetryHandler() {
      super(Looper.getMainLooper());
    }

    @Override public void handleMessage(Message msg) {
      // Messages not built by this class are only logged.
      if (msg.obj instanceof RetryMessage<?>) {
        ((RetryMessage) msg.obj).doRetry();
      } else {
        FenravioLog.w("Unknown message type: " + msg);
      }
    }
  }

  private final static class RetryMessage<ApiT> {
    private final RetryDecorator<ApiT> decorator;
    private final Priority priority;
    private final Callback<ApiT> callback;

    private RetryMessage(RetryDecorator<ApiT> decorator, Priority priority,
        Callback<ApiT> callback) {
      this.decorator = decorator;
      this.priority = priority;
      this.callback = callback;
    }

    void doRetry() {
      // Re-entering makeRequest increments requestsCount, so the delay bound and the attempt limit
      // keep growing across retries.
      decorator.makeRequest(priority, callback);
    }
  }
}
