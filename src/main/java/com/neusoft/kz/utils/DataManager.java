/*
 * Keeps the login user, department, server addresses and the location-management flag in one
 * process-wide instance, loaded from SharedPreferences when it is first requested. getIntance
 * creates the instance on its first call and returns the same object after that. init can be
 * called again to reload from storage, and the setters change only the in-memory copy.
 */
package com.neusoft.kz.utils;

import android.content.Context;

import com.neusoft.kz.R;

/**
 * 存放数据的进程类
 */
public class DataManager {
	private String ip;
	private String phIp;
	private String port;
	private String userId;
	private String username;
	private String departmentName;
	private String departmentId;
	
	//是否需要货位管理
	private boolean needLocationManager;
	
	/**
	 * Shared instance; it stays null until the first getIntance call.
	 */
	static DataManager dm;
	
	//单例
	public static DataManager getIntance(Context context) {
		if (dm == null) {
			dm = new DataManager(context);
		}
		return dm;
	}
	
	//初始化
	public void init(Context context) {
		// An empty or absent stored address falls back to the app_ip string resource, and phIp
		// below does the same with app_ip_ph.
		String tempIP = SharedPreferencesUtil.getInstance(context).getStringValue("ip");
		if (tempIP == null || tempIP.length() == 0) {
			tempIP = context.getString(R.string.app_ip);
		}
		ip = tempIP;
		
		String tempphIP = SharedPreferencesUtil.getInstance(context).getStringValue("phIp");
		if (tempphIP == null || tempphIP.length() == 0) {
			tempphIP = context.getString(R.string.app_ip_ph);
		}
		phIp = tempphIP;
		
		// User and department values are taken as stored, with no default.
		username = SharedPreferencesUtil.getInstance(context).getStringValue(Contants.NAME);
		userId = SharedPreferencesUtil.getInstance(context).getStringValue(Contants.NAME_ID);
		departmentName = SharedPreferencesUtil.getInstance(context).getStringValue(Contants.NAME_PU);
		departmentId = SharedPreferencesUtil.getInstance(context).getStringValue(Contants.DEPARTMENT_ID);
		//是否需要进入货位管理
		needLocationManager = SharedPreferencesUtil.getInstance(context).getBooleanValue(Contants.NEED_LOCATION_MANAGER);
	}
	
	/**
	 * Private, so instances come only through getIntance, and construction loads the stored values
	 * at once.
	 */
	private DataManager(Context context) {
		init(context);
	}
	
	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * init never loads port, so it stays null until setPort is called.
	 */
	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getPhIp() {
		return phIp;
	}

	public void setPhIp(String phIp) {
		this.phIp = phIp;
	}

	

	public boolean isNeedLocationManager() {
		return needLocationManager;
	}

	public void setNeedLocationManager(boolean needLocationManager) {
		this.needLocationManager = needLocationManager;
	}
	
}
