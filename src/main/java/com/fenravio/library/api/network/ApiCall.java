/*
 * Wraps the Retrofit Call behind a request that was run, so callers keep a handle to it; INVALID
 * wraps null.
 */
package com.fenravio.library.api.network;

import retrofit2.Call;

/**
 * Handle on a request that was run. INVALID stands for a request that could not be made.
 */
public final class ApiCall {
    public static final ApiCall INVALID = new ApiCall(null);

    private final Call<?> call;

    public ApiCall(Call<?> call) {
        this.call = call;
    }
}
