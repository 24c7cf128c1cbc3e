/*
 * OkHttp interceptor that adds a Basic Authorization header only to requests marked with the
 * X-flg-useAuth header, and strips the marker before the request goes out.
 */
package com.fenravio.library.api.network;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    private final String auth;

    public AuthInterceptor(String username, String password) {
        // The header value is built once per instance from the UTF-8 bytes, Base64 encoded without
        // line breaks.
        final String basePass = username + ":" + password;
        final byte[] userAndPass = basePass.getBytes(Charset.forName("UTF-8"));
        this.auth = "Basic " + Base64.encodeToString(userAndPass, Base64.NO_WRAP);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(addAuthHeader(chain.request()));
    }

    private Request addAuthHeader(Request original) {
        final String useAuthHeader = original.header("X-flg-useAuth");

        // Any value, even an empty one, counts as the marker; only its absence leaves the request
        // untouched.
        if (useAuthHeader != null) {
            final Request.Builder builder = original.newBuilder()
                    .removeHeader("X-flg-useAuth")
                    .header("Authorization", auth);
            return builder.build();
        } else {
            return original;
        }
    }
}
