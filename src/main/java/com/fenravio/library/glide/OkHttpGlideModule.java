/*
 * Configures Glide from static state. init stores the HTTP client and the cache folder, and Glide
 * later calls applyOptions and registerComponents, which use them when they are set. Each value is
 * optional: a null leaves Glide's own disk cache or network loader in place.
 */
package com.fenravio.library.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.fenravio.library.R;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Glide module named in the manifest. Glide loads through the SDK's OkHttp client, keeps its disk
 * cache in the SDK's image cache folder and its view tags under R.id.glideTag.
 */
public class OkHttpGlideModule implements GlideModule {

    /**
     * Static because Glide creates the module itself, so init cannot pass values through a
     * constructor.
     */
    private static OkHttpClient client;
    private static File cacheDir;

    static {
        // Once per process, before Glide's first request.
        ViewTarget.setTagId(R.id.glideTag);
    }

    /**
     * Must run before Glide is first used, since Glide reads these once when it is set up.
     */
    public static void init(OkHttpClient client, File cacheDir) {
        OkHttpGlideModule.client = client;
        OkHttpGlideModule.cacheDir = cacheDir;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        if (cacheDir != null) {
            // The disk cache is capped at 100 * 1024 * 1024 bytes, that is 100 MiB.
            builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getPath(), 100 * 1024 * 1024));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        if (client != null) {
            // Routes GlideUrl loads through the given OkHttp client, so image downloads share that
            // client's settings.
            glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        }
    }
}
