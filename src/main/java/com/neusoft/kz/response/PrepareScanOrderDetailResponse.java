/*
 * Bundles an ApkVersion, an UpdateDateResponse and a ConfirmOrderResponse into one Serializable
 * object without extending NorResponse. Java serialization walks these three references, so each
 * non-null one must itself be Serializable or writing this object fails.
 */
package com.neusoft.kz.response;

import java.io.Serializable;

public class PrepareScanOrderDetailResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private ApkVersion apkVersion;
	private UpdateDateResponse newAccInfo;
	private ConfirmOrderResponse order;

	public ApkVersion getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(ApkVersion apkVersion) {
		this.apkVersion = apkVersion;
	}

	public UpdateDateResponse getNewAccInfo() {
		return newAccInfo;
	}

	public void setNewAccInfo(UpdateDateResponse newAccInfo) {
		this.newAccInfo = newAccInfo;
	}

	public ConfirmOrderResponse getOrder() {
		return order;
	}

	public void setOrder(ConfirmOrderResponse order) {
		this.order = order;
	}
}
