/*
 * Holds the user and department identifiers, a list of integer control codes and a
 * location-manager switch returned on login, on top of the NorResponse fields.
 */
package com.neusoft.kz.response;

import java.util.List;

public class LoginResponse extends NorResponse {
	private static final long serialVersionUID = 2687651423675510313L;

	private String departmentId;
	private String deparmentName;
	private String userId;
	private List<Integer> hideControls;
	/**
	 * Kept as a Boolean, so it is null when never set, and callers must check for null before
	 * treating it as true or false, unlike the primitive field of the same name in TorderResponse.
	 */
	private Boolean needLocationManager;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getDeparmentName() {
		return deparmentName;
	}

	public void setDeparmentName(String deparmentName) {
		this.deparmentName = deparmentName;
	}

	public List<Integer> getHideControls() {
		return hideControls;
	}

	public void setHideControls(List<Integer> hideControls) {
		this.hideControls = hideControls;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public Boolean getNeedLocationManager() {
		return needLocationManager;
	}

	public void setNeedLocationManager(Boolean needLocationManager) {
		this.needLocationManager = needLocationManager;
	}

}
