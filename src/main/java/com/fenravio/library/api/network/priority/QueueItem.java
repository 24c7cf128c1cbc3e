package com.fenravio.library.api.network.priority;

import android.support.annotation.NonNull;

import com.fenravio.library.internal.Clock;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * API requests need to have an associated priority and an enqueue time.
 * See {@link #compareTo(QueueItem)} for details.
 */
public class QueueItem<T> implements Comparable<QueueItem<?>> {

  @NonNull
  private final Priority priority;
  private final long enqueueTime;
  private final Call<T> call;
  private final Callback<T> callback;

  public QueueItem(@NonNull Priority priority, Call<T> call, Callback<T> callback) {
    // Items created in the same millisecond compare equal, and PriorityQueue does not order equal
    // items, so FIFO only holds at millisecond resolution.
    this(priority, Clock.INSTANCE.uptimeMillis(), call, callback);
  }

  public QueueItem(@NonNull Priority priority, long enqueueTime, Call<T> call, Callback<T> callback) {
    this.priority = priority;
    this.enqueueTime = enqueueTime;
    this.call = call;
    this.callback = callback;
  }

  public void submit() {
    call.enqueue(callback);
  }

  /*
    * Primarily compare the priority, only in case of equal priorities
    * compare the enqueue time to guarantee FIFO order for equal priorities.
    * The priority comparison is negated so that higher priority items come first.
    */
  @Override public int compareTo(@NonNull QueueItem that) {
    // Negated so a higher ordinal sorts first, e.g. HIGH before MEDIUM.
    int result = -priority.compareTo(that.priority);
    if (result != 0) return result;
    else {
      // Compared explicitly rather than by subtracting, which could overflow an int result.
      if (enqueueTime < that.enqueueTime) result = -1;
      else if (enqueueTime == that.enqueueTime) result = 0;
      else result = 1;
      return result;
    }
  }
}
