/*
 * Builds a single OkHttpClient with fixed timeouts and a chain of network interceptors, and
 * exposes it together with an API cache object and an image cache directory. Each cache directory
 * comes from CacheDirFactory, and when one is unavailable that cache is skipped with a warning
 * rather than failing construction. Network interceptors run in the order they are added: headers,
 * API cache when present, auth, header logging in verbose mode, then Stetho when that library is
 * on the classpath. All three fields are set once here.
 */
package com.fenravio.library.api.network;

import com.fenravio.library.Fenravio;
import com.fenravio.library.FenravioLog;
import com.fenravio.library.internal.CacheDirFactory;
import com.fenravio.library.internal.Environment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;

/*
 * Builds the HTTP client used by the SDK, together with its network, API and image caches.
 */
public class Network {

  /**
   * Null when the api cache directory could not be obtained, so callers must check before use.
   */
  public final Cache apiCache;
  /**
   * Assigned without a null check, so it is null whenever the factory returns no image directory.
   */
  public final File imageCache;
  public final OkHttpClient client;

  // Network raw functionality --------------------------------------------------------------------

  public Network(Environment environment, Fenravio settings) {
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        ;

    // Added first, so every later interceptor, including the logger, sees the added headers.
    clientBuilder.addNetworkInterceptor(new HeadersInterceptor(environment, settings.getDomain(),
        settings.getLocale(), settings.getUserId()));

    CacheDirFactory cacheFactory = new CacheDirFactory(environment.cacheDirectory());

    File networkCache = cacheFactory.cacheDir("network");
    if (networkCache == null) {
      FenravioLog.w("Could not get network cache dir, data won't be cached");
    } else {
      // 100 * 1024 * 1024 = 104,857,600 bytes, the size cap of the HTTP response cache.
      clientBuilder.cache(new okhttp3.Cache(networkCache, 100 * 1024 * 1024));
    }

    File appDataCache = cacheFactory.cacheDir("api");
    if (appDataCache == null) {
      FenravioLog.w("Could not get api cache dir, data won't be cached");
      apiCache = null;
    } else {
      apiCache = new Cache(appDataCache);
      clientBuilder.addNetworkInterceptor(new CacheInterceptor(apiCache));
    }

    clientBuilder.addNetworkInterceptor(new AuthInterceptor(settings.getUserId(), ""));

    // Logging is added after the headers and auth interceptors, so the logged headers include
    // theirs.
    if (FenravioLog.isVerbose()) {
      clientBuilder.addNetworkInterceptor(
          new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS));
    }

    Interceptor stethoInterceptor = stethoInterceptor();
    if (stethoInterceptor != null) {
      clientBuilder.addNetworkInterceptor(stethoInterceptor);
    }

    imageCache = cacheFactory.cacheDir("image");

    client = clientBuilder.build();
  }

  // Returns the Stetho interceptor if that library is on the classpath, null otherwise
  private  Interceptor stethoInterceptor() {
    try {
      // Loaded by reflection so the SDK needs no compile-time dependency on Stetho; any exception
      // during lookup, instantiation or the cast makes this return null.
      Class<?> interceptor = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
      return (Interceptor) interceptor.newInstance();
    } catch (Exception e) {
      // Ignored
    }
    return null;
  }

  // Support code ---------------------------------------------------------------------------------

  static public String errorMessage(Response response) {
    // For example a 404 response gives "404 Not Found".
    return response.code() + " " + response.message();
  }
}
