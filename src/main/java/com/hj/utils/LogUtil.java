/*
 * Wraps android.util.Log so that each level writes only when BuildConfig.DEBUG is true; the
 * one-argument overloads use a fixed tag.
 */
package com.hj.utils;

import android.util.Log;

import com.hj.dictation_cet.BuildConfig;

/**
 * 日志工具，只在调试版本输出
 */
public class LogUtil {
	/**
	 * Default tag for the overloads that take no tag argument.
	 */
	private static final String TAG = "Dictation";

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.e(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.v(tag, msg);
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	/**
	 * Warn has only the tagged form, unlike d, e, i and v.
	 */
	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.w(tag, msg);
	}
}
