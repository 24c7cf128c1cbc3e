/*
 * Wraps android.util.Log behind one shared instance, so output appears only after logging is
 * switched on and the threshold admits the call's level. Each level method returns the Log result,
 * or 0 when the message is dropped.
 */
package com.fenravio.analytics;

import android.util.Log;

/**
 * hides Log.. calls so that if we're not debugging we'll just get no output
 */
final public class AnalyticsLogger {

    protected static AnalyticsLogger instance = new AnalyticsLogger();

    /**
     * Off by default; until setEnableLogging(true) is called, every d, e and w call returns 0
     * without writing anything.
     */
    private volatile boolean enableLogging = false;

    /**
     * Compared against Android priority constants: DEBUG when the library's build flag is set,
     * otherwise INFO, which drops d but still passes w and e.
     */
    private volatile int logLevel = BuildConfig.DEBUG ? Log.DEBUG : Log.INFO;

    private AnalyticsLogger(){

    }

    public static AnalyticsLogger getLogger(){
        return instance;
    }

    public AnalyticsLogger setEnableLogging(boolean enableLogging){
        this.enableLogging = enableLogging;
        return instance;
    }

    public boolean isLoggable(int level){
        if(level >= logLevel){
            return true;
        }
        return false;
    }

    public int d(String tag, String message){
        if(enableLogging && logLevel <= Log.DEBUG)return Log.d(tag, message);
        return 0;
    }

    public int d(String tag, String message, Throwable throwable){
        if(enableLogging && logLevel <= Log.DEBUG)return Log.d(tag, message, throwable);
        return 0;
    }

    public int e(String tag, String message){
        if(enableLogging && logLevel <= Log.ERROR)return Log.e(tag, message);
        return 0;
    }

    public int e(String tag, String message, Throwable throwable){
        if(enableLogging && logLevel <= Log.ERROR)return Log.e(tag, message, throwable);
        return 0;
    }

    public int w(String tag, String message){
        if(enableLogging && logLevel <= Log.WARN)return Log.w(tag, message);
        return 0;
    }

}
