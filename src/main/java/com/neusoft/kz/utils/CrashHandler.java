/*
 * After init, becomes the process-wide uncaught-exception handler and keeps the previous default
 * handler. On a crash it writes the stack trace to the log file, starts a thread that shows a long
 * toast, and then passes the exception on to the previous handler if there was one.
 */
package com.neusoft.kz.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.neusoft.kz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：写入日志文件并提示，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		PrintLogUtil.e(mContext, sw.toString());
		new Thread() {
			@Override
			public void run() {
				// The new thread has no looper of its own, so it prepares one and loops, which
				// Toast needs in order to show.
				Looper.prepare();
				Toast.makeText(mContext, R.string.uncaught_exception_exit_tip, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
