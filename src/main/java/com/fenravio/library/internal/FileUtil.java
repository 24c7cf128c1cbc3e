/*
 * Small file helpers for saving assets: naming a copy by extension, picking that extension from a
 * URL builder's type, and copying the bytes.
 */
package com.fenravio.library.internal;

import com.fenravio.library.api.model.UrlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * A file beside the source, named after it with the given extension: "abc" and "gif" give
     * "abc.gif".
     */
    public static File createDestFile(File source, String extension) {
        // A source with no parent directory gives a path relative to the working directory,
        // because the parent is then null.
        return new File(source.getParentFile(), source.getName() + "." + extension);
    }

    /**
     * The extension of the builder's type, or the default when no type is set.
     */
    public static String extension(UrlBuilder urlBuilder, String defaultExtension) {
        return urlBuilder.type() == null ? defaultExtension : urlBuilder.type().getExtension();
    }

    public static void copyFile(File source, File dest) throws IOException {
        // Both streams are closed even when a read or write fails. An existing dest is
        // overwritten, and any IOException reaches the caller.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            // Copies in 8 KiB chunks, writing only as many bytes as each read returned.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
