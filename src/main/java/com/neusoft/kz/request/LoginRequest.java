/*
 * Plain holder of a user id and a password; the setters store values as given, with no checks.
 */
package com.neusoft.kz.request;

public class LoginRequest {

	private String userId;
	private String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
