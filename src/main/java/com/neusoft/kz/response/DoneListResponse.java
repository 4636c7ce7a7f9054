/*
 * Carries a list of OrderInfo entries on top of the NorResponse fields; the getter returns the
 * stored list itself, so edits to it change this response.
 */
package com.neusoft.kz.response;

import com.neusoft.kz.bean.OrderInfo;

import java.util.ArrayList;

public class DoneListResponse extends NorResponse {
	private static final long serialVersionUID = 6686314891696702753L;
	private ArrayList<OrderInfo> orderInfoList;

	public ArrayList<OrderInfo> getOrderInfoList() {
		return orderInfoList;
	}

	public void setOrderInfoList(ArrayList<OrderInfo> orderInfoList) {
		this.orderInfoList = orderInfoList;
	}

}
