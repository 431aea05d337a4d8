package com.bellanor.utils;

/**
 * The app's log, written to Android's.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
