/*
 * Checks whether this app is enabled as a system keyboard and helps set it up. isEnabled scans the
 * enabled input methods for the app's package, and setupIntent opens the settings screen where the
 * user turns the keyboard on.
 */
package com.fenravio.stickerpicker.capability;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * The app's keyboard, as the system's input method settings see it.
 */
public final class Keyboard {

    private Keyboard() {
    }

    /**
     * True when one of this app's input methods is enabled.
     */
    public static boolean isEnabled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Matches by package, so any input method the app declares counts. An empty list gives
        // false.
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the settings where the keyboard is enabled.
     */
    public static Intent setupIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this intent.
        return new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
