/*
 * Lazily created singleton over the private preferences file kz_config. Reads fall back to an
 * empty string or to false, and each put is committed synchronously before it returns.
 */
package com.neusoft.kz.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储
 */
public class SharedPreferencesUtil {
	private static final String NAME = "kz_config";
	private static SharedPreferencesUtil instance;
	private SharedPreferences sp;

	private SharedPreferencesUtil(Context context) {
		// Uses the application context, so the singleton keeps no reference to the activity that
		// first created it.
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesUtil(context);
		}
		return instance;
	}

	public String getStringValue(String key) {
		return sp.getString(key, "");
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public void putValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void putValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
