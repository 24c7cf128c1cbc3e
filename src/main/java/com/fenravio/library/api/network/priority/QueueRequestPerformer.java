/*
 * Adapts one Retrofit call to ApiRequestPerformer by handing it to an ApiQueue with the requested
 * priority, so repeated makeRequest calls, such as retries, reuse the same request.
 */
package com.fenravio.library.api.network.priority;

import android.support.annotation.NonNull;

import com.fenravio.library.api.network.ApiRequestPerformer;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A simple request performer that passes the requests to the queue,
 * specifying the priority.
 */
public class QueueRequestPerformer<ApiT> implements ApiRequestPerformer<ApiT> {
  /**
   * Not final because it is swapped for a clone once the call has been used.
   */
  private Call<ApiT> call;
  private final ApiQueue apiQueue;

  public QueueRequestPerformer(@NonNull Call<ApiT> call, @NonNull ApiQueue apiQueue) {
    this.call = call;
    this.apiQueue = apiQueue;
  }

  @Override public void makeRequest(Priority priority, Callback<ApiT> callback) {
    // A Retrofit call can be run only once, so a used call is cloned into a fresh copy of the same
    // request.
    if (call.isExecuted()) {
      call = call.clone();
    }
    apiQueue.enqueueCall(priority, call, callback);
  }
}
