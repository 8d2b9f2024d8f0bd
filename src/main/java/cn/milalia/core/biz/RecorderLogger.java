/*
 * Sends the recorder's debug messages and warnings to Android's log under the one tag "Recorder",
 * through a single shared instance.
 */
package cn.milalia.core.biz;

import android.util.Log;

/**
 * The recorder's log, written through android.util.Log.
 */
public class RecorderLogger {

	private static final String TAG = "Recorder";
	private static final RecorderLogger instance = new RecorderLogger();

	public static RecorderLogger getInstance() {
		return instance;
	}

	public void d(String message) {
		Log.d(TAG, message);
	}

	public void w(Throwable throwable) {
		Log.w(TAG, throwable);
	}
}
