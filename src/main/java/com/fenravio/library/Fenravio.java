/*
 * Entry point of the sticker library. A static instance built from a Builder sets up networking,
 * the analytics Tracker, the API client, AssetLoader and Glide's OkHttp module, then offers asset
 * loading and event tracking. Construction also records app starts in SharedPreferences: it counts
 * sessions and sends an initialization event only when the last recorded one is more than an hour
 * away. Call get() only after init(Builder), since most asset methods forward to the AssetLoader
 * that the constructor sets up. The file methods block and must run off the main thread.
 */
package com.fenravio.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenravio.analytics.Tracker;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.library.api.network.Network;
import com.fenravio.library.glide.OkHttpGlideModule;
import com.fenravio.library.internal.Environment;
import com.fenravio.library.internal.FileUtil;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public final class Fenravio {

    private static final String KEY_LAST_INIT_TRACKED_TIME = "KEY_LAST_INIT_TRACKED_TIME";
    private static final String KEY_SESSION_COUNT = "KEY_SESSION_COUNT";
    private static final String KEY_FIRST_SESSION_INIT_TIME = "KEY_FIRST_SESSION_INIT_TIME";

    @SuppressLint("StaticFieldLeak")
    private static Fenravio sInstance;

    /**
     * Each call builds and stores a new instance, repeating all of the constructor's side effects.
     */
    public static void init(Builder builder) {
        sInstance = builder.build();
    }

    /**
     * Throws instead of returning null, so a missing init fails at the first call.
     */
    public static Fenravio get() {
        if (sInstance == null) {
            throw new IllegalStateException("You must call init(Fenravio.Builder) to init Fenravio.");
        }
        return sInstance;
    }

    /**
     * Matches inline markers such as [s:abc]: group 1 is the whole marker and group 2 is "abc";
     * the lazy .+? stops at the first closing bracket.
     */
    private static final Pattern FENRAVIO_PATTERN = Pattern.compile("(\\[s:(.+?)\\])");

    private final Context context;
    private final String domain;
    private final String userId;
    private final Locale locale;
    private final Network network;
    private final Tracker tracker;
    private final String assetsBaseUrl;

    private Fenravio(Builder builder) {
        this.context = builder.context;
        this.domain = builder.domain;
        this.userId = builder.userId;
        this.locale = builder.locale;
        // A builder URL is kept as given. With none set, the staging assets host is used only if
        // the API URL constant contains "staging"; otherwise the field stays null and
        // getAssetsBaseUrl supplies the default.
        if (builder.assetsBaseUrl == null && "https://api.sticker-service.example/api/".contains("staging")) {
            assetsBaseUrl = "http://staging.assets.example";
        } else {
            assetsBaseUrl = builder.assetsBaseUrl;
        }

        Environment env = new Environment(context);
        this.network = new Network(env, this);
        SharedPreferences preferences;
        // Without builder preferences, the app's default SharedPreferences hold the session and
        // init keys.
        if (builder.preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            preferences = builder.preferences;
        }

        if (builder.tracker == null) {
            this.tracker = new Tracker(context, domain, userId, builder.secretKey, builder.project);
        } else {
            this.tracker = builder.tracker;
        }
        // The tracker has to exist before initialization is tracked and before FenravioApi.init
        // receives it.
        tracker.setLocale(getLocale());
        trackInitialization(preferences);
        increaseSessionCount(preferences);
        // The API client and the Glide module share Network's single OkHttp client but use
        // separate caches for API responses and images.
        FenravioApi.init(domain, tracker, network.client, network.apiCache);
        // Must run before any asset method below, because each one calls AssetLoader.get().
        AssetLoader.init(context);
        OkHttpGlideModule.init(network.client, network.imageCache);

        // In verbose mode, also sends one request to the assets host to report connectivity; the
        // response is closed so its connection is released.
        if (FenravioLog.isVerbose()) {
            FenravioLog.i("Fenravio 2.6.0-SNAPSHOT built 2017-02-03T16:53Z hash b8c5d0a04910528726790cdeb6ddde529abbbe5e");
            Request request = new Request.Builder()
                                .url("https://assets.example")
                                .build();
            network.client.newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    FenravioLog.i("Can't connect to " + domain);
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                    FenravioLog.w("Successful connection to " + domain);
                    response.close();
                }
            });
        }
    }

    public void onTrimMemory(int level) {
        // The isSetup check keeps these calls from creating Glide just to trim or clear it.
        if (Glide.isSetup()) {
            Glide.get(null).trimMemory(level);
        }
    }

    public void onLowMemory() {
        if (Glide.isSetup()) {
            Glide.get(null).clearMemory();
        }
    }

    public void loadPackLogoAsset(Pack pack, ImageView imageView, StickerSize size, Object context, boolean placeholder) {
        AssetLoader.get().loadPackLogoAsset(pack, imageView, size, context, placeholder);
    }

    /**
     * Blocks; uses the context captured at construction.
     */
    public boolean isCached(Sticker sticker, int targetPixelSize) {
        return AssetLoader.get().isCached(sticker, targetPixelSize, context);
    }

    public void cache(Sticker sticker, int targetPixelSize, Context context) {
        AssetLoader.get().cache(sticker, targetPixelSize, context);
    }

    @WorkerThread
    public File getAssetFile(UrlBuilder urlBuilder) {
        File assetFile = null;
        try {
            // With forSharing false no copy is made; any IOException is logged and null is
            // returned.
            assetFile = getAssetFile(urlBuilder, false);
        } catch (IOException e) {
            FenravioLog.e("Unexpected exception", e);
        }
        return assetFile;
    }

    @WorkerThread
    public File getAssetFile(UrlBuilder urlBuilder, boolean forSharing) throws IOException {
        // Null when Glide could not load the asset, and then no copy is made.
        File assetFile = AssetLoader.get().getAssetFile(urlBuilder, context);
        if (assetFile != null && forSharing) {
            File destFile = FileUtil.createDestFile(assetFile, FileUtil.extension(urlBuilder, "png"));
            // Returns the copy rather than Glide's own cache file.
            FileUtil.copyFile(assetFile, destFile);
            assetFile = destFile;
        }
        return assetFile;
    }

    public String getDomain() {
        return domain;
    }

    public String getUserId() {
        return userId;
    }

    public Locale getLocale() {
        // A null builder locale means the device default, read again on every call.
        return locale != null ? locale : Locale.getDefault();
    }

    public String getAssetsBaseUrl() {
        // Both null and empty fall back to the public assets host; setAssetsBaseUrl has already
        // removed a trailing slash.
        return (!TextUtils.isEmpty(assetsBaseUrl)) ? assetsBaseUrl : "https://assets.example";
    }

    public Uri getAssetsBaseUri() {
        return Uri.parse(getAssetsBaseUrl());
    }

    /**
     * Tracks the insertion of a sticker.
     *
     * @param sticker sticker which was inserted
     * @param size the size of a sticker
     * @param origin context of a sticker insertion
     */
    public void trackInsertionForSticker(Sticker sticker, StickerSize size, String origin) {
        Map<String, Object> event = new HashMap<>();
        event.put("origin", origin);
        event.put("app_state", origin);
        event.put("item_kind", sticker.kind().name());
        event.put("item_provider", sticker.provider());
        event.put("item_image_url", sticker.getImageUrl(size));
        tracker.trackInsertion(sticker.id, origin, event);
    }

    public void trackPackView(int packId, String origin) {
        tracker.trackPackView(packId, origin, null);
    }

    private void increaseSessionCount(SharedPreferences preferences) {
        long sessionCount = preferences.getLong(KEY_SESSION_COUNT, 0);
        // Only the very first session (stored count 0) records its start time; for example, a
        // stored count of 3 becomes 4.
        if (sessionCount == 0) {
            preferences.edit().putLong(KEY_FIRST_SESSION_INIT_TIME, System.currentTimeMillis()).apply();
        }

        preferences.edit().putLong(KEY_SESSION_COUNT, sessionCount + 1).apply();
    }

    private void trackInitialization(SharedPreferences preferences) {
        long lastInitializationTime = preferences.getLong(KEY_LAST_INIT_TRACKED_TIME, 0);
        long now = System.currentTimeMillis();
        // The stored default of 0 makes the first init always track; Math.abs also tracks again if
        // the clock moved back by more than an hour.
        if (Math.abs(now - lastInitializationTime) > TimeUnit.HOURS.toMillis(1)) {
            tracker.trackInitialization(null);
            preferences.edit().putLong(KEY_LAST_INIT_TRACKED_TIME, now).apply();
        }
    }

    /**
     * The required values go in the constructor. project defaults to "platform". tracker and
     * preferences are optional, and when null the defaults are built in the Fenravio constructor.
     */
    public static class Builder {

        private final Context context;
        private final String domain;
        private final String userId;
        private final String secretKey;
        private Locale locale;
        private String assetsBaseUrl;

        /**
         * Public and mutable, so it can be changed before build().
         */
        public String project = "platform";

        protected Tracker tracker;
        protected SharedPreferences preferences;

        public Builder(Context context, String domain, String userId, String secretKey) {
            this.context = context;
            this.domain = domain;
            this.userId = userId;
            this.secretKey = secretKey;
        }

        public Builder setAssetsBaseUrl(String assetsBaseUrl) {
            if (!assetsBaseUrl.matches("^https?://.*$")) {
                throw new InvalidParameterException("assetsBaseUrl must start with http(s)://");
            }
            if (assetsBaseUrl.endsWith("/")) {
                assetsBaseUrl = assetsBaseUrl.substring(0, assetsBaseUrl.length() - 1);
            }
            this.assetsBaseUrl = assetsBaseUrl;
            return this;
        }

        /**
         * Each call constructs a new Fenravio with all of the constructor's side effects.
         */
        public Fenravio build() {
            return new Fenravio(this);
        }
    }
}
