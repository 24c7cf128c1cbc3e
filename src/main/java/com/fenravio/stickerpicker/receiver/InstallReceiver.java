/*
 * Decides, on each broadcast it receives, whether to post a one-time upgrade notification. It
 * posts only if the app was first installed more than a day ago, the stored "shown for version"
 * value is below 37, and the keyboard is not enabled. When it posts, it first records 37 in
 * preferences, then posts a notification whose tap opens the keyboard setup intent. The prefs
 * field must be set before onReceive runs, and any throwable is logged and swallowed.
 */
package com.fenravio.stickerpicker.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.fenravio.library.FenravioLog;
import com.fenravio.stickerpicker.capability.Keyboard;
import com.fenravio.stickerpicker.helper.Prefs_;

import fm.guillaume.pleymojis.R;

import java.util.concurrent.TimeUnit;

public class InstallReceiver extends BroadcastReceiver {

    /**
     * Stays null unless a subclass assigns it before onReceive; a null here is caught by the
     * Throwable handler and only logged.
     */
    Prefs_ prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        FenravioLog.d("InstallReceiver: InstallReceiver " + intent);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long now = System.currentTimeMillis();
            // Elapsed time since first install: for example, 30 hours is 108,000,000 ms, which
            // exceeds the one-day threshold of 86,400,000 ms.
            long installedSince = now - info.firstInstallTime;
            int lastShowForVersion = prefs.showedUpgradeVersion().get();
            boolean enabled = Keyboard.isEnabled(context);
            FenravioLog.d("InstallReceiver: First installed since " + TimeUnit.MILLISECONDS.toDays(installedSince) + " days");
            FenravioLog.d("InstallReceiver: Showed upgrade for version " + lastShowForVersion + " current 37");
            FenravioLog.d("InstallReceiver: Keyboard enabled " + enabled);

            if (installedSince > TimeUnit.DAYS.toMillis(1)
                    && lastShowForVersion < 37
                    && !enabled) {

                // Recorded before building and posting, so a failure while notifying still counts
                // as shown and is not retried for version 37.
                prefs.showedUpgradeVersion().put(37);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setTicker(context.getText(R.string.upgrade_title))
                                .setLocalOnly(true)
                                .setContentTitle(context.getText(R.string.upgrade_title))
                                .setContentText(context.getText(R.string.upgrade_subtitle))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getText(R.string.upgrade_subtitle)))
                                .setSmallIcon(R.drawable.upgrade_notification)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                .setAutoCancel(true)
                                .setContentIntent(PendingIntent.getActivity(context, 0, Keyboard.setupIntent(context), 0));
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The string resource id doubles as the notification id, so a repeat post replaces
                // the earlier one instead of stacking.
                mNotifyMgr.notify(R.string.upgrade_title, mBuilder.build());
            }
        } catch (Throwable e) {
            FenravioLog.d("InstallReceiver: onReceive " + intent, e);
        }
    }
}
