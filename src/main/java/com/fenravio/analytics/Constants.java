package com.fenravio.analytics;

/**
 * Provides the library constants.
 */
public final class Constants {

  /**
   * 1000 in debug builds, 60*1000 = 60000 otherwise.
   */
  public static final int BATCH_AGE_MAX = BuildConfig.DEBUG ? 1000 : 60*1000;

}
