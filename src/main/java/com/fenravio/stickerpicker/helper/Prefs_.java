/*
 * Typed access to the app's default SharedPreferences, built on the AndroidAnnotations helper
 * classes. Each reader method binds a key to its default value. edit() returns an editor whose
 * methods write the same key names and chain back to that editor. The editor also writes
 * prevRunTime and prevRunVersion, which have no reader here. Only lastRunTime, lastRunVersion,
 * referrer and referrerTime can be both read and written through this class.
 */
package com.fenravio.stickerpicker.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_ extends SharedPreferencesHelper {

    public Prefs_(Context context) {
        // Uses the default preferences file, so these keys share storage with any other settings
        // kept there.
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public PrefsEditor_ edit() {
        return new PrefsEditor_(getSharedPreferences());
    }

    public LongPrefField lastRunTime() {
        // Reads as 0 until a value has been written.
        return longField("lastRunTime", 0l);
    }

    public IntPrefField lastRunVersion() {
        return intField("lastRunVersion", 0);
    }

    public IntPrefField showedUpgradeVersion() {
        return intField("showedUpgradeVersion", 0);
    }

    public LongPrefField lastImeWizardRunTime() {
        // The IME wizard and upgrade keys have readers only; nothing in this class writes them.
        return longField("lastImeWizardRunTime", 0l);
    }

    public IntPrefField cancelledImeWizardNum() {
        return intField("cancelledImeWizardNum", 0);
    }

    public StringPrefField referrer() {
        return stringField("referrer", "");
    }

    public LongPrefField referrerTime() {
        return longField("referrerTime", 0l);
    }

    public BooleanPrefField referrerUsed() {
        return booleanField("referrerUsed", false);
    }

    /**
     * The self-typed generic parameter makes each field setter return this same editor, so writes
     * can be chained before committing.
     */
    public static final class PrefsEditor_ extends EditorHelper<PrefsEditor_> {

        /**
         * Package-private, so callers obtain an editor only through edit().
         */
        PrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<PrefsEditor_> lastRunTime() {
            return longField("lastRunTime");
        }

        public LongPrefEditorField<PrefsEditor_> prevRunTime() {
            return longField("prevRunTime");
        }

        public IntPrefEditorField<PrefsEditor_> lastRunVersion() {
            return intField("lastRunVersion");
        }

        public IntPrefEditorField<PrefsEditor_> prevRunVersion() {
            return intField("prevRunVersion");
        }

        public StringPrefEditorField<PrefsEditor_> referrer() {
            return stringField("referrer");
        }

        public LongPrefEditorField<PrefsEditor_> referrerTime() {
            return longField("referrerTime");
        }
    }

}
