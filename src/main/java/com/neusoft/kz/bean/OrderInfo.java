/*
 * Serializable holder of a submit time, a subject and two int counts, with plain getters and
 * setters. The counts read 0 until they are set.
 */
package com.neusoft.kz.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable while the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	private String submitTime;
	private String subject;
	private int skuAmount;
	private int amount;

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getSkuAmount() {
		return skuAmount;
	}

	public void setSkuAmount(int skuAmount) {
		this.skuAmount = skuAmount;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

}
