/*
 * Gates Android logging by a static level: each method logs only when the stored level is at least
 * its own constant and no greater than A. So level V (0) lets only v through, level A (5) lets all
 * six through, and a fires only at 5.
 */
package org.calnedor.fontwidgets;

import android.util.Log;

public class Logger {

	public static final int V = 0;
	public static final int D = 1;
	public static final int I = 2;
	public static final int W = 3;
	public static final int E = 4;
	public static final int A = 5;

	/**
	 * Starts at 0 until setLogLevel runs; a value outside 0..5 is still stored and fails every
	 * check below, silencing all output.
	 */
	private static int logLevel;

	public static void setLogLevel(int logLevel) {
		if (logLevel < V || logLevel > A) {
			Log.w("Logger", "Logging disabled");
		}
		Logger.logLevel = logLevel;
	}

	public static void a(String tag, String msg) {
		if (logLevel == A) {
			Log.wtf(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (logLevel >= E && logLevel <= A) {
			Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (logLevel >= W && logLevel <= A) {
			Log.w(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (logLevel >= I && logLevel <= A) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (logLevel >= D && logLevel <= A) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (logLevel >= V && logLevel <= A) {
			Log.v(tag, msg);
		}
	}
}
