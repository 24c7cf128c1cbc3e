package com.fenravio.analytics;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
