/*
 * Static logging helper. Each level method builds the message, adding the stack trace for the
 * Throwable overloads, and passes it to one private println. The delegate is a single static slot,
 * so registering replaces any earlier delegate, and registering null removes it.
 */
package com.fenravio.library;

import android.support.annotation.Keep;
import android.util.Log;

/**
 * Each message goes to the registered delegate, if there is one, and always to Logcat under the
 * tag "FenravioSDK".
 */
public final class FenravioLog {

	private static LogDelegate delegate;

	@Keep
	public interface LogDelegate {

		void println(int priority, String tag, String msg);
	}

	public static void registerDelegate(LogDelegate delegate) {
		FenravioLog.delegate = delegate;
	}

	public static void d(String msg) {
		println(Log.DEBUG, "FenravioSDK", msg);
	}

	public static void d(String msg, Throwable t) {
		println(Log.DEBUG, "FenravioSDK", msg + '\n' + Log.getStackTraceString(t));
	}

	public static void i(String msg) {
		println(Log.INFO, "FenravioSDK", msg);
	}

	public static void w(String msg) {
		println(Log.WARN, "FenravioSDK", msg);
	}

	public static void w(String msg, Throwable t) {
		println(Log.WARN, "FenravioSDK", msg + '\n' + Log.getStackTraceString(t));
	}

	public static void e(String msg) {
		println(Log.ERROR, "FenravioSDK", msg);
	}

	public static void e(String msg, Throwable t) {
		println(Log.ERROR, "FenravioSDK", msg + '\n' + Log.getStackTraceString(t));
	}

	public static boolean isVerbose() {
		return checkLoggable(Log.VERBOSE);
	}

	private static boolean checkLoggable(int level) {
		// Starts as true, so if Log.isLoggable throws, the level counts as loggable and verbose
		// mode is on.
		boolean loggable = true;
		try {
			loggable = Log.isLoggable("FenravioSDK", level);
		} catch (Throwable ignored) {
		}
		return loggable;
	}

	private static int println(int priority, String tag, String msg) {
		if (delegate != null) {
			delegate.println(priority, tag, msg);
		}

		// Returns Log.println's result; none of the public methods here use it.
		return Log.println(priority, tag, msg);
	}
}
