/*
 * Request holder for an order: order and sub-order ids, user, subject, an int flag, a String
 * submit flag and the ProductBean detail lines. Each field has a plain getter and setter, with no
 * checks.
 */
package com.neusoft.kz.request;

import com.neusoft.kz.bean.ProductBean;
import java.util.ArrayList;

public class PdDanRequest {

	private String orderId;
	private String userId;
	private ArrayList<ProductBean> orderDetail;
	/**
	 * An int, so it reads 0 when never set, unlike the String fields, which stay null.
	 */
	private int flag;
	private String submitFlag;
	private String subOrderId;
	private String subject;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ArrayList<ProductBean> getOrderDetail() {
		return orderDetail;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list also show in this
	 * request.
	 */
	public void setOrderDetail(ArrayList<ProductBean> orderDetail) {
		this.orderDetail = orderDetail;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSubmitFlag() {
		return submitFlag;
	}

	public void setSubmitFlag(String submitFlag) {
		this.submitFlag = submitFlag;
	}

	public String getSubOrderId() {
		return subOrderId;
	}

	public void setSubOrderId(String subOrderId) {
		this.subOrderId = subOrderId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
