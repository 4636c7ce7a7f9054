/*
 * Writes debug log lines only when the build flag BuildConfig.LOG_DEBUG is true; otherwise the
 * call does nothing.
 */
package com.neusoft.kz.utils;

import android.util.Log;

import com.neusoft.kz.BuildConfig;

/**
 * 调试日志，只在 LOG_DEBUG 时输出
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (BuildConfig.LOG_DEBUG) {
			Log.d(tag, msg);
		}
	}
}
