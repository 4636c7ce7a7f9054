package com.neusoft.kz.response;

/**
 * Answer of the version check: url of a newer APK, empty when the app is current.
 */
public class ApkVersion extends NorResponse {

	/**
	 * Kept at 1, like NorResponse, its serialized parent.
	 */
	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
