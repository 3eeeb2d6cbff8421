package org.vellevio.devicefp;

import android.util.Log;

/**
 * 日志输出
 */
public class DebugLog {
	private static final String TAG = "devicefp";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void errorWithThrowable(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}

	public static void exception(Throwable e) {
		// getMessage() may return null. String.valueOf logs that as the text "null" instead of
		// passing null on.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
