package com.ixvadex.mobilerisecommonlibrary;

/** The maker's logging, written to Android's log. */
public class Log {

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}
