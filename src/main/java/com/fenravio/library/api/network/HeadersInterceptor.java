/*
 * Builds four request headers once in the constructor (referrer, user agent, user id and accepted
 * languages) and, as an OkHttp interceptor, writes them onto every request that passes through it,
 * replacing any headers of the same names. The map is filled only in the constructor and only read
 * afterwards.
 */
package com.fenravio.library.api.network;

import android.os.Build;

import com.fenravio.library.internal.Environment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Intercepts network requests and adds HTTP headers to them.
 */
public class HeadersInterceptor implements Interceptor {

  private final Map<String, String> headers = new HashMap<>();

  public HeadersInterceptor(Environment environment, String host, Locale locale, String userId) {
    // The referrer is a bare http URL with the root path, built from the configured host alone.
    headers.put("Referer", new HttpUrl.Builder().host(host).scheme("http").build().toString());
    headers.put("User-Agent", userAgent(environment));
    headers.put("X-flg-userid", userId);
    // For example, with no custom locale on an en_US system this gives "en-us"; with custom fr_FR
    // on that system it gives "fr-fr;q=1.0, en-us;q=0.5".
    headers.put("Accept-Language", locale(locale).toLowerCase().replace("_", "-"));
  }

  // Header values -------------------------------------------------------------------------------

  private String userAgent(Environment environment) {
    return String.format(Locale.US, "Fenravio-SDK/%s (Android/%d %s/%s)", "2.6.0-SNAPSHOT",
        Build.VERSION.SDK_INT, environment.appPackageName(), environment.appVersion());
  }

  private String locale(Locale customLocale) {
    Locale sysLocale = Locale.getDefault();
    // A null custom locale, or one equal to the system locale, yields only the system locale with
    // no quality weights.
    return customLocale == null || customLocale.equals(sysLocale)
        ? sysLocale.toString()
        : String.format("%s;q=1.0, %s;q=0.5", customLocale, sysLocale);
  }
  // OkHttp Interceptor code ---------------------------------------------------------------------

  @Override public Response intercept(Chain chain) throws IOException {
    // The original request is left untouched; the headers are applied to the copy made by
    // newBuilder.
    Request request = addHeaders(chain.request().newBuilder()).build();
    return chain.proceed(request);
  }

  private Request.Builder addHeaders(Request.Builder builder) {
    for (Map.Entry<String, String> header : headers.entrySet()) {
      // Removing first makes each header replace a value already on the request instead of adding
      // a second one.
      builder.removeHeader(header.getKey()).addHeader(header.getKey(), header.getValue());
    }
    return builder;
  }
}
