/*
 * Appends error text, one line per call, to a log file under an error cache directory, switching
 * between two files as they fill.
 */
package com.neusoft.kz.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 打印log工具类 写log或者asynctask出异常
 */
public class PrintLogUtil {
	/**
	 * log记录类
	 * @param ctx
	 * @param message
	 */
	public static void e(Context ctx, String message) {
		FileOutputStream fos = null;
		String s = message + "\n";

		try {
			// The file is opened in append mode. A null file from getCurrentLogFile makes this
			// throw, so the message then reaches only Logcat.
			fos = new FileOutputStream(getCurrentLogFile(ctx), true);
			fos.write(s.getBytes());
			fos.close();
		} catch (Exception ex) {
			Log.e("Print Log failed: ", ex.toString());
		}
	}

	private static File getCurrentLogFile(Context ctx) {
		File currentLog = null;
		final String sdpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (sdpath == null || sdpath.trim().length() == 0
				|| !(new File(sdpath).canRead())) {
			return currentLog;
		}
		File dir = CacheUtil.getCacheDirectory(ctx, "error");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		currentLog = new File(dir + "/" + Contants.LOG_FILE1);
		File logFile2 = new File(dir + "/" + Contants.LOG_FILE2);

		// 两个日志文件轮流写入，单个文件上限2MB
		if (currentLog.exists() && currentLog.length() >= 2 * 1024 * 1024) {
			if (logFile2.exists()) {

				if (logFile2.length() < 2 * 1024 * 1024) {
					currentLog = logFile2;
				} else {
					long lastModify1 = currentLog.lastModified();
					long lastModify2 = logFile2.lastModified();

					if (lastModify1 > lastModify2) {
						logFile2.delete();
						currentLog = new File(dir + "/" + Contants.LOG_FILE2);
					} else {
						currentLog.delete();
						currentLog = new File(dir + "/" + Contants.LOG_FILE1);
					}
				}

			} else {
				currentLog = logFile2;
			}
		}
		return currentLog;
	}
}
