/*
 * Performs a request at a given priority and reports to a Retrofit callback; decorators stack
 * through this one method.
 */
package com.fenravio.library.api.network;

import com.fenravio.library.api.network.priority.Priority;

import retrofit2.Callback;

public interface ApiRequestPerformer<ApiT> {
    void makeRequest(Priority priority, Callback<ApiT> callback);
}
