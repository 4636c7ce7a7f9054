/*
 * Holds the login session id in one static field shared across the process.
 */
package com.neusoft.kz.utils;

/**
 * 登录sessionId
 */
public class SessionId {
	public static String SESSIONID;
}
