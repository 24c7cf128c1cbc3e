package com.fenravio.stickerpicker.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.AnyRes;
import android.support.annotation.Keep;

/**
 * Utility class for the differentiate the library's assets for different themes
 */
@Keep
public class ThemeUtil {

    /**
     * The suffix is looked up once and kept for the whole process. If there is no theme_suffix
     * string resource, it is cached as no suffix.
     */
    static String themeSuffix = null;

    /**
     * Utility function to get resource ids for the requested name in the current theme
     */
    @AnyRes
    public static int getResId(Context context, String simpleResName, String resType) {
        final Resources resources = context.getResources();

        if (themeSuffix == null) {
            final int themeSuffixId = resources.getIdentifier("theme_suffix", "string", context.getPackageName());
            themeSuffix = (themeSuffixId == 0 ? "" : context.getString(themeSuffixId));
        }

        // getIdentifier returns 0 when no resource has the suffixed name.
        return resources.getIdentifier(simpleResName + themeSuffix, resType, context.getPackageName());
    }

}
