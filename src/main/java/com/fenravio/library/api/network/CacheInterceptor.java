/*
 * OkHttp interceptor that turns an X-flg-cacheKey request header into a conditional request: the
 * marker is removed and, when the cache holds a server date for that key, If-Modified-Since is set
 * to that date.
 */
package com.fenravio.library.api.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

public class CacheInterceptor implements Interceptor {

    private final Cache cache;

    public CacheInterceptor(Cache cache) {
        this.cache = cache;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(modifyHeaders(chain.request()));
    }

    private Request modifyHeaders(final Request original) {
        final String cacheKey = original.header("X-flg-cacheKey");

        // A missing or empty key leaves the request untouched; a key with no stored date only
        // loses the marker header.
        if (!TextUtils.isEmpty(cacheKey)) {
            final Request.Builder builder = original.newBuilder()
                    .removeHeader("X-flg-cacheKey");
            Date date = cache.serverDate(cacheKey);
            if (date != null) {
                builder.header("If-Modified-Since", HttpDate.format(date));
            }
            return builder.build();
        } else {
            return original;
        }
    }
}
