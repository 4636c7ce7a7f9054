package com.neusoft.kz.response;

import java.io.Serializable;

/**
 * Common answer of the server: code ("0" is success; compared as text) and message.
 */
public class NorResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Write "0".equals(getCode()). It stays false when code is null, where getCode().equals("0")
	 * would throw.
	 */
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
