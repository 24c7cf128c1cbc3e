package com.fenravio.library.api.network.priority;

import android.support.annotation.NonNull;

import java.util.PriorityQueue;

import okhttp3.Dispatcher;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Queue for API calls to a single host, placed in front of the OkHttp dispatcher.
 * When the dispatcher has no free slot for the host, calls wait here and are submitted
 * in order of priority first, then enqueue time.
 */
public class ApiQueue {

  private final Dispatcher dispatcher;
  private final String host;
  /**
   * Ordered by QueueItem.compareTo, so the head is the oldest item with the highest priority.
   */
  private final PriorityQueue<QueueItem<?>> queue = new PriorityQueue<>();

  public ApiQueue(@NonNull Dispatcher dispatcher, @NonNull String host) {
    this.dispatcher = dispatcher;
    this.host = host;
  }

  /**
   * Enqueue a call with the given priority.
   * The call is submitted immediately if the dispatcher has a free slot for the host,
   * otherwise it waits in the queue until a running call for the host completes.
   */
  public <T> void enqueueCall(Priority priority, Call<T> call, Callback<T> callback) {
    // Throws before anything is queued, because the slot counting below only looks at this host.
    checkCorrectHost(call);
    // Both direct and queued calls get this wrapper, so every completion drains the queue.
    Callback<T> dequeuingCallback = new DequeuingCallback<>(callback);
    if (clientHasAvailableSlot(null)) {
      call.enqueue(dequeuingCallback);
    } else {
      // Items wait here until a completion frees a slot; nothing else polls the queue.
      queue.add(new QueueItem<T>(priority, call, dequeuingCallback));
    }
  }

  private <T> void checkCorrectHost(Call<T> call) {
    String requestHost = host(call.request());
    if (!this.host.equals(requestHost)) {
      throw new IllegalArgumentException("This queue is for requests to " + host + ", not" + requestHost);
    }
  }

  /**
   * Check if there is a slot in the client's max requests per host.
   * When called from a completing call's callback, that call may or may not be counted by the
   * dispatcher yet, so it is left out of the count.
   */
  private boolean clientHasAvailableSlot(Request completing) {
    // With 5 per host and 5 counted besides the completing call, no slot is free.
    int callsForHost = callsForHost(completing);
    return callsForHost < dispatcher.getMaxRequestsPerHost();
  }

  private int callsForHost(Request completing) {
    // Calls waiting in the dispatcher's own queue count too, so calls are held here in priority
    // order rather than piling up there in FIFO order.
    return  callsForHost(dispatcher.runningCalls(), completing) + callsForHost(dispatcher.queuedCalls(), completing);
  }

  private int callsForHost(Iterable<okhttp3.Call> calls, Request completing) {
    int count = 0;
    for (okhttp3.Call call : calls) {
      if (host.equals(host(call.request())) && call.request() != completing) count++;
    }
    return count;
  }

  private String host(Request request) {
    return request.url().host();
  }

  /**
   * Callback that submits queued API calls, in priority order, as soon as a response
   * or a failure is received for this API call, and then notifies the delegate.
   */
  private final class DequeuingCallback<T> implements Callback<T> {
    private final Callback<T> delegate;

    private DequeuingCallback(Callback<T> delegate) {
      this.delegate = delegate;
    }

    @Override public void onResponse(Call<T> call, Response<T> response) {
      promoteCalls(call);
      delegate.onResponse(call, response);
    }

    @Override public void onFailure(Call<T> call, Throwable t) {
      promoteCalls(call);
      delegate.onFailure(call, t);
    }

    /**
     * Each submit raises the host count, so the loop stops once the slots are full or the queue is
     * empty. It runs before the delegate so queued calls are not delayed by it.
     */
    private void promoteCalls(Call<T> completed) {
      while (clientHasAvailableSlot(completed.request()) && !queue.isEmpty()) queue.poll().submit();
    }
  }
}
