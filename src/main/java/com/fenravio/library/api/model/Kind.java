/*
 * Names the asset kinds an API query can ask for, and joins them into one query string.
 */
package com.fenravio.library.api.model;

import android.text.TextUtils;

public enum Kind {
    sticker,
    gif;

    /**
     * The "kinds" query value: the names joined by commas, e.g. "sticker,gif".
     */
    public static String join(Kind... kinds) {
        return TextUtils.join(",", kinds);
    }
}
