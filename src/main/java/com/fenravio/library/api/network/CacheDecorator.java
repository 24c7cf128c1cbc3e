/*
 * Wraps a performer so that a cached body for the key is delivered first, then the network is
 * asked for fresher data unless the cache says the last client fetch was under a minute ago.
 * Successful network bodies are saved and forwarded only when they differ from the cached raw
 * string. Network failures reach the caller only when nothing came from cache, and a cache hit
 * lowers the network priority by one step unless it is HIGHEST.
 */
package com.fenravio.library.api.network;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.network.priority.Priority;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CacheDecorator<ApiT> implements ApiRequestPerformer<ApiT> {
    private final Cache cache;
    private final Class<ApiT> type;
    private final String cacheKey;
    private final ApiRequestPerformer<ApiT> performer;

    CacheDecorator(Cache cache, Class<ApiT> type, String cacheKey, ApiRequestPerformer<ApiT> performer) {
        this.cache = cache;
        this.type = type;
        this.cacheKey = cacheKey;
        this.performer = performer;
    }

    @Override
    public void makeRequest(Priority priority, final Callback<ApiT> callback) {
        if (performer != null) {
            final String cached = cache.getRaw(cacheKey);

            final boolean fromCache = cached != null;
            if (fromCache) {
                if (FenravioLog.isVerbose()) {
                    FenravioLog.d(String.format("%s Cache hit. key=%s", type.getName(), cacheKey));
                }

                final ApiT object = new Gson().fromJson(cached, type);
                // The cached answer has no Call behind it, so the callback receives null there.
                callback.onResponse(null, Response.success(object));

                if (cache.clientFetchIsRecent(cacheKey)) {
                    if (FenravioLog.isVerbose()) {
                        FenravioLog.d("Skipping network request for key " + cacheKey);
                    }
                    return;
                }
            } else if (FenravioLog.isVerbose()) {
                FenravioLog.d(String.format("%s Cache miss. key=%s", type.getName(), cacheKey));
            }

            final Callback<ApiT> cachedCallback = new Callback<ApiT>() {
                @Override
                public void onResponse(Call<ApiT> call, Response<ApiT> response) {
                    // save returns true when the new body serialized equals the cached raw string
                    // and the entry committed; the caller already has that data, so it is not
                    // called again.
                    final boolean alreadyCached = response.isSuccessful() && cache.save(cacheKey, response.body(), response.raw().headers(), cached);
                    // Without a cache hit every response, even an error, is forwarded; after a hit
                    // only successful, changed bodies are.
                    if ((!fromCache || response.isSuccessful()) && !alreadyCached) {
                        callback.onResponse(call, response);
                    }
                }

                @Override
                public void onFailure(Call<ApiT> call, Throwable t) {
                    if (!fromCache) {
                        callback.onFailure(call, t);
                    }
                }
            };

            performer.makeRequest(nextPriority(priority, fromCache), cachedCallback);
        }
    }

    private Priority nextPriority(Priority priority, boolean cached) {
        return priority != Priority.HIGHEST && cached ? priority.minusOne() : priority;
    }
}
