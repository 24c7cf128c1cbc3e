/*
 * A FileProvider that reports every URI it serves as "image/png", whatever the file.
 */
package com.fenravio.stickerpicker.data;

import android.net.Uri;
import android.support.v4.content.FileProvider;

public class ImageFileProvider extends FileProvider {

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
}
