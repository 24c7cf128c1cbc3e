/*
 * Robolectric checks of per-package chat app data from ChatAppsData, and of theme resources and
 * the stickers content provider resolving in the test application.
 */
package com.fenravio.stickerpicker.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.fenravio.stickerpicker.util.ThemeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Test
    public void shareModesBrandingAndVideoFollowEachApp() {
        // An unlisted package falls back to SHARE_FILE_BACK_INTENT and is taken to support video;
        // one listed package does not support video, and a branding color is null where none is
        // set.
        assertEquals(ChatAppsData.ShareMode.SHARE_FILE_BACK_INTENT, ChatAppsData.getShareMode("com.unknown"));
        assertFalse(ChatAppsData.supportsVideo("jp.naver.line.android"));
        assertTrue(ChatAppsData.supportsVideo("com.unknown"));
        assertEquals(0xFF2F4346, ChatAppsData.brandingColor("com.whatsapp").intValue());
        assertNull(ChatAppsData.brandingColor("com.p1.chompsms"));
    }

    @Test
    public void themeResourcesAndTheFileProviderResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(fm.guillaume.pleymojis.R.string.upgrade_title, ThemeUtil.getResId(app, "upgrade_title", "string"));
        // The provider is expected to report image/png for this path even though the name ends in
        // .gif.
        assertEquals("image/png", app.getContentResolver().getType(Uri.parse("content://fm.guillaume.pleymojis.stickers/stickers/a.gif")));
    }
}
