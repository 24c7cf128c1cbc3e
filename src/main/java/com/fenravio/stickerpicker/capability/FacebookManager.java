/*
 * Sends sticker insertion events and pack change events to Facebook app events. An insertion is
 * reported when it happens. Pack changes are read from the default shared preferences, where the
 * last added or removed pack id is left, and checkPackUpdate reports them and then clears them.
 */
package com.fenravio.stickerpicker.capability;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.fenravio.library.api.model.Sticker;

/**
 * Reports the app's sticker events to Facebook app events.
 */
public class FacebookManager {

    /**
     * Assigned by FacebookManager_.
     */
    Context context;

    public void logInsertion(Sticker sticker, String origin) {
        Bundle parameters = new Bundle();
        parameters.putInt("sticker_id", sticker.id);
        parameters.putString("origin", origin);
        // A new logger is made for each event from the stored context.
        AppEventsLogger.newLogger(context).logEvent("sticker_insertion", parameters);
    }

    /**
     * Reports the pack that PickerPreferences last recorded as added or removed, then forgets it,
     * so each change is reported once.
     */
    public void checkPackUpdate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        reportPack(preferences, "last_pack_added", "pack_added");
        reportPack(preferences, "last_pack_removed", "pack_removed");
    }

    private void reportPack(SharedPreferences preferences, String key, String event) {
        // contains is checked first because getInt falls back to 0, which would report a pack id 0
        // that was never stored.
        if (preferences.contains(key)) {
            Bundle parameters = new Bundle();
            parameters.putInt("pack_id", preferences.getInt(key, 0));
            AppEventsLogger.newLogger(context).logEvent(event, parameters);
            // apply writes in the background, but the removal shows in this preferences object at
            // once, so a second call right after reports nothing.
            preferences.edit().remove(key).apply();
        }
    }
}
