/*
 * Static helpers for the server URL, a digit check, the version code, dp-to-pixel conversion and a
 * MIME type chosen by file extension.
 */
package com.neusoft.kz.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {

	/** 服务器地址：http:// + 设置的ip + 接口路径 */
	public static String getURL(String url, Context context) {
		// The ip and the path are joined exactly as given, with no slash added between them.
		return "http://" + DataManager.getIntance(context).getIp() + url;
	}

	/** 是否全为数字（空串也算） */
	public static boolean isNumeric(String str) {
		// The pattern [0-9]* also accepts zero digits, so "" is true, while "12a" or "-1" is
		// false.
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}

	/** 当前版本号 */
	public static String getSoftwareVersion(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int convertDpToPixel(Context context, float dp) {
		// Adds 0.5 before truncating to round to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 按扩展名取文件类型 */
	public static String getMIMEType(File file) {
		// The name is lowercased first, so .APK also matches.
		String name = file.getName().toLowerCase();
		if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "*/*";
	}
}
