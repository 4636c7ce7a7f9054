/*
 * Shows a titled alert with one button; the null listener means the button only closes the dialog.
 */
package com.neusoft.kz.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框
 */
public class DialogUtil {

	public static void showDialog(String msg, Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
