/*
 * Serializable holder for one scan-upload entry: a PDA code and an amount, both kept as Strings
 * and set through plain accessors.
 */
package com.neusoft.kz.bean;

import java.io.Serializable;

/**
 * 描述：配件扫码上传的对象
 */

public class ProductUpBean implements Serializable{

	private static final long serialVersionUID = 7063203670601250383L;
	private String pdaCode;
	private String amount;
	public String getPdaCode() {
		return pdaCode;
	}
	public void setPdaCode(String pdaCode) {
		this.pdaCode = pdaCode;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}

}
