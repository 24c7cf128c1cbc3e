/*
 * Maps cache folder names to directories under one root, creating each directory when it is first
 * asked for.
 */
package com.fenravio.library.internal;

import java.io.File;

/**
 * Hands out the SDK's cache folders, each under "fenravio" in the app's cache directory.
 */
public class CacheDirFactory {

    private final File root;

    public CacheDirFactory(File cacheDirectory) {
        root = cacheDirectory == null ? null : new File(cacheDirectory, "fenravio");
    }

    /**
     * The folder of that name, created if needed, or null when there is no cache directory or it
     * can't be created.
     */
    public File cacheDir(String name) {
        if (root == null) {
            return null;
        }
        File dir = new File(root, name);
        // An existing directory is reused, and mkdirs also creates the root when it is missing. A
        // path that exists as a plain file gives null.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
