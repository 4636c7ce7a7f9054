/*
 * Application subclass whose onCreate sets up app-wide services before any activity is created. It
 * keeps the activity manager from MyActivityManager, initializes DataManager with the application
 * context, and registers the crash handler. It then starts Bugly crash reporting and Umeng
 * analytics.
 */
package com.neusoft.kz.application;

import android.app.Application;

import com.neusoft.kz.utils.CrashHandler;
import com.neusoft.kz.utils.DataManager;
import com.neusoft.kz.utils.MyActivityManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

	/**
	 * Filled in onCreate, so it is null before the Application is created; other components read
	 * it through getActivityManager.
	 */
	private MyActivityManager activityManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		initConfig();
	}

	/**
	 * Each call below receives the application context rather than an activity, so the singletons
	 * it feeds do not hold on to a short-lived screen.
	 */
	private void initConfig() {
		activityManager = MyActivityManager.getScreenManager();
		DataManager.getIntance(getApplicationContext());
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		//Bugly崩溃收集
		initCrashReport();
		//友盟统计
		initUMConfigure();
	}

	private void initCrashReport() {
		/* Bugly SDK初始化
		 * 参数1：上下文对象
		 * 参数2：注册时申请的APPID
		 * 参数3：是否开启调试模式，调试模式下会输出'CrashReport'tag的日志
		 */
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

	private void initUMConfigure() {
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");//参数2是设备类型；参数3是推送用的（没用）
		// Logging stays off while encrypted transport is switched on.
		UMConfigure.setLogEnabled(false);
		//传输场景加密
		UMConfigure.setEncryptEnabled(true);
		// Umeng statistics use the normal scenario type.
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	public MyActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(MyActivityManager activityManager) {
		this.activityManager = activityManager;
	}

}
