/*
 * Returns a named subdirectory of the external cache, or of the internal cache when the external
 * one is null, and creates the subdirectory if it does not exist.
 */
package com.neusoft.kz.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录
 */
public class CacheUtil {

	/** 取缓存下的子目录，没有就创建 */
	public static File getCacheDirectory(Context context, String dirName) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
