/*
 * Thin static wrappers over android.util.Log, so SDK code logs through one class; printStackTrace
 * logs the exception at error level under the fixed tag GameCenter with an empty message.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

/**
 * 日志工具
 */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void printStackTrace(Exception e) {
		android.util.Log.e("GameCenter", "", e);
	}
}
