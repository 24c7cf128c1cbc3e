/*
 * Stores the install referrer sent with the broadcast, together with the current time, in
 * preferences in one apply call. It does this only when the intent has extras and the app's
 * installer is one of three store packages; otherwise it does nothing.
 */
package com.fenravio.stickerpicker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenravio.library.FenravioLog;
import com.fenravio.stickerpicker.helper.Prefs_;

public class ReferralReceiver extends BroadcastReceiver {

    Prefs_ prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        FenravioLog.d("ReferralReceiver: onReceive " + b);

        if (b != null) {
            String referrer = null;
            if (installedByStore(context)) {
                referrer = b.getString("referrer");
                // The value may be null if the extras lack a "referrer" entry; it is still
                // written, along with the timestamp.
                prefs.edit()
                        .referrer().put(referrer)
                        .referrerTime().put(System.currentTimeMillis())
                        .apply();
            }
        }
    }

    /**
     * Returns false when the installer name is null, is none of the three packages, or the lookup
     * throws.
     */
    public static boolean installedByStore(Context c) {
        boolean result = false;
        try {

            String installer = c.getPackageManager().getInstallerPackageName(c.getPackageName());

            if ("com.android.vending".equals(installer) // Play store
                    || "com.amazon.venezia".equals(installer) // Amazon store
                    || "com.sec.android.app.samsungapps".equals(installer)) // generic Samsung store
                result = true;

        } catch (Exception e) {
            FenravioLog.d("ReferralReceiver: installedByStore", e);
        }
        return result;
    }
}
