/*
 * Base of the app's screens. onCreate puts the activity on MyActivityManager's stack and then
 * calls the subclass's setMyContentView. onDestroy closes the waiting dialog and takes the
 * activity off the stack, so the stack holds only screens that are created and not yet destroyed.
 * Subclasses also get one reusable waiting dialog, toast and file-log helpers, a custom title bar
 * whose left button finishes the screen, and a connectivity check.
 */
package com.neusoft.kz;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.kz.utils.MyActivityManager;
import com.neusoft.kz.utils.PrintLogUtil;
import com.neusoft.kz.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 所有界面的基类：等待框、提示、日志和自定义标题栏
 */
public abstract class MainViewActivity extends Activity implements View.OnClickListener {

	/** 登录时服务器返回的需要隐藏的控件编号 */
	public static List<Integer> hideControls;

	/**
	 * Built on the first onLoading call and reused after that; it stays null until then, which is
	 * why dismissDialog checks for null.
	 */
	private Dialog loadingDialog;

	/** 子类在这里设置界面 */
	public abstract void setMyContentView(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is pushed before setMyContentView, so it is already the top of the stack
		// while the subclass builds its view.
		MyActivityManager.getScreenManager().pushActivity(this);
		setMyContentView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the window goes away, because a dialog still showing on a
		// destroyed activity leaks its window.
		dismissDialog();
		MyActivityManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/** 显示等待框，已显示时只更新文字 */
	public void onLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.progressDialog);
			loadingDialog.setContentView(R.layout.dialog_waiting);
			loadingDialog.setCancelable(false);
		}
		((TextView) loadingDialog.findViewById(R.id.msg)).setText(msg);
		// Showing is skipped while the activity is finishing, but the message text above is still
		// updated.
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	/** 关闭等待框 */
	public void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		ToastUtil.showToast(msg, this);
	}

	public void printLogIntoFile(String msg) {
		PrintLogUtil.e(this, msg);
	}

	/** 让保持打开的对话框可以关闭 */
	public void closeDialog(DialogInterface dialog) {
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			// Marks the dialog as showing so that the dismiss() below is not skipped. If the
			// reflection throws, the trace is printed and dismiss() still runs.
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.dismiss();
	}

	/** 自定义标题栏：标题和返回按钮 */
	public void initCustomActionBar(int titleId) {
		ActionBar bar = getActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setCustomView(R.layout.activity_action_bar);
		View view = bar.getCustomView();
		((TextView) view.findViewById(R.id.bar_title)).setText(titleId);
		view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false both when there is no active network at all (null info) and when one
		// exists but is not connected.
		return info != null && info.isConnected();
	}
}
