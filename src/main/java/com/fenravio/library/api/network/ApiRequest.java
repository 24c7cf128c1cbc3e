/*
 * Pairs one Retrofit call with the adapter that turns its API body into the model handed to the
 * caller. The setters chain and must run before run: a queue is required, while retry and caching
 * are layered on only when configured. run stacks performers (queued call, then optional retry,
 * then optional cache on the outside) and hands them a callback that turns Retrofit results into
 * success or failure on the model callback.
 */
package com.fenravio.library.api.network;

import android.support.annotation.NonNull;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.Callback;
import com.fenravio.library.api.network.priority.ApiQueue;
import com.fenravio.library.api.network.priority.Priority;
import com.fenravio.library.api.network.priority.QueueRequestPerformer;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This is the internal API using a different parsed model type
 *
 * @param <ApiT> Type of the API model represented on the API interface
 * @param <ModelT> Type of the second model
 */
public final class ApiRequest<ApiT, ModelT> {
    private final Call<ApiT> call;
    private final ApiResponseAdapter<ApiT, ModelT> responseAdapter;

    private ApiQueue apiQueue;
    private Cache cache;
    private Class<ApiT> type;
    private String cacheKey;

    private Priority priority = Priority.MEDIUM;
    /**
     * Counts total attempts, not retries; 1 means a single attempt.
     */
    private int maxRequestsCount = 1;

    public ApiRequest(@NonNull Call<ApiT> call, @NonNull ApiResponseAdapter<ApiT, ModelT> responseAdapter) {
        this.call = call;
        this.responseAdapter = responseAdapter;
    }

    public ApiRequest<ApiT, ModelT> setApiQueue(ApiQueue apiQueue) {
        this.apiQueue = apiQueue;
        return this;
    }

    public ApiRequest<ApiT, ModelT> setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public ApiRequest<ApiT, ModelT> setCache(Cache cache, Class<ApiT> type, String cacheKey) {
        this.cache = cache;
        this.type = type;
        this.cacheKey = cacheKey;
        return this;
    }

    /**
     * Sets the max retries to perform
     *
     * @param maxRetries Number of times to retry
     */
    public ApiRequest<ApiT, ModelT> setMaxRetries(int maxRetries) {
        // Retries plus the first attempt, floored at one: 2 retries give 3 attempts, while -5
        // gives 1, so run adds no retry decorator.
        this.maxRequestsCount = Math.max(1, maxRetries + 1);
        return this;
    }

    /**
     * Runs request through API Queue, adding retries and caching when configured.
     *
     * @param callback model callback
     */
    public ApiCall run(final Callback<ModelT> callback) {
        if (apiQueue == null) {
            throw new IllegalStateException("Missing API Queue");
        }

        ApiRequestPerformer<ApiT> request = new QueueRequestPerformer<>(call, apiQueue);
        if (maxRequestsCount > 1) {
            request = new RetryDecorator<>(maxRequestsCount, request);
        }
        // All three cache settings must be present; a setCache call with any null argument leaves
        // caching off.
        if (cache != null && type != null && cacheKey != null) {
            // Added last so it wraps the retries: the cache is read once, before any network
            // attempt.
            request = new CacheDecorator<>(cache, type, cacheKey, request);
        }
        request.makeRequest(priority, adaptCallback(callback));

        return new ApiCall(call);
    }

    private retrofit2.Callback<ApiT> adaptCallback(final Callback<ModelT> modelCallback) {
        return new retrofit2.Callback<ApiT>() {
            @Override
            public void onResponse(Call<ApiT> call, Response<ApiT> response) {
                if (modelCallback != null) {
                    try {
                        // A successful status runs the body through the adapter; any other status
                        // becomes a failure carrying the message from Network.errorMessage.
                        if (response.isSuccessful()) {
                            modelCallback.success(responseAdapter.getResponse(response.body()));
                        } else {
                            modelCallback.failure(new RuntimeException(Network.errorMessage(response)));
                        }
                    } catch (RuntimeException e) {
                        // An exception from the adapter or from the caller's handlers is rerouted
                        // to onFailure, so the caller sees it as a failure.
                        onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiT> call, Throwable t) {
                if (modelCallback != null) {
                    try {
                        modelCallback.failure(new RuntimeException(t.getMessage(), t));
                    } catch (RuntimeException e) {
                        FenravioLog.w("Callback error", e);
                    }
                }
            }
        };
    }
}
