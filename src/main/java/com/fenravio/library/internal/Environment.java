/*
 * Wraps the Context calls that the SDK makes about its host app: package name, version name and
 * cache directory.
 */
package com.fenravio.library.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * What the SDK needs to know of the app that hosts it.
 */
public class Environment {

    private final Context context;

    public Environment(Context context) {
        this.context = context;
    }

    public String appPackageName() {
        return context.getPackageName();
    }

    /**
     * The app's version name, or "unknown" when the package manager has none.
     */
    public String appVersion() {
        try {
            // versionName can itself be null when the manifest sets none. "unknown" is returned
            // only when the package is not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    public File cacheDirectory() {
        return context.getCacheDir();
    }
}
