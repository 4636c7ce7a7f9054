/*
 * Lazily created singleton that keeps open activities in push order. A push adds at the end, a pop
 * removes the given activity wherever it sits, and currentActivity returns the last one still
 * held, or null when the stack is empty.
 */
package com.neusoft.kz.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static MyActivityManager getScreenManager() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶界面 */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}
}
