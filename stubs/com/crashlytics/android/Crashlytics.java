package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (not served): logs what it is given.
 */
public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static class Core {
        /**
         * Only logs it to logcat; Crashlytics would report it.
         */
        public void logException(Throwable throwable) {
            Log.e("Crashlytics", "Exception logged", throwable);
        }
    }
}
