/*
 * Robolectric tests of the app's broadcast receivers, driven by sending broadcasts to the
 * application and idling the main looper. On ACTION_MY_PACKAGE_REPLACED, an upgrade notification
 * is expected only when the install is old enough, the app's keyboard is not enabled and Prefs_
 * shows that it has not yet been shown. The install referrer broadcast is expected to be stored
 * only when the installer is the store package.
 */
package com.fenravio.stickerpicker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.fenravio.stickerpicker.helper.Prefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theUpgradeNotificationShowsOncePerVersionForOldInstallsWithoutTheKeyboard() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Installed two hours ago, which is too recent, so no notification follows.
        info.firstInstallTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        replaced();
        assertEquals(0, notifications.size());

        // Three days old: one notification, whose tap opens the input method settings, and 37 is
        // stored as the shown version.
        info.firstInstallTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        replaced();
        assertEquals(1, notifications.size());
        assertEquals("Your keyboard has stickers", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
        Intent setup = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, setup.getAction());
        assertEquals(37, new Prefs_(app).showedUpgradeVersion().get().intValue());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the version already stored, a replacement after clearing the notifications shows
        // none.
        replaced();
        assertEquals(0, notifications.size());

        // Resetting the version and listing the app itself among enabled input methods shows that
        // an enabled keyboard alone stops the notification.
        new Prefs_(app).showedUpgradeVersion().put(0);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), "Keyboard", "Keyboard", null)));
        replaced();
        assertEquals(0, notifications.size());
    }

    @Test
    public void theReferrerIsStoredOnlyForStoreInstalls() {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        app.sendBroadcast(referral);
        shadowOf(Looper.getMainLooper()).idle();
        // With no installer package set, the referrer stays empty.
        assertEquals("", new Prefs_(app).referrer().get());

        // Sets the store as the installer; the same broadcast is then stored, along with a
        // positive time.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.sendBroadcast(referral);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test", new Prefs_(app).referrer().get());
        assertTrue(new Prefs_(app).referrerTime().get() > 0);
    }

    private void replaced() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The broadcast is handled through the main looper, so the looper must be idled before the
        // receiver's effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
