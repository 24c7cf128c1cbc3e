/*
 * Creates the single FacebookManager lazily and gives it the application context, so no activity
 * is kept alive through it.
 */
package com.fenravio.stickerpicker.capability;

import android.content.Context;

/**
 * One instance per process, bound to the application context.
 */
public final class FacebookManager_ extends FacebookManager {

    private static FacebookManager_ instance_;

    private FacebookManager_(Context context) {
        this.context = context;
    }

    /**
     * synchronized, so concurrent first calls still make only one instance; contexts passed in
     * later calls are ignored.
     */
    public static synchronized FacebookManager_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new FacebookManager_(context.getApplicationContext());
        }
        return instance_;
    }
}
