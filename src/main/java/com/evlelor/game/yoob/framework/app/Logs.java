/*
 * Wraps Android Log at info, verbose and error levels. The current call stack is appended after
 * each message, so the log shows where it was written from.
 */
package com.evlelor.game.yoob.framework.app;

import android.util.Log;

public class Logs {	
	public static void i(String tag, String content) {
		Log.i(tag, content + "\r\n" + android.util.Log.getStackTraceString(new Throwable()));
	}
	
	public static void v(String tag, String content) {
		Log.v(tag, content + "\r\n" + android.util.Log.getStackTraceString(new Throwable()));
	}
	
	public static void e(String tag, String content) {
		Log.e(tag, content + "\r\n" + android.util.Log.getStackTraceString(new Throwable()));
	}
}
