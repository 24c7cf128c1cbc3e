/*
 * Reads SystemClock through an instance that can be overridden. Both clocks count milliseconds
 * since boot; elapsedRealtime includes deep sleep and uptimeMillis does not.
 */
package com.fenravio.library.internal;

import android.os.SystemClock;

/**
 * The device clocks that the SDK reads.
 */
public class Clock {

    public static final Clock INSTANCE = new Clock();

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }
}
